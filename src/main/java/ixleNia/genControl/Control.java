package ixleNia.genControl;

/**
 * What the Shutdown thread may ask of the server.
 */
public interface Control  {

  public void shutdown();

}
