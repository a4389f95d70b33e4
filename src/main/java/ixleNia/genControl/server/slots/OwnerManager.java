/*
 * Declares a Unit whose four slot operations SlotGroup's implementation forwards unchanged to the
 * same-named ModuleCollection methods.
 */
package ixleNia.genControl.server.slots;

import ixleNia.genControl.modules.Slot;

import org.roblet.Unit;

public interface OwnerManager extends Unit
{
	public boolean claim( Slot rSlotUsed, Unit rUnitUsing );
	public Slot force( Slot rSlotUsed, Unit rUnitUsing );
	public void free( Slot rSlotUsed, Unit rUnitUsing );
	public void freeFromDeadSlot( Slot rSlotUsed );
}
