/*
 * Immutable record of one log line: its sequence, time, writing thread and message.
 */
package ixleNia.genControl;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of the LogBook.
 */
public class LogLine  {

  public final long mf_lSequence;
  public final Date mf_rDate;
  public final LogThreadInfo mf_rLogThreadInfo;
  public final Serializable mf_rSerializable;

  /**
   * Package-private; LogBook.add passes the list size before adding, so the first line gets
   * sequence 0.
   */
  LogLine(long lSequence,Date rDate,LogThreadInfo rLogThreadInfo,Serializable rSerializable)  {
    mf_lSequence=lSequence;
    mf_rDate=rDate;
    mf_rLogThreadInfo=rLogThreadInfo;
    mf_rSerializable=rSerializable;
  }

}
