package ixleNia.genControl.unit.log.future;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;

/**
 * Tells whether a class loader covers an object: its class, and with bFields the values of its
 * fields and the elements of arrays, each object once, must be the very classes that the loader
 * resolves for their names.
 */
public class InstanceChecker
{
  public static boolean check (int iDepth, ClassLoader rClassLoader, Set<Object> rSet_Checked,
                               Object rObject, Class rClass, boolean bFields)
  {
    if (rClass.isPrimitive ())
      return true;
    for (Class rClass_Super = rClass; rClass_Super != null; rClass_Super = rClass_Super.getSuperclass ())
      if (!resolves (rClassLoader, rClass_Super))
        return false;
    if (rObject == null || !bFields || !rSet_Checked.add (rObject))
      return true;

    if (rClass.isArray ())
    {
      if (!rClass.getComponentType ().isPrimitive ())
        for (int i = 0; i < Array.getLength (rObject); i++)
          if (!checkValue (iDepth, rClassLoader, rSet_Checked, Array.get (rObject, i)))
            return false;
      return true;
    }

    for (Class rClass_Super = rClass; rClass_Super != null; rClass_Super = rClass_Super.getSuperclass ())
      for (Field rField : rClass_Super.getDeclaredFields ())
      {
        // fields the platform does not open (those of its own classes) are passed over
        if (Modifier.isStatic (rField.getModifiers ()) || rField.getType ().isPrimitive ()
            || !rField.trySetAccessible ())
          continue;
        try
        {
          if (!checkValue (iDepth, rClassLoader, rSet_Checked, rField.get (rObject)))
            return false;
        }
        catch (IllegalAccessException rIllegalAccessException)
        {
          return false;
        }
      }
    return true;
  }

  private static boolean checkValue (int iDepth, ClassLoader rClassLoader, Set<Object> rSet_Checked,
                                     Object rValue)
  {
    return rValue == null
      || check (iDepth + 1, rClassLoader, rSet_Checked, rValue, rValue.getClass (), true);
  }

  private static boolean resolves (ClassLoader rClassLoader, Class rClass)
  {
    try
    {
      return Class.forName (rClass.getName (), false, rClassLoader) == rClass;
    }
    catch (ClassNotFoundException rClassNotFoundException)
    {
      return false;
    }
  }
}
