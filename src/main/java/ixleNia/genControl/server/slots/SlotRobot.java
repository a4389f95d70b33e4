/*
 * Gives a roblet running in a slot its view of the server. getUnit answers unit requests: the
 * slot's Streams directly, otherwise the ShellUnit, with the SlotOwner as a fallback for Owner
 * requests. Every unit the ShellUnit supplies is remembered so that _SlotRobot can reset it at
 * teardown. halt stops both Use objects.
 */
package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;
import ixleNia.genControl.Use;
import ixleNia.genControl.client.server.Owner;
import ixleNia.genControl.unit.Streams;

import java.util.ArrayList;
import java.util.Iterator;

import org.roblet.Robot;
import org.roblet.Unit;

class SlotRobot implements Robot
  {
    private final SlotGroup m_rSlotGroup;
    private final ShellUnit m_rShellUnit;
    private final Use m_rUseO;
    /**
     * This instance is what SlotList.getRoblet compares against.
     */
    final ixleNia.genControl.modules.Use mf_rUse;
    private final SlotOwner m_rSlotOwner;
    private final Streams mf_rStreams;
    /**
     * Units handed out by the ShellUnit; a unit asked for twice appears twice and is reset twice.
     */
    private final ArrayList m_rArrayList;

    SlotRobot(Logger a_rLogger, SlotGroup a_rSlotGroup, ShellUnit a_rShellUnit,
      OwnerManager a_rOwnerManager, Streams a_rStreams)
      {
        m_rSlotGroup = a_rSlotGroup;
        m_rShellUnit = a_rShellUnit;
        m_rUseO = new Use();
        mf_rUse = new ixleNia.genControl.modules.Use();
        m_rSlotOwner = new SlotOwner(a_rLogger, a_rSlotGroup, m_rUseO, a_rOwnerManager);
        mf_rStreams = a_rStreams;
        m_rArrayList = new ArrayList();
      }

    void _SlotRobot()
      {
        m_rSlotOwner._SlotOwner();
        for (Iterator i = m_rArrayList.iterator();i.hasNext(); )
          {
            Unit l_rUnit = (Unit) i.next();
            m_rShellUnit.resetUnit(l_rUnit);
          }
      }

    // implementation of Robot

    public Unit getUnit(Class a_rUnitClass)
      {
        if (a_rUnitClass == Streams.class)
          return mf_rStreams;
        // The ShellUnit is asked before Owner, so a non-null answer for Owner.class wins over the
        // SlotOwner.
        Unit l_rResult = m_rShellUnit.getUnit(a_rUnitClass, mf_rUse, m_rSlotGroup);
        if (l_rResult != null)
          {
            // remembered so it can be reset later
            m_rArrayList.add(l_rResult);
            return l_rResult;
          }
        // Any class the ShellUnit does not supply and that is not Owner gives null.
        return (a_rUnitClass == Owner.class ? m_rSlotOwner : null);
      }

    void halt()
      {
        // The modules Use is halted first; an interrupt while halting the owner-side Use is only
        // printed.
        mf_rUse.halt();
        try
          {
            m_rUseO.halt();
          }
        catch (InterruptedException e)
          {
            e.printStackTrace();
          }
      }
  }
