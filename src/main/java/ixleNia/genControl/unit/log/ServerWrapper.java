package ixleNia.genControl.unit.log;

import java.io.Serializable;

/**
 * A line that the server logged under one of its log switches.
 */
public class ServerWrapper
  implements Serializable
{
  public final Serializable part;
  public final ObjectInfo objectinfo;
  public final Serializable message;

  public ServerWrapper (Serializable rPart, ObjectInfo rObjectInfo, Serializable rMessage)
  {
    part = rPart;
    objectinfo = rObjectInfo;
    message = rMessage;
  }

  public String toString ()
  {
    return "server: " + part + " - " + objectinfo + " - " + (message != null ? message : "");
  }
}
