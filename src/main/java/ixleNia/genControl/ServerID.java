package ixleNia.genControl;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Where this server runs: the local host and the port of the setting
 * ixleNia.genControl.server.port (default 2001).
 */
public class ServerID  {

  public final InetAddress m_InetAddress;
  public final int m_iServerPort;
  public final String m_strHostAddress;
  public final String m_strServerName;

  ServerID() throws UnknownHostException  {
    m_InetAddress=InetAddress.getLocalHost();
    m_iServerPort=Integer.getInteger("ixleNia.genControl.server.port",2001).intValue();
    m_strHostAddress=m_InetAddress.getHostAddress();
    m_strServerName=m_InetAddress.getHostName()+":"+m_iServerPort;
  }

}
