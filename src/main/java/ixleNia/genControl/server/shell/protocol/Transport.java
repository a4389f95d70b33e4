package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.Convert;
import ixleNia.genControl.server.shell.connect.DisconnectThread;

import java.io.IOException;

/**
 * Keeps the queues, class loader map and stream maps across successive tubes. At most one Bond is
 * held at a time, and reconnect replaces it.
 */
public class Transport implements ErrorHandler
{
	public static class ClosedException extends Exception
	{
	}

	private final TransportContext mf_rTransportContext;
	private final Logger mf_rLogger;
	private final Queues mf_rQueues;
	private final ClassLoaderMap mf_rClassLoaderMap;

	private final InputStreamMap mf_rInputStreamMap;
	private final OutputStreamMap mf_rOutputStreamMap;

	/**
	 * Never reset once close sets it. After that, connect throws a RuntimeException and reconnect
	 * throws ClosedException.
	 */
	private boolean m_bClosed = false;
	private Bond m_rBond;

	private int m_iCount_getResource;
	private int m_iCount_write;

	public Transport (final TransportContext rTransportContext)
	{
		mf_rTransportContext = rTransportContext;

		mf_rLogger = mf_rTransportContext.mf_rLogger;
		mf_rQueues = new Queues (mf_rLogger);
		mf_rClassLoaderMap = new ClassLoaderMap (mf_rLogger, this);

		mf_rInputStreamMap = new InputStreamMap (mf_rLogger);
		mf_rOutputStreamMap = new OutputStreamMap (mf_rLogger, this);
	}

	public synchronized void connect (final Tube rTube)
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "connect (" + rTube + ") begin");
		}

		try
		{
			if (m_bClosed)
			{
				throw new RuntimeException ("Already closed");
			}
			if (m_rBond != null)
			{
				throw new RuntimeException ("Already bonded");
			}

			m_rBond = new Bond (mf_rTransportContext, mf_rQueues, this, rTube, mf_rClassLoaderMap, mf_rInputStreamMap, mf_rOutputStreamMap);
		}
		finally
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, "connect (" + rTube + ") end");
			}
		}
	}

	/**
	 * Only the bond currently held is torn down. A late call for a bond that was already replaced
	 * returns without touching the current one.
	 */
	public synchronized void disconnect (final Bond rBond) throws InterruptedException
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "disconnect () begin");
		}

		try
		{
			if (m_rBond == null)
			{
				if (mf_rLogger.transport)
				{
					mf_rLogger.transport (this, "no bond");
				}
				return;
			}
			if (rBond != m_rBond)
			{
				if (mf_rLogger.transport)
				{
					mf_rLogger.transport (this, "different bond");
				}
				return;
			}

			m_rBond._Bond ();
			m_rBond = null;
		}
		finally
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, "disconnect () end");
			}
		}
	}

	public synchronized void reconnect (final Tube rTube) throws IOException, InterruptedException, ClosedException
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "reconnect (" + rTube + ") begin");
		}

		try
		{
			if (m_bClosed)
			{
				throw new ClosedException ();
			}

			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, "Disconnect present tube");
			}
			// With no bond yet, disconnect just returns, so a first reconnect works too.
			disconnect (m_rBond);

			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, "Negotiate confirmations");
			}
			// Order matters: our received count goes out first, then the peer's count is read and
			// handed to the queues. Only after that is a new Bond built on them.
			rTube.writeReceived (mf_rQueues.getReceived ());
			final int iReceived = rTube.readReceived ();

			mf_rQueues.connect (iReceived);

			connect (rTube);
		}
		finally
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, "reconnect (" + rTube + ") end");
			}
		}
	}

	public synchronized void close (final Exception rException) throws InterruptedException
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "close () begin");
		}

		try
		{
			// Set before disconnect, so the transport stays closed even if disconnect is
			// interrupted.
			m_bClosed = true;
			disconnect (m_rBond);
		}
		finally
		{
			if (mf_rLogger.transport)
			{
				mf_rLogger.transport (this, "close () end");
			}
		}
	}

	/**
	 * Not synchronized and does not call disconnect itself. Teardown runs on a DisconnectThread,
	 * so the caller never waits for this object's lock. The bond is passed along so that a stale
	 * one is ignored.
	 */
	public void handleIOException (final Bond rBond)
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "handleIOException (" + rBond + ") begin");
		}

		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "start disconnect thread for " + rBond);
		}
		new DisconnectThread (mf_rTransportContext, rBond.mf_iCount, this, rBond).start ();

		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "handleIOException (" + rBond + ") end");
		}
	}

	/**
	 * Queues a request and blocks in getResult until it is answered or fails. Requests are
	 * numbered per transport from 0.
	 */
	public byte [] getResourceBytes (final int iClassLoader, final String strName) throws InterruptedException, IOException, Exception
	{
		final int iCount;
		// The counter is guarded by the queues' lock, not this object's, so numbering never waits
		// behind connect or reconnect.
		synchronized (mf_rQueues)
		{
			iCount = m_iCount_getResource++;
		}

		if (mf_rLogger.call)
		{
			mf_rLogger.call (this, "getResourceBytes (?" + iClassLoader + "," + strName + ") - #" + iCount + " begin");
		}

		final byte [] aName = Convert.str2bytes (strName);
		final ResourcePacket rResourcePacket = new ResourcePacket (mf_rLogger, iCount, iClassLoader, strName, aName);
		mf_rQueues.append (rResourcePacket);

		final byte [] aResult = rResourcePacket.getResult ();

		if (mf_rLogger.call)
		{
			mf_rLogger.call (this, "getResourceBytes (?" + iClassLoader + "," + strName + ") - #" + iCount + " end");
		}

		return aResult;
	}

	/**
	 * The result is discarded; the call only waits for completion or rethrows the failure.
	 */
	public void write (final int iOutputStream, final byte [] aBytes, final int iStart, final int iLength) throws InterruptedException, IOException, Exception
	{
		final int iCount;
		synchronized (mf_rQueues)
		{
			iCount = m_iCount_write++;
		}

		if (mf_rLogger.call)
		{
			mf_rLogger.call (this, "write (@" + iOutputStream + "," + iStart + "," + iLength + ") - #" + iCount);
		}

		final WritePacket rWritePacket = new WritePacket (mf_rLogger, iCount, iOutputStream, aBytes, iStart, iLength);
		mf_rQueues.append (rWritePacket);

		rWritePacket.getResult ();

		if (mf_rLogger.call)
		{
			mf_rLogger.call (this, "run (@" + iOutputStream + "," + iStart + "," + iLength + ") - #" + iCount + ": OK");
		}
	}
}
