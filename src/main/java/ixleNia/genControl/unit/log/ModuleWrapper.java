/*
 * Holds what a module logged (its part, a name, the logging object and the message), all
 * serializable.
 */
package ixleNia.genControl.unit.log;

import java.io.Serializable;

/**
 * A line that a module logged.
 */
public class ModuleWrapper
  implements Serializable
{
  public final String part;
  public final Serializable name;
  public final ObjectInfo objectinfo;
  public final Serializable message;

  public ModuleWrapper (String strPart, Serializable rName, ObjectInfo rObjectInfo, Serializable rMessage)
  {
    part = strPart;
    name = rName;
    objectinfo = rObjectInfo;
    message = rMessage;
  }

  public String toString ()
  {
    // The name field is left out of the text, and a null message prints as nothing rather than the
    // word null.
    return "module: " + part + " - " + objectinfo + " - " + (message != null ? message : "");
  }
}
