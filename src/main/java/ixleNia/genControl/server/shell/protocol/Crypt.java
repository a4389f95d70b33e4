package ixleNia.genControl.server.shell.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketAddress;

/**
 * The cryptography layer. No cipher and no key are named, so it hands the link's streams through
 * unchanged.
 */
public class Crypt
{
	private final Link mf_rLink;

	public Crypt (final Link rLink)
	{
		mf_rLink = rLink;
	}

	DataInputStream getDataInputStream ()
	{
		return mf_rLink.mf_rDataInputStream;
	}

	DataOutputStream getDataOutputStream ()
	{
		return mf_rLink.mf_rDataOutputStream;
	}

	SocketAddress getSocketAddress ()
	{
		return mf_rLink.getSocketAddress ();
	}

	void close () throws IOException
	{
		mf_rLink.close ();
	}
}
