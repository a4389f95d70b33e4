/*
 * A module that the server loads by its class name; it prints a line at start and at end, which
 * UnitsIT waits for, and offers one unit.
 */
package ixleNia.genControl;

import ixleNia.genControl.modules.Module;
import ixleNia.genControl.modules.Registry;
import ixleNia.genControl.modules.Slot;
import ixleNia.genControl.modules.Use;

import org.roblet.Unit;

/** A module as a user names it on the command line: it offers TestUnit. */
public class TestModule implements Module {

  public interface TestUnit extends Unit {
    String greet(String name);
  }

  public void init(Logger logger, RobletFind robletFind) {
    System.out.println("TestModule init");
  }

  public Unit getUnit(Class type, Use use, Slot slot) {
    // Only TestUnit gets a unit, one that answers "hello " followed by the name; every other type
    // gets null.
    return type == TestUnit.class ? (TestUnit) name -> "hello " + name : null;
  }

  public void resetUnit(Unit unit) {
  }

  public Registry getRegistry() {
    return null;
  }

  public void done() {
    System.out.println("TestModule done");
  }
}
