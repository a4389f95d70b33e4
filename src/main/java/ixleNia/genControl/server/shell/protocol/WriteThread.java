package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.Convert;

import java.io.IOException;

/**
 * One thread per incoming write. It writes the bytes into the slot's input stream, then queues a
 * WriteResultPacket on success or a WriteExceptionPacket on failure. Both answers use the same
 * count.
 */
class WriteThread extends Thread
{
	// ########## Fields
	/** The logger */
	private final Logger mf_rLogger;
	/** The queues to communicate over */
	private final Queues mf_rQueues;
	/** The byte string count */
	private final int mf_iCount;
	/** The slot ID the bytes are destined to */
	private final int mf_iSlot;
	/** The byte string to send */
	private final byte[] mf_abyte;
	/** The streams to the slots */
	private final InputStreamMap mf_rInputStreamMap;

	WriteThread( final TransportContext rTransportContext, 
			final Queues rQueues, 
			final Tube.WriteData rWriteData,
			final InputStreamMap rInputStreamMap )
	{
		// Named from the context prefix and the count, so a prefix "p" and count 7 give
		// "p-Write#7".
		super( rTransportContext.mf_rThreadGroup, 
			rTransportContext.mf_strPrefix + "-Write#" + rWriteData.mf_iCount ); //$NON-NLS-1$
		mf_rLogger = rTransportContext.mf_rLogger;
		mf_rQueues = rQueues;
		mf_iCount = rWriteData.mf_iCount;
		mf_iSlot = rWriteData.mf_iSlot;
		mf_abyte = rWriteData.mf_abyte;
		mf_rInputStreamMap = rInputStreamMap;
	}

	public void run()
	{
		if( mf_rLogger.call ) mf_rLogger.call( this, "START" ); // $NON-NLS-1$
		try
		{
			work();
		}
		finally
		{
			if( mf_rLogger.call ) mf_rLogger.call( this, "END" ); //$NON-NLS-1$
		}
	}

	/** Stream data to a particular slot */
	private void work()
	{
		try
		{
			if( mf_rLogger.call )
			{
				mf_rLogger.call( this, "Write " + mf_abyte.length //$NON-NLS-1$
					+ " byte(s) to slot @" + mf_iSlot ); //$NON-NLS-1$
			}
			// Runs on this thread, so a write that blocks holds up only this request.
			mf_rInputStreamMap.getSlotInputStream( mf_iSlot ).write( mf_abyte );
			final WriteResultPacket rWriteResultPacket = new WriteResultPacket( 
				mf_rLogger, mf_iCount );
			if( mf_rLogger.call )
			{
				mf_rLogger.call( this, "Append " + rWriteResultPacket ); //$NON-NLS-1$
			}
			// Queued only after the write has returned.
			mf_rQueues.append( rWriteResultPacket );
		}
		catch( Exception rException )
		{
			if( mf_rLogger.call ) mf_rLogger.call( this, rException );
			// If the exception cannot be converted to bytes, the exception of the conversion is
			// sent instead.
			try
			{
				final byte[] abyteException = Convert.exception2bytes( 
					rException );
				WriteExceptionPacket rWriteExceptionPacket = 
					new WriteExceptionPacket( mf_rLogger, mf_iCount, 
						abyteException );
				mf_rQueues.append( rWriteExceptionPacket );
			}
			catch( IOException rIOException )
			{
				if( mf_rLogger.call ) mf_rLogger.call( this, rIOException );
				try
				{
					mf_rQueues.append( new WriteExceptionPacket( mf_rLogger, 
						mf_iCount, Convert.exception2bytes( rIOException ) ) );
				}
				catch( IOException rIOException2 )
				{
					if( mf_rLogger.call ) mf_rLogger.call( this, rIOException2 );
				}
			}
		}
	}
}
