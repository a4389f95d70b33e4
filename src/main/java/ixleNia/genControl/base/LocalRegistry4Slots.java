/*
 * Wraps another LocalRegistry and remembers every name bound through it, so that reset can unbind
 * them all in one sweep. The public bind and unbind calls bracket the work between raise and lower
 * on the Use, with lower in finally so it runs even when the wrapped registry throws. They then
 * hand off to the inner BindList, which forwards to the wrapped registry and keeps the recorded
 * names. All list access goes through synchronized BindList methods, so bind, unbind and reset
 * never interleave.
 */
package ixleNia.genControl.base;

import ixleNia.genControl.Logger;
import ixleNia.genControl.modules.Use;
import ixleNia.genControl.unit.LocalRegistry;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

  class LocalRegistry4Slots
    implements LocalRegistry
{
  private final Logger mf_rLogger;
  private final LocalRegistry m_rLocalRegistry;
  private final Use m_rUse;

  private final BindList m_rBindList;

  LocalRegistry4Slots (Logger rLogger, LocalRegistry rLocalRegistry, Use rUse)
  {
    mf_rLogger = rLogger;
    m_rLocalRegistry = rLocalRegistry;
    m_rUse = rUse;

    m_rBindList = new BindList (this);
  }

  /**
   * Unlike the public bind and unbind, reset is not bracketed by raise and lower on the Use.
   */
  void reset ()
  {
    m_rBindList.reset ();
  }

  public void bindLocalRegistry (String rstrName, Remote rRemote)
    throws RemoteException, AlreadyBoundException, AccessException
  {
    m_rUse.raise ();
    try
    {
      m_rBindList.bind (rstrName, rRemote);
    }
    finally
    {
      m_rUse.lower ();
    }
  }

  public void unbindLocalRegistry (String rstrName)
    throws RemoteException, NotBoundException, AccessException
  {
    m_rUse.raise ();
    try
    {
      m_rBindList.unbind (rstrName);
    }
    finally
    {
      m_rUse.lower ();
    }
  }

  private static class BindList
    extends ArrayList
  {
    private final LocalRegistry4Slots mf_rLocalRegistry4Slots;

    private BindList (LocalRegistry4Slots rLocalRegistry4Slots )
    {
      mf_rLocalRegistry4Slots = rLocalRegistry4Slots;
    }

    synchronized void bind (String rstrName, Remote rRemote)
      throws RemoteException, AlreadyBoundException, AccessException
    {
      // Logging is guarded by the base flag, so the message string is only built when that logging
      // is on.
      if (mf_rLocalRegistry4Slots.mf_rLogger.base)
        mf_rLocalRegistry4Slots.mf_rLogger.base (this, "bind '" + rstrName + "' to " + rRemote);

      // The name is recorded only after the wrapped registry has accepted it, so a bind that
      // throws leaves the list unchanged.
      mf_rLocalRegistry4Slots.m_rLocalRegistry.bindLocalRegistry (rstrName, rRemote);
      add (rstrName);
    }

    synchronized void unbind (String rstrName)
      throws RemoteException, NotBoundException, AccessException
    {
      if (mf_rLocalRegistry4Slots.mf_rLogger.base)
        mf_rLocalRegistry4Slots.mf_rLogger.base (this, "unbind '" + rstrName + "'");

      // If the wrapped unbind throws, remove is skipped and the name stays listed, so a later
      // reset tries to unbind it again.
      mf_rLocalRegistry4Slots.m_rLocalRegistry.unbindLocalRegistry (rstrName);
      remove (rstrName);
    }

    synchronized void reset ()
    {
      if (mf_rLocalRegistry4Slots.mf_rLogger.base)
        mf_rLocalRegistry4Slots.mf_rLogger.base (this, "resetting");

      // Each failure is logged and swallowed so one bad name does not stop the rest; clear then
      // empties the list whatever the outcome.
      for (String rstrName : (Iterable<String>) this)
      {
        try
        {
          if (mf_rLocalRegistry4Slots.mf_rLogger.base)
            mf_rLocalRegistry4Slots.mf_rLogger.base (this, "reset-unbind '" + rstrName + "'");

          mf_rLocalRegistry4Slots.m_rLocalRegistry.unbindLocalRegistry (rstrName);
        }
        catch (Exception rExc)
        {
          if (mf_rLocalRegistry4Slots.mf_rLogger.base)
            mf_rLocalRegistry4Slots.mf_rLogger.base (this, "Error unbinding '" + rstrName + "': " + rExc);
        }
      }
      clear ();
    }
  }
}
