/*
 * Writes log lines to standard output in the given date format.
 */
package ixleNia.genControl.client.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints log lines on the terminal: time, thread name, message.
 */
public class Out
{
  private final SimpleDateFormat mf_rSimpleDateFormat;

  public Out (SimpleDateFormat rSimpleDateFormat)
  {
    mf_rSimpleDateFormat = rSimpleDateFormat;
  }

  /**
   * SimpleDateFormat keeps internal state, so calls from several threads are serialized by this
   * lock.
   */
  public synchronized void out (Date rDate, Thread rThread, Serializable rMessage)
  {
    System.out.println (mf_rSimpleDateFormat.format (rDate) + " " + rThread.getName () + " " + rMessage);
    System.out.flush ();
  }
}
