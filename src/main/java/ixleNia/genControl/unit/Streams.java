package ixleNia.genControl.unit;

import java.io.InputStream;
import java.io.OutputStream;

import org.roblet.Unit;

/**
 * The streams between a roblet in its slot and its client.
 */
public interface Streams extends Unit
{
  public InputStream getInputStream ();

  public OutputStream getOutputStream ();
}
