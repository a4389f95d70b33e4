package ixleNia.genControl;

/**
 * What the log keeps of the thread that wrote a line. A thread that has ended has no group.
 */
public class LogThreadInfo  {

  public final String mf_strName;
  public final String mf_strClass;
  public final int mf_iPriority;
  public final String mf_strGroup;

  LogThreadInfo(Thread rThread)  {
    mf_strName=rThread.getName();
    mf_strClass=rThread.getClass().getName();
    mf_iPriority=rThread.getPriority();
    final ThreadGroup rThreadGroup=rThread.getThreadGroup();
    mf_strGroup=(rThreadGroup!=null?rThreadGroup.getName():null);
  }

}
