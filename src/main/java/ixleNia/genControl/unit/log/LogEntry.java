/*
 * A serializable log line handed out by LogReader.getEntries, holding a sequence number, a date,
 * the writing thread and the message already turned into text.
 */
package ixleNia.genControl.unit.log;

import java.io.Serializable;
import java.util.Date;

/**
 * A line of the server log with its message as text.
 */
public class LogEntry
  implements Serializable
{
  public final long sequence;
  public final Date date;
  public final ThreadInfo threadinfo;
  public final String info;

  public LogEntry (long lSequence, Date rDate, ThreadInfo rThreadInfo, String strInfo)
  {
    sequence = lSequence;
    date = rDate;
    threadinfo = rThreadInfo;
    info = strInfo;
  }

  public String toString ()
  {
    return sequence + " " + date + " " + threadinfo + " " + info;
  }
}
