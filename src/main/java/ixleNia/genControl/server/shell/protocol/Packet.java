package ixleNia.genControl.server.shell.protocol;

import java.io.IOException;

/**
 * Something the Queues send over a Tube.
 */
abstract class Packet
{
	abstract void send (Tube rTube) throws IOException;

	/**
	 * Whether this is the request of that type and count; only requests answer true.
	 */
	boolean isLike (final Class type, final int iCount)
	{
		return false;
	}
}
