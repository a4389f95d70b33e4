package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.util.HashMap;

/**
 * One input stream for each slot that the client writes to.
 */
class InputStreamMap
{
	private final Logger mf_rLogger;
	private final HashMap<Integer, SlotInputStream> mf_rHashMap = new HashMap<> ();

	InputStreamMap (final Logger rLogger)
	{
		mf_rLogger = rLogger;
	}

	synchronized SlotInputStream getSlotInputStream (final int iSlot)
	{
		return mf_rHashMap.computeIfAbsent (Integer.valueOf (iSlot), key -> new SlotInputStream (mf_rLogger));
	}
}
