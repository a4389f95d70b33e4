package ixleNia.genControl.unit.log;

/**
 * The thread that wrote a line of the server log, as LogEntry2 gives it.
 */
public class ThreadInfo2
  extends ThreadInfo
{
  public ThreadInfo2 (String strName, String strClass, int iPriority, String strGroup)
  {
    super (strName, strClass, iPriority, strGroup);
  }
}
