/*
 * Checks InstanceChecker.check against three class loaders: the test's own loader, one that sees
 * only bootstrap classes, and OwnInner, which defines its own copy of Inner. Holder and arrays
 * wrap the objects so that the check has to follow fields and elements, including a reference
 * cycle. The tests expect an object to count as covered only when the loader resolves each class
 * inside it to the same class the object uses.
 */
package ixleNia.genControl.unit.log.future;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What a class loader covers decides whether Logger2 logs an object or its text. */
public class InstanceCheckerTest {

  public static class Inner implements Serializable {
  }

  public static class Holder implements Serializable {
    final Object value;
    Holder(Object value) { this.value = value; }
  }

  /** Defines Inner itself and takes every other class from the test's loader. */
  static class OwnInner extends ClassLoader {
    OwnInner() {
      super(InstanceCheckerTest.class.getClassLoader());
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      // Every other name, Holder included, comes from the parent, so Inner is the only class that
      // differs.
      if (!name.equals(Inner.class.getName())) return super.loadClass(name, resolve);
      synchronized (getClassLoadingLock(name)) {
        Class<?> c = findLoadedClass(name);
        if (c != null) return c;
        // Reads Inner's class bytes through the parent's resources and defines them in this
        // loader.
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
          byte[] bytes = in.readAllBytes();
          return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
          throw new ClassNotFoundException(name, e);
        }
      }
    }
  }

  private static boolean check(ClassLoader loader, Object object) {
    // Starts at depth 0 with an empty set, the object's own class, and the last argument true.
    return InstanceChecker.check(0, loader, new HashSet<>(), object, object.getClass(), true);
  }

  @Test
  public void objectWhoseClassesTheLoaderResolvesIsCovered() {
    ClassLoader own = InstanceCheckerTest.class.getClassLoader();
    assertTrue(check(own, new Holder(new Inner())));
    assertTrue(check(own, new Object[] { new Inner(), "text", new int[] { 1 } }));
    // The holder reaches itself through its array, and the check must still end, with true.
    Holder cycle = new Holder(new Object[1]);
    ((Object[]) cycle.value)[0] = cycle;
    assertTrue(check(own, cycle));
  }

  @Test
  public void classUnknownToTheLoaderIsNotCovered() {
    // With no URLs and a null parent, only bootstrap classes resolve, so Holder fails while String
    // passes.
    ClassLoader platformOnly = new URLClassLoader(new URL[0], null);
    assertFalse(check(platformOnly, new Holder(null)));
    assertTrue(check(platformOnly, "text"));
  }

  @Test
  public void fieldOrElementOfAnotherClassIsNotCovered() {
    ClassLoader ownInner = new OwnInner();
    assertTrue(check(ownInner, new Holder(null)));
    // Holder resolves to the same class, but this loader's Inner differs from the Inner in the
    // field or element.
    assertFalse(check(ownInner, new Holder(new Inner())));
    assertFalse(check(ownInner, new Object[] { new Inner() }));
    // With the last argument false, the same holder counts as covered.
    assertTrue(InstanceChecker.check(0, ownInner, new HashSet<>(), new Holder(new Inner()), Holder.class, false));
  }
}
