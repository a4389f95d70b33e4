/*
 * Gives callers a fresh ThreadGroupInfo for the top-level thread group on every get, passing null
 * as the first argument, built between raise and lower on the Use; done does nothing.
 */
package ixleNia.genControl.base.admin;

import ixleNia.genControl.modules.Use;
import ixleNia.genControl.unit.admin.ThreadGroupInfo;
import ixleNia.genControl.unit.admin.Threads;

public class Threads4All
  implements Threads
{
  private Use m_rUse;

  private final ThreadGroup mf_rThreadGroup_TopLevel;

  public Threads4All (Use rUse, ThreadGroup rThreadGroup_TopLevel)
  {
    m_rUse = rUse;

    mf_rThreadGroup_TopLevel = rThreadGroup_TopLevel;
  }

  public void done () { }

  public ThreadGroupInfo get ()
  {
    m_rUse.raise ();
    try
    {
      return new ThreadGroupInfo (null, mf_rThreadGroup_TopLevel);
    }
    finally
    {
      m_rUse.lower ();
    }
  }
}
