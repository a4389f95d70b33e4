package ixleNia.genControl.unit;

import java.io.IOException;
import java.rmi.Remote;

import org.roblet.Unit;

/**
 * Publishes an exported remote object to the Jini lookup services.
 */
public interface JiniPublisher extends Unit
{
  public void publish (Remote rRemote) throws IOException;
}
