package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The packets of one transport. Sent packets are kept until the peer's count at a reconnect says
 * that they arrived, requests until they are answered; received packets are counted.
 */
class Queues
{
	private final Logger mf_rLogger;
	/** Appended, not yet sent */
	private final LinkedList mf_rLinkedList_Unsent = new LinkedList ();
	/** Sent, not yet confirmed by the peer */
	private final LinkedList mf_rLinkedList_Sent = new LinkedList ();
	/** Requests waiting for their answers */
	private final ArrayList mf_rArrayList_Requests = new ArrayList ();
	/** Packets the peer has confirmed */
	private int m_iConfirmed;
	private int m_iReceived;

	Queues (final Logger rLogger)
	{
		mf_rLogger = rLogger;
	}

	synchronized void append (final Packet rPacket)
	{
		if (mf_rLogger.queues)
		{
			mf_rLogger.queues (this, "append " + rPacket);
		}
		if ((rPacket instanceof ResourcePacket) || (rPacket instanceof WritePacket))
		{
			mf_rArrayList_Requests.add (rPacket);
		}
		mf_rLinkedList_Unsent.addLast (rPacket);
		notifyAll ();
	}

	/**
	 * Takes the request that an answer of the peer names; null if there is none.
	 */
	synchronized Packet removeRequest (final Class type, final int iCount)
	{
		for (Iterator i = mf_rArrayList_Requests.iterator (); i.hasNext (); )
		{
			final Packet rPacket = (Packet) i.next ();
			if (rPacket.isLike (type, iCount))
			{
				i.remove ();
				return rPacket;
			}
		}
		if (mf_rLogger.queues)
		{
			mf_rLogger.queues (this, "no request " + type.getName () + " #" + iCount);
		}
		return null;
	}

	synchronized void received ()
	{
		m_iReceived++;
	}

	synchronized int getReceived ()
	{
		return m_iReceived;
	}

	/**
	 * The peer has received iReceived packets of this transport in all: the sent ones it did not
	 * get go out again first.
	 */
	synchronized void connect (final int iReceived)
	{
		while ((m_iConfirmed < iReceived) && !mf_rLinkedList_Sent.isEmpty ())
		{
			mf_rLinkedList_Sent.removeFirst ();
			m_iConfirmed++;
		}
		if (mf_rLogger.queues)
		{
			mf_rLogger.queues (this, "connect (" + iReceived + "): send again " + mf_rLinkedList_Sent.size ());
		}
		mf_rLinkedList_Unsent.addAll (0, mf_rLinkedList_Sent);
		mf_rLinkedList_Sent.clear ();
		notifyAll ();
	}

	/**
	 * Sends the packets in order until interrupted or the tube fails. A packet that failed stays
	 * first in line.
	 */
	void loopSend (final Tube rTube) throws IOException, InterruptedException
	{
		while (true)
		{
			final Packet rPacket;
			synchronized (this)
			{
				while (mf_rLinkedList_Unsent.isEmpty ())
				{
					wait ();
				}
				if (Thread.interrupted ())
				{
					throw new InterruptedException ();
				}
				rPacket = (Packet) mf_rLinkedList_Unsent.getFirst ();
			}
			rPacket.send (rTube);
			synchronized (this)
			{
				mf_rLinkedList_Unsent.removeFirst ();
				mf_rLinkedList_Sent.addLast (rPacket);
			}
		}
	}
}
