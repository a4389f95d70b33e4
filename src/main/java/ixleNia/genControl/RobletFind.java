package ixleNia.genControl;

import org.roblet.Roblet;

/**
 * Finds the roblet of the slot that a Use belongs to.
 */
public interface RobletFind  {

  public Roblet getRoblet(ixleNia.genControl.modules.Use rUse);

}
