/*
 * Links one tube to the queues of a transport. The constructor numbers the bond and starts a
 * Sender for outgoing packets and a receiver thread that reads packet types and acts on them. The
 * peer's requests are answered at once or handed to new threads, while its answers are matched by
 * count to the requests waiting in the queues. handleIOException passes a failure on only once;
 * _Bond marks the bond failed, closes the tube so both threads end, and waits for them.
 */
package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.Convert;

import java.io.IOException;

/**
 * Binds a transport to one tube: a Sender takes the queued packets out, a receiver thread takes
 * the peer's packets in and dispatches them. The first failure goes to the ErrorHandler.
 */
public class Bond
{
	/**
	 * Shared by all bonds and guarded by the lock on Bond.class; the first bond gets number 1.
	 */
	private static int ms_iCounter = 0;

	public final int mf_iCount;

	private final TransportContext mf_rTransportContext;
	private final Logger mf_rLogger;
	private final Queues mf_rQueues;
	private final ErrorHandler mf_rErrorHandler;
	private final Tube mf_rTube;
	private final ClassLoaderMap mf_rClassLoaderMap;
	private final InputStreamMap mf_rInputStreamMap;
	private final OutputStreamMap mf_rOutputStreamMap;
	private final Sender mf_rSender;
	private final Thread mf_rThread_Receiver;

	/** Set on the first failure and by _Bond: no further failure is passed on */
	private boolean m_bFailed = false;

	Bond (final TransportContext rTransportContext, final Queues rQueues, final ErrorHandler rErrorHandler, final Tube rTube, final ClassLoaderMap rClassLoaderMap, final InputStreamMap rInputStreamMap, final OutputStreamMap rOutputStreamMap)
	{
		synchronized (Bond.class)
		{
			mf_iCount = ++ms_iCounter;
		}
		mf_rTransportContext = rTransportContext;
		mf_rLogger = rTransportContext.mf_rLogger;
		mf_rQueues = rQueues;
		mf_rErrorHandler = rErrorHandler;
		mf_rTube = rTube;
		mf_rClassLoaderMap = rClassLoaderMap;
		mf_rInputStreamMap = rInputStreamMap;
		mf_rOutputStreamMap = rOutputStreamMap;

		// Both threads start inside the constructor, so the receiver may dispatch before the
		// caller holds the Bond.
		mf_rSender = new Sender (rTransportContext, rQueues, rTube, mf_iCount, this);
		mf_rThread_Receiver = new Thread (rTransportContext.mf_rThreadGroup, rTransportContext.mf_strPrefix + "-receiver#" + mf_iCount + "(" + rTube.getSocketAddress () + ")")
		{
			public void run ()
			{
				receive ();
			}
		};
		mf_rThread_Receiver.setPriority (rTransportContext.mf_iPriority);
		mf_rThread_Receiver.setDaemon (true);
		mf_rSender.start ();
		mf_rThread_Receiver.start ();
	}

	/**
	 * Closes the tube and waits until both threads have ended.
	 */
	void _Bond () throws InterruptedException
	{
		synchronized (this)
		{
			// Set first, so the read failure that closing the tube causes in the receiver does not
			// reach the ErrorHandler.
			m_bFailed = true;
		}
		try
		{
			mf_rTube.close ();
		}
		catch (IOException rIOException)
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, rIOException);
			}
		}
		// The Sender is interrupted as well as losing its tube; the receiver is not interrupted
		// and ends only when a read on the closed tube fails.
		mf_rSender.interrupt ();
		mf_rSender.join ();
		mf_rThread_Receiver.join ();
	}

	void handleIOException ()
	{
		synchronized (this)
		{
			// Checked and set under one lock, so two failures at once give a single handler call;
			// the handler itself runs outside the lock.
			if (m_bFailed)
			{
				return;
			}
			m_bFailed = true;
		}
		mf_rErrorHandler.handleIOException (this);
	}

	public String toString ()
	{
		return "Bond#" + mf_iCount;
	}

	private void receive ()
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "START receiver");
		}
		try
		{
			while (true)
			{
				dispatch (mf_rTube.readPacketType ());
				// Called after every packet is handled, including those whose work was handed to a
				// new thread.
				mf_rQueues.received ();
			}
		}
		catch (IOException rIOException)
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, rIOException);
			}
			handleIOException ();
		}
		finally
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, "END receiver");
			}
		}
	}

	private void dispatch (final byte byteType) throws IOException
	{
		switch (byteType)
		{
		case Tube.SLOT:
			// Answered on the receiver thread itself by queueing the slot number from the slots
			// engine.
			mf_rQueues.append (new SlotResultPacket (mf_rLogger, mf_rTransportContext.mf_rSlotsEngine.getSlot ()));
			break;
		case Tube.RUN:
			// Run, resource and write requests each get a new thread, so a long roblet does not
			// stop the receiver reading the tube.
			new RunThread (mf_rTransportContext, mf_rQueues, mf_rTube.readRunData (), mf_rClassLoaderMap, mf_rInputStreamMap, mf_rOutputStreamMap).start ();
			break;
		case Tube.RESOURCE:
			new ResourceThread (mf_rTransportContext, mf_rQueues, mf_rTube.readResourceData (), mf_rClassLoaderMap).start ();
			break;
		case Tube.WRITE:
			new WriteThread (mf_rTransportContext, mf_rQueues, mf_rTube.readWriteData (), mf_rInputStreamMap).start ();
			break;
		case Tube.RESOURCE_RESULT:
		{
			final Tube.AnswerData rAnswerData = mf_rTube.readAnswerData ();
			// An answer whose request is no longer in the queues is read and dropped.
			final ResourcePacket rResourcePacket = (ResourcePacket) mf_rQueues.removeRequest (ResourcePacket.class, rAnswerData.mf_iCount);
			if (rResourcePacket != null)
			{
				rResourcePacket.setResult (rAnswerData.mf_abyte);
			}
			break;
		}
		case Tube.RESOURCE_EXCEPTION:
		{
			final Tube.AnswerData rAnswerData = mf_rTube.readAnswerData ();
			final ResourcePacket rResourcePacket = (ResourcePacket) mf_rQueues.removeRequest (ResourcePacket.class, rAnswerData.mf_iCount);
			if (rResourcePacket != null)
			{
				rResourcePacket.setException (toException (rAnswerData.mf_abyte));
			}
			break;
		}
		case Tube.WRITE_RESULT:
		{
			final WritePacket rWritePacket = (WritePacket) mf_rQueues.removeRequest (WritePacket.class, mf_rTube.readCount ());
			if (rWritePacket != null)
			{
				rWritePacket.setResult ();
			}
			break;
		}
		case Tube.WRITE_EXCEPTION:
		{
			final Tube.AnswerData rAnswerData = mf_rTube.readAnswerData ();
			final WritePacket rWritePacket = (WritePacket) mf_rQueues.removeRequest (WritePacket.class, rAnswerData.mf_iCount);
			if (rWritePacket != null)
			{
				rWritePacket.setException (toException (rAnswerData.mf_abyte));
			}
			break;
		}
		default:
			// An unknown type ends the receiver and reaches the ErrorHandler the same way as a
			// read failure.
			throw new IOException ("Unknown packet type " + byteType);
		}
	}

	/**
	 * The peer's exception; one that cannot be read here stands for itself.
	 */
	private static Exception toException (final byte [] abyte) throws IOException
	{
		try
		{
			return Convert.bytes2exception (abyte);
		}
		catch (ClassNotFoundException rClassNotFoundException)
		{
			return rClassNotFoundException;
		}
	}
}
