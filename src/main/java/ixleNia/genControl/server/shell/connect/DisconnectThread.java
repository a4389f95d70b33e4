/*
 * Runs Transport.disconnect for one bond on its own daemon thread, in the transport context's
 * thread group and named after the bond number. An interruption while disconnecting is logged,
 * never passed on.
 */
package ixleNia.genControl.server.shell.connect;

import ixleNia.genControl.Logger;
import ixleNia.genControl.server.shell.protocol.Bond;
import ixleNia.genControl.server.shell.protocol.Transport;
import ixleNia.genControl.server.shell.protocol.TransportContext;

/**
 * Disconnects a bond from its transport off the thread that found the bond broken.
 */
public class DisconnectThread extends Thread
{
	private final Logger mf_rLogger;
	private final Transport mf_rTransport;
	private final Bond mf_rBond;

	public DisconnectThread (final TransportContext rTransportContext, final int iBond, final Transport rTransport, final Bond rBond)
	{
		super (rTransportContext.mf_rThreadGroup, rTransportContext.mf_strPrefix + "-disconnect#" + iBond);
		// Daemon, so a disconnect still pending does not keep the VM alive.
		setDaemon (true);
		mf_rLogger = rTransportContext.mf_rLogger;
		mf_rTransport = rTransport;
		mf_rBond = rBond;
	}

	public void run ()
	{
		try
		{
			// Runs apart from the thread that found the bond broken; the disconnect may wait, and
			// that thread need not.
			mf_rTransport.disconnect (mf_rBond);
		}
		catch (InterruptedException rInterruptedException)
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, rInterruptedException);
			}
		}
	}
}
