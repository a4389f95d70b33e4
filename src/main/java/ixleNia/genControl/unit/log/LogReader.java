package ixleNia.genControl.unit.log;

import org.roblet.Unit;

/**
 * Reads the server log: getEntries as text, getEntries2 with the logged objects.
 */
public interface LogReader extends Unit
{
  public long getSize ();

  public LogEntry[] getEntries (long lStartSequence, int iLogEntryMaxCount);

  public LogEntry2[] getEntries2 (long lStartSequence, int iLogEntryMaxCount);
}
