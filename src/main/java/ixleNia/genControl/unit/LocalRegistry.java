package ixleNia.genControl.unit;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.roblet.Unit;

/**
 * Binds names in the RMI registry of the server (RMI mode only).
 */
public interface LocalRegistry extends Unit
{
  public void bindLocalRegistry (String rstrName, Remote rRemote)
    throws RemoteException, AlreadyBoundException, AccessException;

  public void unbindLocalRegistry (String rstrName)
    throws RemoteException, NotBoundException, AccessException;
}
