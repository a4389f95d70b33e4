/*
 * Sets up RMI serving: it builds a Security object and an HttpD server, sets
 * java.rmi.server.codebase to that server's address, and, only when progLocal is true, starts a
 * registry on the server port through CreateRMIThread. bind and unbind go straight to that
 * registry, so they need progLocal to have been true. _RMI shuts down the HttpD and then the
 * Security.
 */
package ixleNia.genControl.rmi;

import ixleNia.genControl.Logger;
import ixleNia.genControl.ServerID;

import java.io.IOException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

public class RMI
{

  public RMI (Logger logger, ServerID serverID, boolean progLocal) throws IOException, InterruptedException
  {
    mf_rLogger = logger;
    if (mf_rLogger.main) { mf_rLogger.main (this, "RMI ()"); }
    mf_rSecurity = new Security ();
    mf_rHttpD = new HttpD (mf_rLogger);
    String codebase = "http://"+serverID.m_strHostAddress+":"+mf_rHttpD.getLocalPort()+'/';
    if (mf_rLogger.main) { mf_rLogger.main (this, "RMI server codebase is '"+codebase+"'"); }
    System.setProperty ("java.rmi.server.codebase", codebase);
    mf_rRegistry = progLocal ? runRMIRegistry (serverID.m_iServerPort) : null;
  }


  public void _RMI ()
  {
    if (mf_rLogger.main) { mf_rLogger.main (this, "_RMI ()"); }
    mf_rHttpD._HttpD ();
    mf_rSecurity._Security ();
  }


  private Registry runRMIRegistry (int a_iPort) throws RemoteException, InterruptedException
  {
    CreateRMIThread rmiThread = new CreateRMIThread (this, a_iPort);
    rmiThread.start ();
    // join waits until the registry thread has ended, so both fields are final and visible before
    // they are read here.
    rmiThread.join ();
    if (rmiThread.m_rRemoteException != null) { throw rmiThread.m_rRemoteException; }
    return rmiThread.m_rRegistry;
  }


  public void bind (String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException
  {
    mf_rRegistry.bind (name, obj);
  }


  public void unbind (String name) throws RemoteException, NotBoundException, AccessException
  {
    mf_rRegistry.unbind (name);
  }


  private final Logger   mf_rLogger;
  private final Security mf_rSecurity;
  private final HttpD    mf_rHttpD;
  private final Registry mf_rRegistry;

}
