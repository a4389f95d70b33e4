/*
 * Pairs the ObjectInfo of the roblet that logged a line with its message.
 */
package ixleNia.genControl.unit.log;

import java.io.Serializable;

/**
 * A line that a roblet logged through Logger2.
 */
public class RobletWrapper
  implements Serializable
{
  public final ObjectInfo objectinfo;
  public final Serializable message;

  public RobletWrapper (ObjectInfo rObjectInfo, Serializable rMessage)
  {
    objectinfo = rObjectInfo;
    message = rMessage;
  }

  public String toString ()
  {
    // Only the message is printed, and a null message shows as nothing rather than null.
    return "roblet: " + (message != null ? message : "");
  }
}
