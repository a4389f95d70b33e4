package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

/**
 * Answers a request with the result of a roblet run.
 */
class RunResultPacket extends AnswerPacket
{
	RunResultPacket (final Logger rLogger, final int iCount, final byte [] abyte)
	{
		super (rLogger, Tube.RUN_RESULT, iCount, null, abyte);
	}
}
