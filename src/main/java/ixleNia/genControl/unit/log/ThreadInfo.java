/*
 * A serializable record of a thread's name, class name, priority and group name, all held as plain
 * values, so a reader needs none of the live thread objects.
 */
package ixleNia.genControl.unit.log;

import java.io.Serializable;

/**
 * The thread that wrote a line of the server log.
 */
public class ThreadInfo
  implements Serializable
{
  public final String name;
  public final String type;
  public final int priority;
  public final String group;

  public ThreadInfo (String strName, String strClass, int iPriority, String strGroup)
  {
    name = strName;
    type = strClass;
    priority = iPriority;
    group = strGroup;
  }

  public String toString ()
  {
    return name + " (" + type + "," + priority + ") in " + group;
  }
}
