package ixleNia.genControl.unit.log;

import java.io.Serializable;

/**
 * The object that logged a line: its class name and identity hash code (0 for a class).
 */
public class ObjectInfo
  implements Serializable
{
  public final String type;
  public final int identity;

  public ObjectInfo (String strType, int iIdentity)
  {
    type = strType;
    identity = iIdentity;
  }

  /**
   * The simple class name, as LogConverter shows it.
   */
  public String toString ()
  {
    return type.substring (type.lastIndexOf (".") + 1);
  }
}
