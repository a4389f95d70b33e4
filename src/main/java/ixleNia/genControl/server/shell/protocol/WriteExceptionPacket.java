package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

/**
 * Answers a request with the exception of a write to a slot.
 */
class WriteExceptionPacket extends AnswerPacket
{
	WriteExceptionPacket (final Logger rLogger, final int iCount, final byte [] abyte)
	{
		super (rLogger, Tube.WRITE_EXCEPTION, iCount, null, abyte);
	}
}
