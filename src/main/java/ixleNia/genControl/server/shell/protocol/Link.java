/*
 * Wraps a socket's streams in buffered data streams and carries the first step of the handshake:
 * this side writes the protocol numbers it knows, and the peer answers with the one it picked.
 * Crypt reads the two stream fields directly, and close shuts the socket, which ends both streams
 * with it.
 */
package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * The lowest layer: the data streams of the socket and the choice of the protocol.
 */
public class Link
{
	private final Logger mf_rLogger;
	private final Socket mf_rSocket;
	final DataInputStream mf_rDataInputStream;
	final DataOutputStream mf_rDataOutputStream;

	public Link (final Logger rLogger, final Socket rSocket) throws IOException
	{
		mf_rLogger = rLogger;
		mf_rSocket = rSocket;
		// Because of the buffering, nothing reaches the socket until a flush, so every writer of
		// mf_rDataOutputStream has to flush.
		mf_rDataInputStream = new DataInputStream (new BufferedInputStream (rSocket.getInputStream ()));
		mf_rDataOutputStream = new DataOutputStream (new BufferedOutputStream (rSocket.getOutputStream ()));
	}

	/**
	 * Their count, then the protocol numbers that this side speaks.
	 */
	public void writeProtocols (final byte [] abyteProtocols) throws IOException
	{
		if (mf_rLogger.link)
		{
			mf_rLogger.link (this, "Write " + abyteProtocols.length + " protocols");
		}
		// The count is a single byte, and writeByte keeps only the low 8 bits, so the array must
		// hold fewer than 256 protocols.
		mf_rDataOutputStream.writeByte (abyteProtocols.length);
		mf_rDataOutputStream.write (abyteProtocols);
		mf_rDataOutputStream.flush ();
	}

	/**
	 * The protocol that the peer chose.
	 */
	public byte readProtocol () throws IOException
	{
		final byte byteProtocol = mf_rDataInputStream.readByte ();
		if (mf_rLogger.link)
		{
			mf_rLogger.link (this, "Read protocol " + byteProtocol);
		}
		return byteProtocol;
	}

	SocketAddress getSocketAddress ()
	{
		return mf_rSocket.getRemoteSocketAddress ();
	}

	void close () throws IOException
	{
		if (mf_rLogger.link)
		{
			mf_rLogger.link (this, "Close " + getSocketAddress ());
		}
		mf_rSocket.close ();
	}
}
