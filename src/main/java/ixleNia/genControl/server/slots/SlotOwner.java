package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;
import ixleNia.genControl.Use;
import ixleNia.genControl.client.server.Owner;
import ixleNia.genControl.modules.Slot;

import org.roblet.Unit;

/**
 * The Owner unit of one slot. Each call runs under the owner Use of the slot and goes to the
 * OwnerManager; a slot that loses a unit to force is halted.
 */
class SlotOwner implements Owner
{
	// ########## Fields
	private final Logger mf_rLogger;
	/** The slot this owner acts for */
	private final SlotGroup mf_rSlotGroup;
	private final Use mf_rUse;
	private final OwnerManager mf_rOwnerManager;

	SlotOwner( final Logger rLogger, final SlotGroup rSlotGroup, final Use rUse,
			final OwnerManager rOwnerManager )
	{
		mf_rLogger = rLogger;
		mf_rSlotGroup = rSlotGroup;
		mf_rUse = rUse;
		mf_rOwnerManager = rOwnerManager;
	}

	/** The slot has ended: it owns nothing any more */
	void _SlotOwner()
	{
		if( mf_rLogger.slots ) mf_rLogger.slots( this, "free " + mf_rSlotGroup );
		mf_rOwnerManager.freeFromDeadSlot( mf_rSlotGroup );
	}

	public boolean claim( final Unit rUnit )
	{
		mf_rUse.raise();
		try
		{
			return( mf_rOwnerManager.claim( mf_rSlotGroup, rUnit ) );
		}
		finally
		{
			mf_rUse.lower();
		}
	}

	public void force( final Unit rUnit )
	{
		mf_rUse.raise();
		try
		{
			final Slot rSlot_Lost = mf_rOwnerManager.force( mf_rSlotGroup, rUnit );
			if( rSlot_Lost != null && rSlot_Lost != mf_rSlotGroup )
			{
				if( mf_rLogger.slots ) mf_rLogger.slots( this, "halt " + rSlot_Lost );
				( (SlotGroup) rSlot_Lost ).halt( true );
			}
		}
		finally
		{
			mf_rUse.lower();
		}
	}

	public void free( final Unit rUnit )
	{
		mf_rUse.raise();
		try
		{
			mf_rOwnerManager.free( mf_rSlotGroup, rUnit );
		}
		finally
		{
			mf_rUse.lower();
		}
	}
}
