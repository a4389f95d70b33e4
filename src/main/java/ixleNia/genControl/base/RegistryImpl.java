/*
 * Implements the Registry operations on slots and units by writing each call and its arguments to
 * the shared Logger when its base flag is set. Each method only logs, and the methods share no
 * state beyond the logger.
 */
package ixleNia.genControl.base;

import ixleNia.genControl.Logger;
import ixleNia.genControl.modules.Registry;
import ixleNia.genControl.modules.Slot;

import org.roblet.Unit;

class RegistryImpl
    implements Registry {
  private final Logger log;

  RegistryImpl(Logger l) {
    log = l;
  }

  public boolean claim(Slot slot, Unit unit) {
    // The flag is tested before the message is built, so no StringBuffer or string conversion of
    // slot and unit happens while base logging is off.
    if (log.base) {
      log.base(this,
	       new StringBuffer().append("claim (")
	       .append(slot).append(", ")
	       .append(unit).append(")")
	       .toString());
    }
    return (false);
  }

  public Slot force(Slot slot, Unit unit) {
    if (log.base) {
      log.base(this,
	       new StringBuffer().append("force (")
	       .append(slot).append(", ")
	       .append(unit).append(")")
	       .toString());
    }
    return (null);
  }

  public void free(Slot slot, Unit unit) {
    if (log.base) {
      log.base(this,
	       new StringBuffer().append("free (")
	       .append(slot).append(", ")
	       .append(unit).append(")")
	       .toString());
    }
  }

  /**
   * This overload logs only the slot, with no unit in the message.
   */
  public void free(Slot slot) {
    if (log.base) {
      log.base(this,
	       new StringBuffer().append("free (")
	       .append(slot).append(")")
	       .toString());
    }
  }
}
