package ixleNia.genControl.server.slots;

import ixleNia.genControl.modules.Slot;
import ixleNia.genControl.modules.Use;

import org.roblet.Unit;

/**
 * Where a SlotRobot gets its units from and hands them back when its slot ends.
 */
interface ShellUnit
{
	public Unit getUnit( Class rUnitClass, Use rUse, Slot rSlot );
	public void resetUnit( Unit rUnit );
}
