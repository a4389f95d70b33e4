/*
 * A unit that makes a Remote object callable over RMI through exportRemote and withdraws it again
 * through unexportRemote.
 */
package ixleNia.genControl.unit;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.roblet.Unit;

/**
 * Exports remote objects on an anonymous port.
 */
public interface RemoteExport extends Unit
{
  public void exportRemote (Remote rRemote) throws RemoteException;

  public void unexportRemote (Remote rRemote) throws NoSuchObjectException;
}
