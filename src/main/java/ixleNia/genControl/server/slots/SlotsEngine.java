/*
 * Exposes the slot service over RMI by implementing Slots as a RemoteServer. The constructor looks
 * up the RemoteExport unit, builds the SlotList and exports this object last, so a remote call can
 * only arrive once the list exists. A missing RemoteExport unit makes construction fail with
 * SlotsException before anything is exported. Each remote method passes straight to the SlotList,
 * and _SlotsEngine undoes the export.
 */
package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;
import ixleNia.genControl.ModuleCollection;
import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.client.server.OwnerException;
import ixleNia.genControl.client.server.Slots;
import ixleNia.genControl.modules.Use;
import ixleNia.genControl.unit.RemoteExport;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;

import org.roblet.Roblet;

public class SlotsEngine extends RemoteServer
  implements Slots
  {
    private final Logger mf_rLogger;
    private final ModuleCollection mf_rModuleCollection;
    private final RemoteExport m_rRemoteExport;
    private final SlotList mf_rSlotList;

    public SlotsEngine(Logger a_rLogger, Use a_rUse,
      ThreadGroup a_rThreadGroup, 
      ModuleCollection a_rModuleCollection) 
      throws RemoteException, SlotsException
      {
        mf_rLogger = a_rLogger;
        mf_rModuleCollection = a_rModuleCollection;

        // A missing unit gives null, which is turned into a SlotsException below.
        m_rRemoteExport = (RemoteExport) mf_rModuleCollection.getUnit(RemoteExport.class);
        if (m_rRemoteExport == null)
          throw new SlotsException("Unit RemoteExport not found");

        mf_rSlotList = new SlotList(
          mf_rLogger, a_rThreadGroup, a_rUse, mf_rModuleCollection);

        // Export must stay last; earlier, a remote call could reach a SlotList that has not been
        // assigned yet.
        m_rRemoteExport.exportRemote(this);
      }

    void _SlotsEngine()
      {
        try
          {
            m_rRemoteExport.unexportRemote(this);
          }
        catch (NoSuchObjectException e)
          {
            // For example, if the object was already unexported, the exception is printed and
            // teardown goes on.
            e.printStackTrace();
          }
      }


    // implementation of Slots

    public int getSlot()
      {
        return mf_rSlotList.getSlot();
      }

    public Object run(int a_iID, Roblet a_rRoblet) 
      throws ExecutionException, OwnerException
      {
        // Without streams, both are passed as null to the SlotList.
        return run(a_iID, a_rRoblet, null, null);
      }

    public Object run(int a_iID, Roblet a_rRoblet, 
      InputStream a_rIn, OutputStream a_rOut) 
      throws ExecutionException, OwnerException
      {
        if (mf_rLogger.slots) mf_rLogger.slots(this, "run - begin slot " +
          a_iID + " roblet " + a_rRoblet);
        try
          {
            return mf_rSlotList.run(a_iID, a_rRoblet, a_rIn, a_rOut);
          }
        finally
          {
            // Runs on a normal return and on an exception, so every begin entry has a matching end
            // entry.
            if (mf_rLogger.slots) mf_rLogger.slots(this, "run - finally slot " +
              a_iID + " roblet " + a_rRoblet);
          }
      }

    public Roblet getRoblet(Use a_rUse)
      {
        // Gives null when no listed group's robot holds this exact Use.
        return mf_rSlotList.getRoblet(a_rUse);
      }
  }
