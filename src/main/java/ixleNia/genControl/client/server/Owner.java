package ixleNia.genControl.client.server;

import org.roblet.Unit;

/**
 * Lets a roblet own units for its slot.
 */
public interface Owner
  extends Unit
{
  public boolean claim (Unit rUnit);

  /**
   * The slot that owned the unit so far is halted.
   */
  public void force (Unit rUnit);

  public void free (Unit rUnit);
}
