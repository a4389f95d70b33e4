package ixleNia.genControl.unit.admin;

import java.io.Serializable;

/**
 * A snapshot of a thread group: its name, its maximum priority, the names of its threads and the
 * snapshots of its sub groups.
 */
public class ThreadGroupInfo
  implements Serializable
{
  public final ThreadGroupInfo parent;
  public final String name;
  public final int maxPriority;
  public final String[] threads;
  public final ThreadGroupInfo[] groups;

  public ThreadGroupInfo (ThreadGroupInfo rParent, ThreadGroup rThreadGroup)
  {
    parent = rParent;
    name = rThreadGroup.getName ();
    maxPriority = rThreadGroup.getMaxPriority ();

    // enumerate gives at most the array's length, so the arrays get room to spare
    Thread[] aThread = new Thread[rThreadGroup.activeCount () + 8];
    int iThreads = rThreadGroup.enumerate (aThread, false);
    threads = new String[iThreads];
    for (int i = 0; i < iThreads; i++)
      threads[i] = aThread[i].getName ();

    ThreadGroup[] aThreadGroup = new ThreadGroup[rThreadGroup.activeGroupCount () + 8];
    int iGroups = rThreadGroup.enumerate (aThreadGroup, false);
    groups = new ThreadGroupInfo[iGroups];
    for (int i = 0; i < iGroups; i++)
      groups[i] = new ThreadGroupInfo (this, aThreadGroup[i]);
  }

  public String toString ()
  {
    return name + " [maxpri=" + maxPriority + "]";
  }
}
