package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;

/**
 * A write request to one slot, sent over a Tube. The thread that sent it blocks in getResult until
 * setResult or setException marks it answered.
 */
class WritePacket extends Packet
{
	// ########## Fields
	/** The logger */
	private final Logger mf_rLogger;
	/** The packet ID; never negative */
	final int mf_iCount;
	/** Slot ID */
	private final int mf_iSlot;
	/** Data array being sent; not-null */
	private final byte[] mf_abyte;
	/** Offset inside mf_abyte; non negative */
	private final int mf_iOffset;
	/** Length of data inside mf_abyte; non negative */
	private final int mf_iLength;
	/** true => this packet was answered; false =>
	 * still waiting for an answer */
	private boolean m_bAnswered;
	/** Exception to notify if any */
	private Exception m_rException;

	WritePacket( final Logger rLogger, final int iCount, final int iSlot,
			final byte[] abyte, final int iOffset, final int iLength )
	{
		mf_rLogger = rLogger;
		mf_iCount = iCount;
		mf_iSlot = iSlot;
		mf_abyte = abyte;
		mf_iOffset = iOffset;
		mf_iLength = iLength;
	}

	void setResult()
	{
		synchronized( this )
		{
			if( mf_rLogger.transport )
			{
				mf_rLogger.transport( this, "Set result for WritePacket " //$NON-NLS-1$
					+ "#" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ mf_iOffset + "," + mf_iLength + ")" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			// Set under this monitor, so a getResult that has not yet started waiting sees the
			// flag and does not wait.
			m_bAnswered = true;
			if( mf_rLogger.transport )
			{
				mf_rLogger.transport( this, "NOTIFY waiter for WritePacket " //$NON-NLS-1$
					+ "#" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ mf_iOffset + "," + mf_iLength + ")" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			// Wakes at most one thread waiting on this packet.
			notify();
		}
	}

	void setException( final Exception rException )
	{
		synchronized( this )
		{
			if( mf_rLogger.transport )
			{
				mf_rLogger.transport( this,
					"Set exception for WritePacket #" + mf_iCount + " (@" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
						+ mf_iSlot + ",...," + mf_iOffset + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ mf_iLength + ")" + " to " + rException ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			// Stored before notify, so the woken waiter finds the exception and throws it.
			m_rException = rException;
			m_bAnswered = true;
			if( mf_rLogger.transport )
			{
				mf_rLogger.transport( this, "NOTIFY waiter for WritePacket " //$NON-NLS-1$
					+ "#" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ mf_iOffset + "," + mf_iLength + ")" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			notify();
		}
	}

	void getResult() 
		throws InterruptedException, Exception
	{
		synchronized( this )
		{
			// If the answer arrived before this call, the method returns without waiting, so an
			// earlier notify is not lost. A wakeup without an answer waits again.
			while( !m_bAnswered )
			{
				if( mf_rLogger.transport )
				{
					mf_rLogger.transport( this,
						"WAIT for WritePacket result or exception " //$NON-NLS-1$
							+ "#" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							+ mf_iOffset + "," + mf_iLength + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ " ..." ); //$NON-NLS-1$
				}
				wait();
				if( mf_rLogger.transport )
				{
					mf_rLogger.transport( this,
						"... finished waiting to WritePacket result or " //$NON-NLS-1$
							+ "exception #" + mf_iCount + " (@" + mf_iSlot //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ ",...," + mf_iOffset + "," + mf_iLength //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ ")" ); //$NON-NLS-1$
				}
			}
		}
		if( mf_rLogger.transport )
		{
			mf_rLogger.transport( this, "WritePacket " //$NON-NLS-1$
				+ " #" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ mf_iOffset + "," + mf_iLength + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " results in " //$NON-NLS-1$
				+ (m_rException != null ? m_rException.toString() : "OK") );
		}
		// The exception passed to setException is rethrown as it is. Without one, the method
		// simply returns.
		if( m_rException != null ) throw m_rException;
	}

	void send( final Tube rTube )
		throws IOException
	{
		if( mf_rLogger.transport )
		{
			mf_rLogger.transport( this,
				"WRITE WritePacket " //$NON-NLS-1$
					+ "#" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ mf_iOffset + "," + mf_iLength + ")" //$NON-NLS-1$ //$NON-NLS-2$
					+ " packet ..." ); //$NON-NLS-1$
		}
		// Only mf_iLength bytes from mf_iOffset onward of the array are written.
		rTube.writePacketWrite( mf_iCount, mf_iSlot, 
			mf_abyte, mf_iOffset, mf_iLength );
		if( mf_rLogger.transport )
		{
			mf_rLogger.transport( this,
				"... wrote WritePacket " //$NON-NLS-1$
					+ "#" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ mf_iOffset + "," + mf_iLength + ")" //$NON-NLS-1$ //$NON-NLS-2$
					+ " packet" ); //$NON-NLS-1$
		}
	}

	boolean isLike( final Class type, final int iCount )
	{
		// The runtime class must equal type exactly, so a subclass instance never matches.
		return getClass() == type && mf_iCount == iCount;
	}

	public String toString()
	{
		return "WritePacket " //$NON-NLS-1$
			+ "#" + mf_iCount + " (@" + mf_iSlot + ",...," //$NON-NLS-1$ //$NON-NLS-2$
			+ mf_iOffset + "," + mf_iLength + ")" + ": " //$NON-NLS-1$ //$NON-NLS-2$
			+ (m_bAnswered ? "OK" : "unanswered"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
