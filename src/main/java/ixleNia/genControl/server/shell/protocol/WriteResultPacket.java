package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;

/**
 * The answer to a successful WritePacket. It carries only the count of the packet it answers, and
 * its arrival alone means success.
 */
class WriteResultPacket extends Packet
{
	// ########## Fields
	/** The logger */
	private final Logger mf_rLogger;
	/** The packet ID for which this packet is an answer; never negative */
	public final int mf_iCount;

	WriteResultPacket( final Logger rLogger, final int iCount )
	{
		mf_rLogger = rLogger;
		mf_iCount = iCount;
	}

	void send( final Tube rTube )
		throws IOException
	{
		if( mf_rLogger.transport )
		{
			mf_rLogger.transport( this, 
				"WRITE WriteResultPacket " //$NON-NLS-1$
					+ "for #" + mf_iCount //$NON-NLS-1$
					+ " ..." ); //$NON-NLS-1$
		}
		// Sends just the count. No data or status travels with it.
		rTube.writePacketWriteResult( mf_iCount );
		if( mf_rLogger.transport )
		{
			mf_rLogger.transport( this, 
				"... wrote WriteResultPacket " //$NON-NLS-1$
					+ "for #" + mf_iCount ); //$NON-NLS-1$
		}
	}

	public String toString()
	{
		return "WriteResultPacket " //$NON-NLS-1$
			+ "for #" + mf_iCount; //$NON-NLS-1$
	}
}
