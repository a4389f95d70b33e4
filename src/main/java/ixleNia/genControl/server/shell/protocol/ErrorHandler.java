package ixleNia.genControl.server.shell.protocol;

/**
 * Is told when a bond's tube has failed.
 */
public interface ErrorHandler
{
	public void handleIOException (Bond rBond);
}
