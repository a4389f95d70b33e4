/*
 * A request packet that Queues sends and later matches to the client's answer through isLike,
 * while the requesting thread waits on the packet's own monitor. setResult or setException stores
 * the answer and wakes that thread; getResult then returns the bytes or rethrows the stored
 * exception.
 */
package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;

/**
 * Asks the client for a resource of one of its class loaders. The thread that sent it blocks in
 * getResult until setResult or setException answers it.
 */
class ResourcePacket extends Packet
{
	private final Logger mf_rLogger;
	private final int mf_iCount;
	private final int mf_iClassLoader;
	private final String mf_strName;
	private final byte [] mf_abyteName;

	/**
	 * Either answer sets this flag, and getResult waits in a loop on it, so a spurious wakeup
	 * cannot return before an answer has come.
	 */
	private boolean m_bAnswered;
	private byte [] m_abyteResult;
	private Exception m_rException;

	ResourcePacket (final Logger rLogger, final int iCount, final int iClassLoader, final String strName, final byte [] abyteName)
	{
		mf_rLogger = rLogger;
		mf_iCount = iCount;
		mf_iClassLoader = iClassLoader;
		mf_strName = strName;
		mf_abyteName = abyteName;
	}

	synchronized void setResult (final byte [] abyte)
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "Set result for " + this);
		}
		m_abyteResult = abyte;
		m_bAnswered = true;
		notify ();
	}

	synchronized void setException (final Exception rException)
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "Set exception for " + this + " to " + rException);
		}
		m_rException = rException;
		m_bAnswered = true;
		notify ();
	}

	synchronized byte [] getResult () throws InterruptedException, Exception
	{
		while (!m_bAnswered)
		{
			wait ();
		}
		if (m_rException != null)
		{
			// The exception is checked first, so it is thrown even if setResult also ran.
			throw m_rException;
		}
		return m_abyteResult;
	}

	void send (final Tube rTube) throws IOException
	{
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "WRITE " + this + " ...");
		}
		rTube.writePacketResource (mf_iCount, mf_iClassLoader, mf_abyteName);
		if (mf_rLogger.transport)
		{
			mf_rLogger.transport (this, "... wrote " + this);
		}
	}

	boolean isLike (final Class type, final int iCount)
	{
		// The class must match exactly, so an answer for another request type with the same count
		// is not taken.
		return getClass () == type && mf_iCount == iCount;
	}

	public String toString ()
	{
		return "ResourcePacket #" + mf_iCount + " (?" + mf_iClassLoader + "," + mf_strName + ")";
	}
}
