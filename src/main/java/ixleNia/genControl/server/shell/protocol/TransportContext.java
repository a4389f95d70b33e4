package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;
import ixleNia.genControl.server.slots.SlotsEngine;

/**
 * Fixed settings shared by one Transport and its helpers.
 */
public class TransportContext
{
	public final Logger mf_rLogger;
	public final ThreadGroup mf_rThreadGroup;
	public final int mf_iPriority;
	public final SlotsEngine mf_rSlotsEngine;
	public final int mf_iTransport;
	public final String mf_strPrefix;

	public TransportContext (final Logger rLogger, final ThreadGroup rThreadGroup, final int iPriority, final SlotsEngine rSlotsEngine, final int iTransport)
	{
		mf_rLogger = rLogger;
		mf_rThreadGroup = rThreadGroup;
		mf_iPriority = iPriority;
		mf_rSlotsEngine = rSlotsEngine;
		mf_iTransport = iTransport;
		// For example, iTransport 3 gives "server-transport#3".
		mf_strPrefix = "server-transport#" + mf_iTransport;
	}
}
