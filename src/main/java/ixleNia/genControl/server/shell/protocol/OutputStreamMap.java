package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.util.HashMap;

/**
 * One output stream for each slot, writing to the client over the transport.
 */
class OutputStreamMap
{
	private final Logger mf_rLogger;
	private final Transport mf_rTransport;
	private final HashMap<Integer, SlotOutputStream> mf_rHashMap = new HashMap<> ();

	OutputStreamMap (final Logger rLogger, final Transport rTransport)
	{
		mf_rLogger = rLogger;
		mf_rTransport = rTransport;
	}

	synchronized SlotOutputStream getSlotOutputStream (final int iSlot)
	{
		return mf_rHashMap.computeIfAbsent (Integer.valueOf (iSlot), key -> new SlotOutputStream (mf_rLogger, mf_rTransport, iSlot));
	}
}
