/*
 * Handles exceptions that escape threads of the "genControl" group. It prints a sectioned report
 * to standard error with the stack trace, the thread and group chain and the time, then adds a
 * one-line summary to the log.
 */
package ixleNia.genControl;

import java.util.Date;

class MainGroup extends ThreadGroup {

  private final Logger mf_rLogger;
  
  MainGroup(Logger rLogger) {
    super("genControl");
    mf_rLogger=rLogger;
  }
  
  /**
   * Standard error is flushed after each part, so the earlier sections appear even if a later step
   * fails.
   */
  public void uncaughtException(Thread thread,Throwable t)  {
    System.err.print(t.getClass().getName());
    System.err.flush();
    System.err.print(" caught in thread of type ");
    System.err.print(thread.getClass().getName());
    System.err.println(" in main thread group - details may follow");
    System.err.flush();
    System.err.println("[A] Stack trace:");
    System.err.flush();
    t.printStackTrace(System.err);
    System.err.flush();
    System.err.print("[B] Thread and thread group names:  ");
    System.err.flush();
    System.err.print(thread.getName());
    ThreadGroup g=thread.getThreadGroup();
    while (g!=null)  {
      System.err.print(" in ");
      System.err.print(g.getName());
      g=g.getParent();
    }
    System.err.println();
    System.err.flush();
    System.err.print("[C] Date and time:  ");
    System.err.flush();
    System.err.println(new Date());
    System.err.flush();
    System.err.println("[D] create log entry:");
    System.err.flush();
    // For example, exception t with cause c in thread "Main" gives "t by c in Main in genControl
    // in ...", followed by each parent group's name up to the root.
    final StringBuffer rStringBuffer=new StringBuffer();
    rStringBuffer.append(t);
    Throwable rThrowable=t;
    while(true)  {
      final Throwable rCause=rThrowable.getCause();
      if (rCause==null)
        break;
      rStringBuffer.append(" by ");
      rStringBuffer.append(rCause);
      rThrowable=rCause;
    }
    rStringBuffer.append(" in ");
    rStringBuffer.append(thread.getName());
    g=thread.getThreadGroup();
    while (g!=null)  {
      rStringBuffer.append(" in ");
      rStringBuffer.append(g.getName());
      g=g.getParent();
    }
    // Uses the Logger's uncategorized log method, so the summary is recorded whatever category
    // flags are set.
    mf_rLogger.log(this,rStringBuffer);
  }
  
}
