/*
 * Serializable name of a server by address and port, printed as host name and port.
 */
package ixleNia.genControl.client.server;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Names a server: its host and port.
 */
public class ID
  implements Serializable
{
  private final InetAddress mf_rInetAddress;
  private final int mf_iPort;

  public ID (InetAddress rInetAddress, int iPort)
  {
    mf_rInetAddress = rInetAddress;
    mf_iPort = iPort;
  }

  public String toString ()
  {
    // getHostName may do a reverse lookup, so toString can block.
    return mf_rInetAddress.getHostName () + ":" + mf_iPort;
  }
}
