package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

/**
 * Answers a request with the exception of loading a resource.
 */
class ResourceExceptionPacket extends AnswerPacket
{
	ResourceExceptionPacket (final Logger rLogger, final int iCount, final String strName, final byte [] abyte)
	{
		super (rLogger, Tube.RESOURCE_EXCEPTION, iCount, strName, abyte);
	}
}
