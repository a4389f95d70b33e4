// Stand-in for the roblet API library (org.roblet), which no registry serves: only what genControl
// calls. Names the roblet API in the server's banner.
package org.roblet;

public class Version
{
  public static String getProductNotice ()
  {
    return "Roblet API stand-in (stubs/org/roblet)";
  }
}
