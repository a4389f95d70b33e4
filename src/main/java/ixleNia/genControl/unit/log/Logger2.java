package ixleNia.genControl.unit.log;

import java.io.Serializable;

import org.roblet.Unit;

/**
 * Lets a roblet write into the server log.
 */
public interface Logger2 extends Unit
{
  public void log (Serializable robSerializable);
}
