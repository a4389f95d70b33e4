/*
 * Runs one daemon thread per lookup service registrar, started by the constructor itself. The
 * thread registers the service item and, if a template is given, three event notifications for
 * entering, changing and leaving a match; it then keeps all resulting leases alive in a
 * wait-and-renew loop. _Registrator stops it by interrupting that wait, which cancels the leases.
 * If the thread ends on its own, its finally block drops it from the RegistratorMap, shuts the
 * event engine down and makes the LookupDiscovery discard the registrar. m_bFinished and m_bClean
 * decide which side does that cleanup.
 */
package ixleNia.genControl.client.util.jini;

import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.EventRegistration;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscovery;

  class Registrator
    extends Thread
    implements FinderDispatcher
{
  /**
   * Thread group and priority are kept only to pass them on to Finder threads started by
   * spanFinder.
   */
  private final ThreadGroup mf_rThreadGroup;
  private final int         mf_iPriority;
  private final Log         mf_rLog;

  private final RegistratorMap mf_rRegistratorMap;

  private final ServiceItem     mf_rServiceItem;
  private final ServiceTemplate mf_rServiceTemplate;
  private final ServiceRegistrar mf_rServiceRegistrar;

  private final OccupantManager       mf_rOccupantManager;
  private final RegistratorDispatcher mf_rRegistratorDispatcher;
  private final LookupDiscovery       mf_rLookupDiscovery;

  private final RemoteEventListenerEngine mf_rRemoteEventListenerEngine;

  /**
   * Shared by all instances; each constructor call increments it, to number the thread name.
   */
  private static int ms_iCounter = 0;

  /**
   * Set by _Registrator before it joins, so that run's finally skips map removal and discard for a
   * shutdown it did not cause.
   */
  private boolean m_bFinished = false;
  /**
   * Set once run's finally has shut the event engine down, so that _Registrator does not shut it
   * down a second time.
   */
  private boolean m_bClean = false;

  /**
   * 1000 * 60 * 2 = 120000 ms, the lease length asked for on every registration and renewal.
   */
  private static final int mfs_iLeaseMilliseconds = 1000 * 60 * 2;

  Registrator (ThreadGroup rThreadGroup,
               int iPriority,
               Log rLog,
               RegistratorMap rRegistratorMap,
               ServiceItem rServiceItem,
               ServiceTemplate rServiceTemplate,
               ServiceRegistrar rServiceRegistrar,
               OccupantManager rOccupantManager,
               RegistratorDispatcher rRegistratorDispatcher,
               LookupDiscovery rLookupDiscovery,
               DeletionListener rDeletionListener)
      throws RemoteException
  {
    super (rThreadGroup,
           "Jini registrator (" + ++ms_iCounter + ") " + rServiceRegistrar.getServiceID ());

    setPriority (iPriority);
    setDaemon (true);

    mf_rThreadGroup = rThreadGroup;
    mf_iPriority = iPriority;
    mf_rLog = rLog;
    mf_rRegistratorMap = rRegistratorMap;
    mf_rServiceItem = rServiceItem;
    mf_rServiceTemplate = rServiceTemplate;
    mf_rServiceRegistrar = rServiceRegistrar;
    mf_rOccupantManager = rOccupantManager;
    mf_rRegistratorDispatcher = rRegistratorDispatcher;
    mf_rLookupDiscovery = rLookupDiscovery;

    // The event engine exists only with a template; every later use of it is guarded by the same
    // null check.
    if (mf_rServiceTemplate != null)
      mf_rRemoteEventListenerEngine = new RemoteEventListenerEngine (mf_rLog, this, mf_rServiceRegistrar.getServiceID (), rDeletionListener);
    else
      mf_rRemoteEventListenerEngine = null;
    
    // The registrator enters the map before its thread starts, so run's finally can remove it
    // again.
    mf_rRegistratorMap. put (mf_rServiceRegistrar, this);

    start ();
  }

  void _Registrator ()
  {
    // The interrupt ends the wait in runRenewal with InterruptedException, which makes runLeasing
    // cancel the leases before the thread ends.
    interrupt ();
    out ("finish");
    m_bFinished = true;
    // Joining makes sure the thread has finished, and its leases are cancelled, before the event
    // engine is shut down.
    try { join (); }
    catch (InterruptedException rExc)
    { rExc.printStackTrace (); }

    if (!m_bClean)
      if (mf_rServiceTemplate != null)
        mf_rRemoteEventListenerEngine._RemoteEventListenerEngine ();
  }

  public void spanFinder ()
  {
    new Finder (mf_rThreadGroup, mf_iPriority, mf_rLog, mf_rServiceRegistrar, mf_rServiceTemplate, mf_rOccupantManager, this).start ();
  }

  public void run ()
  {
    out ("begin");

    try
    {
      // Aktuelle Information über den Locator des Lookup-Services holen
      LookupLocator rLookupLocator;
      // If the locator cannot be fetched, run returns at once; registration never happens, and the
      // finally block still cleans up.
      try
      { rLookupLocator = mf_rServiceRegistrar.getLocator (); }
      catch (RemoteException rExc)
      { out ("Error getting Lookup locator: " + rExc); return; }
      out (rLookupLocator);

      runInner ();
    }
    catch (ThreadDeath zEx)
    { mf_rLog.out (zEx); }
    finally
    {
      // When the thread ends without _Registrator, for example after a failed registration or
      // renewal, the entry is released here.
      if (! m_bFinished)
      {
        // Eintrag freigeben
        mf_rRegistratorMap. remove (mf_rServiceRegistrar, this);
        if (mf_rServiceTemplate != null)
          mf_rRemoteEventListenerEngine._RemoteEventListenerEngine ();
        m_bClean = true;
        mf_rLookupDiscovery.discard (mf_rServiceRegistrar);
      }
    }
    out ("ended");
  }

  private void runInner ()
  {
    // Service registrieren
    ServiceRegistration rServiceRegistration = null;
    EventRegistration rRegistration_New = null;
    EventRegistration rRegistration_Changed = null;
    EventRegistration rRegistration_Deleted = null;

    out ("Registering Services - begin");
    try
    {
      // Without a service item only the event notifications are set up, and rServiceRegistration
      // stays null.
      if (mf_rServiceItem != null)
      {
        rServiceRegistration = mf_rServiceRegistrar. register (mf_rServiceItem, mfs_iLeaseMilliseconds);
        ServiceID rServiceID = rServiceRegistration. getServiceID ();
        out (rServiceID);

        // Die ID übergeben... und danach gleich prüfen
        if (!mf_rRegistratorDispatcher.setServiceID (rServiceID))
        {
          // Diese Registrierung freigeben...
          out ("The service ID is not usable.");
          try
          { rServiceRegistration.getLease ().cancel (); }
          catch (UnknownLeaseException rExc)
          { out (rExc); }
          catch (RemoteException rExc)
          { out (rExc); }

          // und einen neuen aufsetzen...
          out ("Starting new registrator.");
          mf_rRegistratorDispatcher.spanRegistrator (mf_rServiceRegistrar);
          return;
        }
      }

      if (mf_rServiceTemplate != null)
      {
        // The three notify calls differ only in transition and handback, so the engine can tell
        // new, changed and deleted matches apart.
        rRegistration_New =
            mf_rServiceRegistrar. notify (
              mf_rServiceTemplate,
              ServiceRegistrar.TRANSITION_NOMATCH_MATCH,
              mf_rRemoteEventListenerEngine,
              RemoteEventListenerEngine.NEW,
              mfs_iLeaseMilliseconds);
        rRegistration_Changed =
            mf_rServiceRegistrar. notify (
              mf_rServiceTemplate,
              ServiceRegistrar.TRANSITION_MATCH_MATCH,
              mf_rRemoteEventListenerEngine,
              RemoteEventListenerEngine.CHANGED,
              mfs_iLeaseMilliseconds);
        rRegistration_Deleted =
            mf_rServiceRegistrar. notify (
              mf_rServiceTemplate,
              ServiceRegistrar.TRANSITION_MATCH_NOMATCH,
              mf_rRemoteEventListenerEngine,
              RemoteEventListenerEngine.DELETED,
              mfs_iLeaseMilliseconds);
      }
    }
    catch (RemoteException rExc)
    { out ("Error registering: " + rExc); return; }
    out ("Registering Services - end");

    // The Finder starts only after all registrations succeed, and it gets this instance as its
    // dispatcher.
    if (mf_rServiceTemplate != null)
      spanFinder ();

    runLeasing (rServiceRegistration, rRegistration_New, rRegistration_Changed, rRegistration_Deleted);
  }

  private void runLeasing (ServiceRegistration rServiceRegistration,
                           EventRegistration rRegistration_New,
                           EventRegistration rRegistration_Changed,
                           EventRegistration rRegistration_Deleted)
  {
    Lease rLeaseService = null;
    Lease rLeaseNew = null;
    Lease rLeaseChanged = null;
    Lease rLeaseDeleted = null;

    // Leases abholen
    if (rServiceRegistration != null)
    {
      rLeaseService = rServiceRegistration. getLease ();
      out ("Lease " + rLeaseService + " received");
    }
    if (rRegistration_New != null)
    {
      rLeaseNew = rRegistration_New. getLease ();
      out ("Lease " + rLeaseNew + " received");
    }
    if (rRegistration_Changed != null)
    {
      rLeaseChanged = rRegistration_Changed. getLease ();
      out ("Lease " + rLeaseChanged + " received");
    }
    if (rRegistration_Deleted != null)
    {
      rLeaseDeleted = rRegistration_Deleted. getLease ();
      out ("Lease " + rLeaseDeleted + " received");
    }

    // Only an interrupt leads to cancellation; when a renewal fails, runRenewal returns normally
    // and the leases are left to run out.
    try
    { runRenewal (rLeaseService, rLeaseNew, rLeaseChanged, rLeaseDeleted); }
    catch (InterruptedException zExc)
    {
      out ("Interruption: Cancel leases");
      if (rLeaseService != null)
        cancel (rLeaseService);
      if (rLeaseNew != null)
        cancel (rLeaseNew);
      if (rLeaseChanged != null)
        cancel (rLeaseChanged);
      if (rLeaseDeleted != null)
        cancel (rLeaseDeleted);
      out ("Interruption: Leases cancelled");
    }
  }

  private void runRenewal (Lease rLeaseService,
                           Lease rLeaseNew,
                           Lease rLeaseChanged,
                           Lease rLeaseDeleted)
      throws InterruptedException
  {
    long lServiceExpiration;
    long lNewExpiration;
    long lChangedExpiration;
    long lDeletedExpiration;

    while (true)
    {
      // Leases erneuern
      if (rLeaseService != null)
      {
        // The remaining time in ms is the expiration time minus now; a missing lease counts as a
        // full 120000 ms.
        lServiceExpiration = rLeaseService. getExpiration () - System.currentTimeMillis ();
        out ("Lease " + rLeaseService + " expires in " + lServiceExpiration + " milliseconds");
      }
      else
        lServiceExpiration = mfs_iLeaseMilliseconds;

      if (rLeaseNew != null)
      {
        lNewExpiration = rLeaseNew. getExpiration () - System.currentTimeMillis ();
        out ("Lease " + rLeaseNew + " expires in " + lNewExpiration + " milliseconds");
      }
      else
        lNewExpiration = mfs_iLeaseMilliseconds;

      if (rLeaseChanged != null)
      {
        lChangedExpiration = rLeaseChanged. getExpiration () - System.currentTimeMillis ();
        out ("Lease " + rLeaseChanged + " expires in " + lChangedExpiration + " milliseconds");
      }
      else
        lChangedExpiration = mfs_iLeaseMilliseconds;

      if (rLeaseDeleted != null)
      {
        lDeletedExpiration = rLeaseDeleted. getExpiration () - System.currentTimeMillis ();
        out ("Lease " + rLeaseDeleted + " expires in " + lDeletedExpiration + " milliseconds");
      }
      else
        lDeletedExpiration = mfs_iLeaseMilliseconds;

      // The wait is two thirds of the shortest remaining time, so every lease is renewed well
      // before it expires. Example: service lease 120000 ms left gives 80000; new-event lease
      // 90000 ms left gives 60000; the wait is 60000 ms.
      int iSleepMilliseconds = (int) (2 * lServiceExpiration / 3);
      int itest_New = (int) (2 * lNewExpiration / 3);
      if (itest_New < iSleepMilliseconds)
        iSleepMilliseconds = itest_New;
      int itest_Changed = (int) (2 * lChangedExpiration / 3);
      if (itest_Changed < iSleepMilliseconds)
        iSleepMilliseconds = itest_Changed;
      int itest_Deleted = (int) (2 * lDeletedExpiration / 3);
      if (itest_Deleted < iSleepMilliseconds)
        iSleepMilliseconds = itest_Deleted;

      out ("Leases will be renewed in " + iSleepMilliseconds + " milliseconds");
      // Object.wait needs the monitor of this, hence the synchronized block.
      synchronized (this)
      {
        out ("wait " + iSleepMilliseconds);
        this. wait (iSleepMilliseconds);
      }

      // The first failed renewal ends the loop, and any leases after it in this order are not
      // renewed.
      if (rLeaseService != null)
        if (!renew (rLeaseService))
          break;
      if (rLeaseNew != null)
        if (!renew (rLeaseNew))
          break;
      if (rLeaseChanged != null)
        if (!renew (rLeaseChanged))
          break;
      if (rLeaseDeleted != null)
        if (!renew (rLeaseDeleted))
          break;
    }
  }

  /**
   * Renews for another 120000 ms; an unknown (expired) lease, a remote error or a denial is logged
   * and yields false.
   */
  private boolean renew (Lease rLease)
  {
    try
    {
      rLease. renew (mfs_iLeaseMilliseconds);
      out ("Lease " + rLease + " renewed");
      return true;
    }
    catch (UnknownLeaseException rExc)
    { out ("Lease " + rLease + " expired"); }
    catch (RemoteException rExc)
    { out (rExc); }
    catch (LeaseDeniedException rExc)
    { out (rExc); }

    return false;
  }

  private void cancel (Lease rLease)
  {
    try
    {
      rLease. cancel ();
      out ("Lease " + rLease + " cancelled");
    }
    catch (RemoteException rExc)
    { out (rExc); }
    catch (UnknownLeaseException rExc)
    { out (rExc); }
  }

  private void out (Object rData)
  { mf_rLog. out (rData); }
}
