/*
 * Creates an RMI registry on the given port in a thread of its own, and stores either the created
 * registry or the RemoteException for the thread that joins it.
 */
package ixleNia.genControl.rmi;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

class CreateRMIThread extends Thread
{

  CreateRMIThread (RMI a_rOuter, int a_iPort)
  {
    super ("Create RMI");
    outer = a_rOuter;
    this.setPriority (NORM_PRIORITY);
    mf_iPort = a_iPort;
  }


  public void run ()
  {
    try {
      m_rRegistry = LocateRegistry.createRegistry (mf_iPort);
    }
    catch (RemoteException rexc) { m_rRemoteException = rexc; }
  }


  private final RMI outer;
  private final int mf_iPort;
  Registry          m_rRegistry;
  RemoteException   m_rRemoteException;

}
