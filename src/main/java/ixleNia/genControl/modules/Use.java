package ixleNia.genControl.modules;

/**
 * Marks the calls of a slot or of the server into the modules. After halt no new call may
 * begin.
 */
public class Use  {

  private boolean m_bHalted;

  public synchronized void raise()  {
    if (m_bHalted)
      throw new IllegalStateException("Use has been halted");
  }

  /**
   * A call that began may always end.
   */
  public void lower()  {
  }

  public synchronized void halt()  {
    m_bHalted=true;
  }

}
