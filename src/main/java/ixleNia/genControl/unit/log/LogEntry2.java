package ixleNia.genControl.unit.log;

import java.io.Serializable;
import java.util.Date;

/**
 * A line of the server log with the object that was logged.
 */
public class LogEntry2
  implements Serializable
{
  public final long sequence;
  public final Date date;
  public final ThreadInfo2 threadinfo;
  public final Serializable object;

  public LogEntry2 (long lSequence, Date rDate, ThreadInfo2 rThreadInfo2, Serializable rSerializable)
  {
    sequence = lSequence;
    date = rDate;
    threadinfo = rThreadInfo2;
    object = rSerializable;
  }

  public String toString ()
  {
    return sequence + " " + date + " " + threadinfo + " " + object;
  }
}
