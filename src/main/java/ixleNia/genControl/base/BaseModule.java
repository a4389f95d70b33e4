/*
 * Supplies the server's own units, chosen by the exact class asked for, and keeps the undo state
 * for two of them: every remote object exported through RemoteExport and every JoinManager made
 * through JiniPublisher is recorded in a list, and done terminates the join managers and then
 * unexports the objects. The constructor finds the root thread group for Threads units and, when
 * an RMI object is given, wraps its bind and unbind as the LocalRegistry. init must run before
 * Logger2 units are handed out, because they are built with the RobletFind that init stores.
 */
package ixleNia.genControl.base;

import ixleNia.genControl.LogConverter;
import ixleNia.genControl.Logger;
import ixleNia.genControl.MainThread;
import ixleNia.genControl.RobletFind;
import ixleNia.genControl.ServerID;
import ixleNia.genControl.base.admin.Threads4All;
import ixleNia.genControl.base.log.Logger2Impl;
import ixleNia.genControl.modules.Module;
import ixleNia.genControl.modules.Registry;
import ixleNia.genControl.modules.Slot;
import ixleNia.genControl.modules.Use;
import ixleNia.genControl.rmi.RMI;
import ixleNia.genControl.unit.JiniPublisher;
import ixleNia.genControl.unit.LocalRegistry;
import ixleNia.genControl.unit.RemoteExport;
import ixleNia.genControl.unit.Version;
import ixleNia.genControl.unit.admin.Threads;
import ixleNia.genControl.unit.log.LogReader;
import ixleNia.genControl.unit.log.Logger2;

import java.io.IOException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;

import org.roblet.Unit;

/**
 * The module that is always added first. It offers the server's own units; LocalRegistry only in
 * RMI mode, to a slot as a LocalRegistry4Slots that forgets its names when the slot ends.
 */
public class BaseModule
  implements Module
{
  private final LogConverter mf_rLogConverter;
  private final Logger mf_rLogger;
  private final ServerID mf_rServerID;
  /**
   * getParent is null only for the root group, so Threads4All is given the whole thread-group
   * tree, not just the main thread's group.
   */
  private final ThreadGroup mf_rThreadGroup_Root;

  private final Version mf_rVersion = new VersionImpl ();
  /**
   * One instance serves all callers, so whatever any slot exports lands in the same list and
   * leaves it only through unexportRemote or done.
   */
  private final RemoteExport mf_rRemoteExport = new RemoteExportImpl ();
  private final JiniPublisher mf_rJiniPublisher = new JiniPublisherImpl ();
  /** null unless in RMI mode */
  private final LocalRegistry mf_rLocalRegistry;
  private final Registry mf_rRegistry;

  /** What was exported and published, to be undone by done */
  private final ArrayList mf_rArrayList_Exported = new ArrayList ();
  /**
   * Both lists are guarded by synchronizing on the list itself, since exports and publishes can
   * come from any slot's thread while done runs.
   */
  private final ArrayList mf_rArrayList_JoinManager = new ArrayList ();

  /**
   * Null until init runs; each Logger2Impl captures the value current when getUnit is called.
   */
  private RobletFind m_rRobletFind;

  public BaseModule (LogConverter rLogConverter, Logger rLogger, final RMI rRMI, ServerID rServerID, MainThread rMainThread)
  {
    mf_rLogConverter = rLogConverter;
    mf_rLogger = rLogger;
    mf_rServerID = rServerID;

    ThreadGroup rThreadGroup = rMainThread.getThreadGroup ();
    while (rThreadGroup.getParent () != null)
      rThreadGroup = rThreadGroup.getParent ();
    mf_rThreadGroup_Root = rThreadGroup;

    // Anonymous LocalRegistry that forwards bind and unbind to the RMI object captured from the
    // final constructor parameter.
    mf_rLocalRegistry = (rRMI == null) ? null : new LocalRegistry ()
      {
        public void bindLocalRegistry (String rstrName, Remote rRemote)
          throws RemoteException, AlreadyBoundException, AccessException
        {
          rRMI.bind (rstrName, rRemote);
        }

        public void unbindLocalRegistry (String rstrName)
          throws RemoteException, NotBoundException, AccessException
        {
          rRMI.unbind (rstrName);
        }
      };
    mf_rRegistry = new RegistryImpl (rLogger);
  }

  public void init (Logger rLogger, RobletFind rRobletFind)
  {
    // The logger passed here is not kept; this module logs through the one from the constructor.
    m_rRobletFind = rRobletFind;
  }

  public Unit getUnit (Class rClass, Use rUse, Slot rSlot)
  {
    if (mf_rLogger.base)
      mf_rLogger.base (this, "getUnit (" + rClass.getName () + ", " + rSlot + ")");

    // Classes are compared by identity, so a subclass or a sub-interface of Version, for example,
    // gets no unit here.
    if (rClass == Version.class)
      return mf_rVersion;
    // A new Threads4All per call, bound to the caller's Use, unlike the shared units above.
    if (rClass == Threads.class)
      return new Threads4All (rUse, mf_rThreadGroup_Root);
    if (rClass == Logger2.class)
      return new Logger2Impl (rUse, mf_rLogger, m_rRobletFind);
    if (rClass == LogReader.class)
      return mf_rLogConverter;
    if (rClass == RemoteExport.class)
      return mf_rRemoteExport;
    if (rClass == JiniPublisher.class)
      return mf_rJiniPublisher;
    // Without RMI this falls through to null and later modules may offer the class. The server
    // (null slot) gets the raw registry; a slot gets a wrapper bound to its Use, which resetUnit
    // resets when the slot ends.
    if (rClass == LocalRegistry.class && mf_rLocalRegistry != null)
      return (rSlot == null) ? mf_rLocalRegistry : new LocalRegistry4Slots (mf_rLogger, mf_rLocalRegistry, rUse);
    return null;
  }

  public void resetUnit (Unit rUnit)
  {
    // Only the per-slot wrappers need resetting; every other unit is ignored.
    if (rUnit instanceof LocalRegistry4Slots)
      ((LocalRegistry4Slots) rUnit).reset ();
  }

  public Registry getRegistry ()
  {
    return mf_rRegistry;
  }

  /**
   * Unpublishes and unexports what this module published and exported.
   */
  public void done ()
  {
    synchronized (mf_rArrayList_JoinManager)
    {
      for (Object rObject : mf_rArrayList_JoinManager)
      {
        final JoinManager rJoinManager = (JoinManager) rObject;
        if (mf_rLogger.jini)
          mf_rLogger.jini (getClass (), "Unpublish");
        // the discovery manager is not the join manager's own, and is no longer handed out after
        final DiscoveryManagement rDiscoveryManagement = rJoinManager.getDiscoveryManager ();
        rJoinManager.terminate ();
        rDiscoveryManagement.terminate ();
      }
      // Cleared so that a second done finds nothing to terminate again.
      mf_rArrayList_JoinManager.clear ();
    }
    synchronized (mf_rArrayList_Exported)
    {
      for (Object rObject : mf_rArrayList_Exported)
      {
        try
        {
          // With force true the object is unexported even while calls to it are in progress; an
          // object that is no longer exported only gets logged.
          UnicastRemoteObject.unexportObject ((Remote) rObject, true);
        }
        catch (NoSuchObjectException rExc)
        {
          if (mf_rLogger.base)
            mf_rLogger.base (this, rExc);
        }
      }
      mf_rArrayList_Exported.clear ();
    }
  }

  private class RemoteExportImpl
    implements RemoteExport
  {
    public void exportRemote (Remote rRemote)
      throws RemoteException
    {
      if (mf_rLogger.base)
        mf_rLogger.base (this, "export " + rRemote.getClass ().getName ());
      // Port 0 lets RMI choose the port; the object is recorded only after the export succeeded,
      // so a failed export leaves nothing for done.
      UnicastRemoteObject.exportObject (rRemote, 0);
      synchronized (mf_rArrayList_Exported)
      {
        mf_rArrayList_Exported.add (rRemote);
      }
    }

    public void unexportRemote (Remote rRemote)
      throws NoSuchObjectException
    {
      if (mf_rLogger.base)
        mf_rLogger.base (this, "unexport " + rRemote.getClass ().getName ());
      // If this throws, the object stays in the list and done tries again, logging the
      // NoSuchObjectException.
      UnicastRemoteObject.unexportObject (rRemote, true);
      synchronized (mf_rArrayList_Exported)
      {
        mf_rArrayList_Exported.remove (rRemote);
      }
    }
  }

  /**
   * Registers the stub of an exported object with every lookup service found in any group and
   * keeps the leases renewed until done.
   */
  private class JiniPublisherImpl
    implements JiniPublisher
  {
    public void publish (Remote rRemote)
      throws IOException
    {
      if (mf_rLogger.jini)
        mf_rLogger.jini (getClass (), "Publish " + rRemote.getClass ().getName () + " of " + mf_rServerID.m_strServerName);
      // toStub throws NoSuchObjectException unless rRemote was exported first, for instance
      // through RemoteExport. The JoinManager gets no attributes, a listener that only logs the
      // assigned ID, discovery of all groups, and null for the lease renewal manager.
      final JoinManager rJoinManager = new JoinManager (RemoteObject.toStub (rRemote), null,
        new ServiceIDListener ()
        {
          public void serviceIDNotify (ServiceID rServiceID)
          {
            if (mf_rLogger.jini)
              mf_rLogger.jini (getClass (), "Published with service ID " + rServiceID);
          }
        },
        new LookupDiscoveryManager (LookupDiscovery.ALL_GROUPS, null, null), null);
      synchronized (mf_rArrayList_JoinManager)
      {
        // Recorded only once the JoinManager was built, so a failed publish leaves nothing for
        // done.
        mf_rArrayList_JoinManager.add (rJoinManager);
      }
    }
  }
}
