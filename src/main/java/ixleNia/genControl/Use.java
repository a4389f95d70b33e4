package ixleNia.genControl;

/**
 * Counts the calls that are in progress. After halt no new call may begin, and halt returns
 * once every call has ended.
 */
public class Use  {

  private int m_iCount;
  private boolean m_bHalted;

  public synchronized void raise()  {
    if (m_bHalted)
      throw new IllegalStateException("Use has been halted");
    m_iCount++;
  }

  public synchronized void lower()  {
    m_iCount--;
    notifyAll();
  }

  public synchronized void halt() throws InterruptedException  {
    m_bHalted=true;
    while(m_iCount>0)
      wait();
  }

}
