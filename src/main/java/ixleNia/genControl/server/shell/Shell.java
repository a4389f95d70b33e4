/*
 * Runs the server shell thread. It looks up the LocalRegistry and JiniPublisher units and creates
 * the SlotsEngine. It then either binds the engine in the local registry (RMI mode) or opens a
 * ProtocolGroup that listens on the server port. Next it publishes the engine through Jini and
 * blocks. Any exception on this path is logged and ends the process with exit code -1. getRoblet
 * reads m_rSlotsEngine, which stays null until work has created it.
 */
package ixleNia.genControl.server.shell;

import ixleNia.genControl.Logger;
import ixleNia.genControl.ModuleCollection;
import ixleNia.genControl.ServerID;
import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.modules.Use;
import ixleNia.genControl.server.slots.SlotsEngine;
import ixleNia.genControl.server.slots.SlotsException;
import ixleNia.genControl.unit.JiniPublisher;
import ixleNia.genControl.unit.LocalRegistry;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;

import org.roblet.Roblet;

class Shell extends Thread
{

  Shell (ThreadGroup a_rThreadGroup, Logger a_rLogger, Use a_rUse,
  	     ModuleCollection a_rModuleCollection, boolean a_bServerRMI,
  	     ServerID a_rServerID, ID a_rID)
  {
    super (a_rThreadGroup, "Shell");

    setPriority (Thread.NORM_PRIORITY + 1);

    mf_rLogger = a_rLogger;
    mf_rUse = a_rUse;
    mf_rModuleCollection = a_rModuleCollection;
    mf_bServerRMI = a_bServerRMI;
    mf_rServerID = a_rServerID;
    mf_rID = a_rID;
  }


  public void run ()
  {
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "START"); }
    try { work (); }
    catch (Exception exc) {
      mf_rLogger.shell (this, exc);
      // Without its shell the server cannot serve: it ends as the main thread does on an exception.
      exc.printStackTrace ();
      System.exit (-1);
    }
    finally {
      if (mf_rLogger.shell) { mf_rLogger.shell (this, "END"); }
    }
  }


  private void work () throws SlotsException, AlreadyBoundException, NotBoundException, Exception
  {
  	LocalRegistry localRegistry = (LocalRegistry) mf_rModuleCollection.getUnit (LocalRegistry.class);
  	// LocalRegistry is required only in RMI mode, because socket mode never uses it.
  	if ((localRegistry == null) && mf_bServerRMI) { throw new SlotsException ("Unit LocalRegistry not found"); }

  	JiniPublisher jiniPublisher = (JiniPublisher) mf_rModuleCollection.getUnit (JiniPublisher.class);
  	if (jiniPublisher == null) { throw new SlotsException ("Unit JiniPublisher not found"); }

    // create slots engine
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Create slots engine"); }
    // The engine gets this shell's thread group, the group passed in at construction.
    m_rSlotsEngine = new SlotsEngine (mf_rLogger, mf_rUse, this.getThreadGroup(), mf_rModuleCollection);

    if (mf_bServerRMI) {
      localRegistry.bindLocalRegistry ("ixleNia.genControl.client.server.Slots", m_rSlotsEngine);
    }
    else {
      // protocol group and listener thread
      if (mf_rLogger.shell) { mf_rLogger.shell (this, "Create protocol group"); }
      // The ProtocolGroup constructor opens the server socket and starts its listener, so no
      // reference needs keeping. A port of 0 throws IllegalArgumentException, which run handles
      // like any other failure.
      new ProtocolGroup (this.getThreadGroup(), mf_rLogger, mf_rServerID.m_iServerPort, m_rSlotsEngine, mf_rID);
    }

    // publish to jini
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Publish engine to Jini"); }
    jiniPublisher.publish (m_rSlotsEngine);

    // implicitly wait forever
    waitForever ();
  }


  private void waitForever () throws SlotsException
  {
    // remain alive and active
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "WAIT forever ..."); }
    // wait needs this object's monitor. Whatever ends the wait, an interrupt included, leads to
    // the SlotsException, which run turns into System.exit (-1).
    synchronized (this) {
      try { wait (); } catch (InterruptedException exc) { exc.printStackTrace (); }
      throw new SlotsException ("Infinite wait has been broken");
    }
  }


  /**
   * Needs work to have created the engine first, because the engine is only assigned there.
   */
  Roblet getRoblet (Use use) { return m_rSlotsEngine.getRoblet (use); }


  private final Logger           mf_rLogger;
  private final Use              mf_rUse;
  private final ModuleCollection mf_rModuleCollection;
  private final boolean          mf_bServerRMI;
  private final ServerID         mf_rServerID;
  private final ID               mf_rID;
  SlotsEngine m_rSlotsEngine;

}
