/*
 * Tracks the slot groups that run roblets, so that each slot id has at most one live group and ids
 * come from a shared counter. run takes the shared lock, stops and drops any group already using
 * the id, then creates, lists and starts a new SlotGroup; a null roblet only clears the slot.
 * getRoblet finds a running roblet by the identity of its modules Use. destroy removes a finished
 * group later, on its own thread. Every read or change of the list synchronizes on the list
 * itself.
 */
package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;
import ixleNia.genControl.ModuleCollection;
import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.client.server.OwnerException;
import ixleNia.genControl.modules.Use;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.roblet.Roblet;

class SlotList extends ArrayList
  {
    final Logger mf_rLogger;
    private final ThreadGroup mf_rThreadGroup;
    private final Use mf_rUse;
    private final ModuleCollection mf_rModuleCollection;
    /**
     * One lock shared by every run call and handed on to each SlotGroup.run.
     */
    private final Lock mf_rLock;

    /**
     * Next id that getSlot returns, starting at 0.
     */
    private int m_iNextSlot;

    SlotList(Logger a_rLogger,
      ThreadGroup a_rThreadGroup,
      Use a_rUse,
      ModuleCollection a_rModuleCollection) 
      {
        m_iNextSlot = 0;
        mf_rLogger = a_rLogger;
        mf_rThreadGroup = a_rThreadGroup;
        mf_rUse = a_rUse;
        mf_rModuleCollection = a_rModuleCollection;
        mf_rLock = new Lock();
      }


    /**
     * Post-increment, so the first call returns 0 and the next returns 1; the int wraps to
     * negative values after Integer.MAX_VALUE calls.
     */
    synchronized int getSlot()
      {
        return m_iNextSlot++;
      }


    Object run(int a_iID, Roblet a_rRoblet,
      InputStream a_rIn, OutputStream a_rOut)
      throws ExecutionException, OwnerException
      {
        mf_rLock.lockAndWaitIfNecessary();

        // Stops the previous occupant of this id first, so a slot never holds two groups.
        halt(a_iID);
        // A null roblet only empties the slot; the lock is released here because no SlotGroup.run
        // will receive it.
        if (a_rRoblet == null)
          {
            mf_rLock.unlockAndNotify();
            return null;
          }

        SlotGroup l_rSlotGroup = new SlotGroup(mf_rLogger, this, 
          mf_rThreadGroup, a_iID, 
          mf_rUse, mf_rModuleCollection, a_rIn, a_rOut);

        // Kept apart from the lock so that halt and getRoblet on other threads see a consistent
        // list.
        synchronized(this)
          {
            add(l_rSlotGroup);
          }
        if (mf_rLogger.slots) mf_rLogger.slots(this, "Added " + l_rSlotGroup);

        // The result and any ExecutionException or OwnerException come straight from the group's
        // run.
        return l_rSlotGroup.run(a_rRoblet, mf_rLock);}

    private void halt(int a_iID)
      {
        synchronized(this)
          {
            for (Iterator i = iterator();i.hasNext(); )
              {
                SlotGroup l_rSlotGroup = (SlotGroup) i.next();
                // Stops at the first match; run's halt-before-add keeps ids unique in the list.
                if (l_rSlotGroup.m_iID == a_iID)
                  {
                    l_rSlotGroup.halt(false);
                    i.remove();
                    if (mf_rLogger.slots) mf_rLogger.slots(this, 
                      "Removed " + l_rSlotGroup);
                    break;
                  }
              }
          }
      }


    Roblet getRoblet(Use a_rUse)
      {
        synchronized(this)
          {
            for (Iterator i = iterator();i.hasNext(); )
              {
                SlotGroup l_rSlotGroup = (SlotGroup) i.next();
                // Compares by identity with the robot's modules Use, so only that exact instance
                // matches.
                if (l_rSlotGroup.mf_rSlotRobot.mf_rUse == a_rUse)
                  {
                    return l_rSlotGroup.m_rRoblet;
                  }
              }
            return null;
          }
      }


    /**
     * Returns at once; the group's teardown and removal happen on a new thread in the shared
     * thread group.
     */
    void destroy(final SlotGroup a_rSlotGroup,
      final Thread a_rThreadToJoinToBeSure)
      {
        Thread l_rDestroyer = new Thread(mf_rThreadGroup, a_rSlotGroup + " destroyer")
          {
            public void run()
              {
                try
                  {
                    // Waits for the given thread to end so the group is not torn down while it
                    // still runs.
                    a_rThreadToJoinToBeSure.join();
                  }
                catch (InterruptedException e)
                  {
                    // An interrupt is only printed, and teardown goes ahead anyway.
                    e.printStackTrace();
                  }
                // ======== Unless the join was interrupted, the run thread has terminated by now.
                a_rSlotGroup._SlotGroup();
                synchronized(SlotList.this)
                  {
                    for (Iterator i = iterator();i.hasNext(); )
                      {
                        SlotGroup l_rSlotGroup = (SlotGroup) i.next();
                        // Identity match; if halt already removed this group for a newer run,
                        // nothing is found and the list stays unchanged.
                        if (a_rSlotGroup == l_rSlotGroup)
                          {
                            i.remove();
                            if (mf_rLogger.slots) mf_rLogger.slots(this, 
                              "Removed " + a_rSlotGroup);
                            break;
                          }
                      }
                  }
              }
          };
        l_rDestroyer.start();
      }
  }
