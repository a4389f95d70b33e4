package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

/**
 * Answers a request with the bytes of a resource.
 */
class ResourceResultPacket extends AnswerPacket
{
	ResourceResultPacket (final Logger rLogger, final int iCount, final String strName, final byte [] abyte)
	{
		super (rLogger, Tube.RESOURCE_RESULT, iCount, strName, abyte);
	}
}
