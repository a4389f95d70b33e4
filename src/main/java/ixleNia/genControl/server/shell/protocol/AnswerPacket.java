package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;

/**
 * An answer that carries the count of its request and some bytes: the subclasses name the type.
 */
abstract class AnswerPacket extends Packet
{
	private final Logger mf_rLogger;
	private final byte mf_byteType;
	private final int mf_iCount;
	/** What the answer is about, or null */
	private final String mf_strName;
	private final byte [] mf_abyte;

	AnswerPacket (final Logger rLogger, final byte byteType, final int iCount, final String strName, final byte [] abyte)
	{
		mf_rLogger = rLogger;
		mf_byteType = byteType;
		mf_iCount = iCount;
		mf_strName = strName;
		mf_abyte = abyte;
	}

	void send (final Tube rTube) throws IOException
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "WRITE " + this + " ...");
		}
		rTube.writePacketAnswer (mf_byteType, mf_iCount, mf_abyte);
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "... wrote " + this);
		}
	}

	public String toString ()
	{
		return getClass ().getSimpleName () + " for #" + mf_iCount + (mf_strName != null ? " '" + mf_strName + "'" : "");
	}
}
