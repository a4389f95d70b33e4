package ixleNia.genControl.unit;

import org.roblet.Unit;

/**
 * The version of the server.
 */
public interface Version extends Unit
{
  public int getMajor ();

  public int getMinor ();

  public int getPatch ();
}
