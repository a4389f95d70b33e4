package ixleNia.genControl.modules;

import ixleNia.genControl.Logger;
import ixleNia.genControl.RobletFind;

import org.roblet.Unit;

/**
 * A module offers units to the server and to the roblets in the slots. A module named on the
 * command line has a constructor without arguments.
 */
public interface Module  {

  public void init(Logger rLogger,RobletFind rRobletFind);

  /**
   * Null if this module does not offer the unit; a null slot means the server itself asks.
   */
  public Unit getUnit(Class rClass,Use rUse,Slot rSlot);

  /**
   * The slot that got the unit has ended.
   */
  public void resetUnit(Unit rUnit);

  /**
   * May be null.
   */
  public Registry getRegistry();

  public void done();

}
