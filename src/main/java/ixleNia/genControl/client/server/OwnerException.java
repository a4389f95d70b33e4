package ixleNia.genControl.client.server;

/**
 * A roblet was stopped because another slot forced a unit that it owned.
 */
public class OwnerException
  extends Exception
{
  public OwnerException (String strMessage)
  {
    super (strMessage);
  }
}
