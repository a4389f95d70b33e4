package ixleNia.genControl.client.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.roblet.Roblet;

/**
 * The slots of a server, as its clients reach them.
 */
public interface Slots
  extends Remote
{
  public int getSlot () throws RemoteException;

  public Object run (int iSlot, Roblet rRoblet)
    throws RemoteException, ExecutionException, OwnerException;
}
