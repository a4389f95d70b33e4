package ixleNia.genControl.server.slots;

/**
 * The slots cannot be served.
 */
public class SlotsException extends Exception
{
	public SlotsException( final String strMessage )
	{
		super( strMessage );
	}
}
