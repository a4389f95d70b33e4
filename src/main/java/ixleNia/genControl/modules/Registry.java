package ixleNia.genControl.modules;

import org.roblet.Unit;

/**
 * Which slot owns which unit of a module.
 */
public interface Registry  {

  public boolean claim(Slot rSlot,Unit rUnit);

  /**
   * Gives the slot that loses the unit, or null.
   */
  public Slot force(Slot rSlot,Unit rUnit);

  public void free(Slot rSlot,Unit rUnit);

  public void free(Slot rSlot);

}
