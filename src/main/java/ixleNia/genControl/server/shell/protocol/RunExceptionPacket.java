package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

/**
 * Answers a request with the exception of a roblet run.
 */
class RunExceptionPacket extends AnswerPacket
{
	RunExceptionPacket (final Logger rLogger, final int iCount, final byte [] abyte)
	{
		super (rLogger, Tube.RUN_EXCEPTION, iCount, null, abyte);
	}
}
