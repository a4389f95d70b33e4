/*
 * Reads and writes the wire format between server and client on the streams that Crypt hands over.
 * At connect time the ID goes out as one length-prefixed serialized block, followed by transport
 * and received ints. After that, each packet is a type byte and then ints and length-prefixed byte
 * blocks. The nested data classes read only a packet's body, so readPacketType must consume the
 * type byte first.
 */
package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.ID;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.SocketAddress;

/**
 * The framing of the socket protocol over the crypt layer: the connection numbers and the
 * packets, each a type byte and its fields. Every write is flushed. Protocols 1 and 2 are framed
 * alike; the tube only keeps the number.
 */
public class Tube
{
	/**
	 * These are the packet type bytes, which both sides must number alike; readPacketType returns
	 * them raw for the caller to switch on.
	 */
	static final byte SLOT = 1;
	static final byte SLOT_RESULT = 2;
	static final byte RUN = 3;
	static final byte RUN_RESULT = 4;
	static final byte RUN_EXCEPTION = 5;
	static final byte RESOURCE = 6;
	static final byte RESOURCE_RESULT = 7;
	static final byte RESOURCE_EXCEPTION = 8;
	static final byte WRITE = 9;
	static final byte WRITE_RESULT = 10;
	static final byte WRITE_EXCEPTION = 11;

	/** RUN: a roblet for a slot, its classes from a class loader of the client */
	static class RunData
	{
		final int mf_iCount;
		final int mf_iSlot;
		final int mf_iClassLoader;
		final byte [] mf_abyteRoblet;

		/**
		 * The fields arrive in this order: count, slot, class loader, then the roblet as an int
		 * length followed by that many bytes.
		 */
		private RunData (final DataInputStream rIn) throws IOException
		{
			mf_iCount = rIn.readInt ();
			mf_iSlot = rIn.readInt ();
			mf_iClassLoader = rIn.readInt ();
			mf_abyteRoblet = readBytes (rIn);
		}
	}

	/** RESOURCE: a resource of one of the server's class loaders for the client */
	static class ResourceData
	{
		final int mf_iCount;
		final int mf_iClassLoader;
		final byte [] mf_abyteResourceString;

		private ResourceData (final DataInputStream rIn) throws IOException
		{
			mf_iCount = rIn.readInt ();
			mf_iClassLoader = rIn.readInt ();
			mf_abyteResourceString = readBytes (rIn);
		}
	}

	/** WRITE: bytes for the input stream of a slot */
	static class WriteData
	{
		final int mf_iCount;
		final int mf_iSlot;
		final byte [] mf_abyte;

		/**
		 * The layout is count, slot, then a length-prefixed block, which is the same layout that
		 * writePacketWrite produces on this side.
		 */
		private WriteData (final DataInputStream rIn) throws IOException
		{
			mf_iCount = rIn.readInt ();
			mf_iSlot = rIn.readInt ();
			mf_abyte = readBytes (rIn);
		}
	}

	/** An answer of the client to a request of this side: its count and bytes */
	static class AnswerData
	{
		final int mf_iCount;
		final byte [] mf_abyte;

		private AnswerData (final DataInputStream rIn) throws IOException
		{
			mf_iCount = rIn.readInt ();
			mf_abyte = readBytes (rIn);
		}
	}

	private final Logger mf_rLogger;
	private final byte mf_byteProtocol;
	private final Crypt mf_rCrypt;
	private final DataInputStream mf_rIn;
	private final DataOutputStream mf_rOut;

	public Tube (final Logger rLogger, final byte byteProtocol, final Crypt rCrypt)
	{
		mf_rLogger = rLogger;
		mf_byteProtocol = byteProtocol;
		mf_rCrypt = rCrypt;
		// The streams are taken once; since Crypt passes the Link's buffered streams through,
		// writes here sit in the buffer until a flush.
		mf_rIn = rCrypt.getDataInputStream ();
		mf_rOut = rCrypt.getDataOutputStream ();
	}

	public void close () throws IOException
	{
		if (mf_rLogger.tube)
		{
			mf_rLogger.tube (this, "close ()");
		}
		mf_rCrypt.close ();
	}

	SocketAddress getSocketAddress ()
	{
		return mf_rCrypt.getSocketAddress ();
	}

	public String toString ()
	{
		return "Tube (" + mf_byteProtocol + "," + getSocketAddress () + ")";
	}

	//
	//  connection
	//

	public void writeID (final ID rID) throws IOException
	{
		// The ID is serialized into memory first, so its length is known and can go out ahead of
		// it, letting the peer read exactly that many bytes.
		final ByteArrayOutputStream rByteArrayOutputStream = new ByteArrayOutputStream ();
		final ObjectOutputStream rObjectOutputStream = new ObjectOutputStream (rByteArrayOutputStream);
		rObjectOutputStream.writeObject (rID);
		// Closing flushes the object stream into the byte array before toByteArray reads it.
		rObjectOutputStream.close ();
		writeBytes (rByteArrayOutputStream.toByteArray ());
		// writeBytes does not flush, so the whole block is pushed out here.
		mf_rOut.flush ();
	}

	public int readTransport () throws IOException
	{
		return readInt ("transport");
	}

	public void writeTransport (final int iTransport) throws IOException
	{
		writeInt ("transport", iTransport);
	}

	int readReceived () throws IOException
	{
		return readInt ("received");
	}

	void writeReceived (final int iReceived) throws IOException
	{
		writeInt ("received", iReceived);
	}

	private int readInt (final String strWhat) throws IOException
	{
		final int i = mf_rIn.readInt ();
		if (mf_rLogger.tube)
		{
			mf_rLogger.tube (this, "Read " + strWhat + " " + i);
		}
		return i;
	}

	private void writeInt (final String strWhat, final int i) throws IOException
	{
		if (mf_rLogger.tube)
		{
			mf_rLogger.tube (this, "Write " + strWhat + " " + i);
		}
		mf_rOut.writeInt (i);
		// Flushing after every int keeps connection numbers from waiting in the buffer while the
		// peer blocks reading them.
		mf_rOut.flush ();
	}

	//
	//  packets
	//

	byte readPacketType () throws IOException
	{
		final byte byteType = mf_rIn.readByte ();
		if (mf_rLogger.tube)
		{
			mf_rLogger.tube (this, "Read packet type " + byteType);
		}
		return byteType;
	}

	RunData readRunData () throws IOException
	{
		return new RunData (mf_rIn);
	}

	ResourceData readResourceData () throws IOException
	{
		return new ResourceData (mf_rIn);
	}

	WriteData readWriteData () throws IOException
	{
		return new WriteData (mf_rIn);
	}

	AnswerData readAnswerData () throws IOException
	{
		return new AnswerData (mf_rIn);
	}

	int readCount () throws IOException
	{
		return readInt ("count");
	}

	void writePacketSlotResult (final int iSlot) throws IOException
	{
		// The type byte stays buffered until writeInt flushes it together with the slot.
		mf_rOut.writeByte (SLOT_RESULT);
		writeInt ("slot", iSlot);
	}

	void writePacketResource (final int iCount, final int iClassLoader, final byte [] abyteName) throws IOException
	{
		mf_rOut.writeByte (RESOURCE);
		mf_rOut.writeInt (iCount);
		mf_rOut.writeInt (iClassLoader);
		writeBytes (abyteName);
		mf_rOut.flush ();
	}

	/**
	 * Only iLength bytes from iOffset are sent, framed as count, slot, length and bytes, so the
	 * peer reads the data like any other length-prefixed block.
	 */
	void writePacketWrite (final int iCount, final int iSlot, final byte [] abyte, final int iOffset, final int iLength) throws IOException
	{
		mf_rOut.writeByte (WRITE);
		mf_rOut.writeInt (iCount);
		mf_rOut.writeInt (iSlot);
		mf_rOut.writeInt (iLength);
		mf_rOut.write (abyte, iOffset, iLength);
		mf_rOut.flush ();
	}

	void writePacketWriteResult (final int iCount) throws IOException
	{
		mf_rOut.writeByte (WRITE_RESULT);
		writeInt ("count", iCount);
	}

	/**
	 * RUN_RESULT, RUN_EXCEPTION, RESOURCE_RESULT, RESOURCE_EXCEPTION and WRITE_EXCEPTION: the
	 * count of the request and the bytes.
	 */
	void writePacketAnswer (final byte byteType, final int iCount, final byte [] abyte) throws IOException
	{
		mf_rOut.writeByte (byteType);
		mf_rOut.writeInt (iCount);
		writeBytes (abyte);
		mf_rOut.flush ();
	}

	private void writeBytes (final byte [] abyte) throws IOException
	{
		// The length goes first as an int, then the bytes. There is no flush here, because callers
		// flush after the whole packet; a null array throws NullPointerException.
		mf_rOut.writeInt (abyte.length);
		mf_rOut.write (abyte);
	}

	private static byte [] readBytes (final DataInputStream rIn) throws IOException
	{
		// The length is a signed int: a negative value makes the allocation throw
		// NegativeArraySizeException, and readFully throws EOFException if the stream ends early.
		final byte [] abyte = new byte [rIn.readInt ()];
		rIn.readFully (abyte);
		return abyte;
	}
}
