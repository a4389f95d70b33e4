package ixleNia.genControl.client.server;

/**
 * A roblet ended with a throwable: it is the cause.
 */
public class ExecutionException
  extends Exception
{
  public ExecutionException (Throwable rThrowable)
  {
    super (rThrowable);
  }

  public ExecutionException (String strMessage, Throwable rThrowable)
  {
    super (strMessage, rThrowable);
  }
}
