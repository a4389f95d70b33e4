package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;
import ixleNia.genControl.ModuleCollection;
import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.client.server.OwnerException;
import ixleNia.genControl.modules.Slot;
import ixleNia.genControl.modules.Use;
import ixleNia.genControl.unit.Streams;

import java.io.InputStream;
import java.io.OutputStream;

import org.roblet.Roblet;
import org.roblet.Unit;

/**
 * The thread group of a slot.
 *
 * <p>This instance goes together with an ExecutorGroup instance that actually 
 * runs the roblet, if any, being run in the slot. 
 */
class SlotGroup extends ThreadGroup implements Slot 
{
	// ########## Fields
	/** The logger */
	private final Logger mf_rLogger;
	/** The SlotList where the instance is to be destroyed */
	private final SlotList m_rSlotList;
	/** The ID of this slot */
	final int m_iID;
	/** The Robot handed to roblets run in this slot */
	final SlotRobot mf_rSlotRobot;
	/** The actual executor of the roblet */
	private final ExecutorGroup m_rExecutorGroup;
	/** The handler of the running Roblet, if any */
	Roblet m_rRoblet;

	/** Constructor */
	SlotGroup( final Logger rLogger, final SlotList rSlotList, 
			final ThreadGroup rThreadGroup_Parent, final int iID, final Use rUse,
			final ModuleCollection rModuleCollection,
			final InputStream rInputStream, final OutputStream rOutputStream )
	{
		// Named after the ID, so ID 3 gives "SlotGroup#3".
		super( rThreadGroup_Parent, "SlotGroup#" + iID ); 
		mf_rLogger = rLogger;
		m_rSlotList = rSlotList;
		m_iID = iID;
		// Without an input stream no Streams are built, and the robot gets null.
		final Streams rStreams = rInputStream == null ? null :
			new StreamsImpl( rInputStream, rOutputStream );
		final ShellUnit rShellUnit = new ShellUnitImpl( rUse, rModuleCollection );
		final OwnerManager rOwnerManager = new OwnerManagerImpl( rUse, rModuleCollection );
		mf_rSlotRobot = new SlotRobot( mf_rLogger, this, rShellUnit, rOwnerManager, rStreams );
		// The executor group is a child of this group. Stopping it leaves threads placed directly
		// here, such as the unattended waiter, running.
		m_rExecutorGroup = new ExecutorGroup( mf_rLogger, m_rSlotList, this, "Executor group" );
	}

	/** Destructor */
	void _SlotGroup()
	{
		// The robot is shut down first. ThreadGroup.destroy() throws IllegalThreadStateException
		// if this group or a subgroup still has threads, or was already destroyed.
		mf_rSlotRobot._SlotRobot();
		destroy();
		if( mf_rLogger.slots ) mf_rLogger.slots( this, 
			"xxxxxxxxxxxxxxxxx: " + this + " destroyed" ); 
	}

	/** Runs a Roblet in this slot; blocks until the Roblet's executor thread 
	 * terminates.
	 *
	 * @param rRoblet The Roblet to run
	 * @param rLock The Lock to release once the Roblet has been started
	 * @return The roblet's return value */
	Object run( final Roblet rRoblet, final Lock rLock )
		throws ExecutionException, OwnerException
	{
		m_rRoblet = rRoblet;
		return( m_rExecutorGroup.run( m_rRoblet, rLock, mf_rSlotRobot ) );
	}

	/** Halts the roblet running in this slot */
	void halt( final boolean bForced )
	{
		if( mf_rLogger.slots ) mf_rLogger.slots( this, 
			getName() + ". halt (" + bForced + ")" ); 
		// The robot is halted before the executor group's threads are stopped.
		mf_rSlotRobot.halt();
		if( mf_rLogger.slots ) mf_rLogger.slots( this, 
			getName() + ". halt (" + bForced + ") - 2" ); 
		// bForced decides whether ExecutorGroup.run reports OwnerException instead of the
		// throwable.
		m_rExecutorGroup.stop( bForced );
		if( mf_rLogger.slots ) mf_rLogger.slots( this, 
			getName() + ". halt (" + bForced + ") - 3" ); 
	}

	public String toString()
	{
		return getName() + " [maxpri=" + getMaxPriority() + "]";
	}

	/**
	 * Unit lookup and reset, forwarded to the ModuleCollection with the Use and Slot given by the
	 * caller.
	 */
	private static class ShellUnitImpl implements ShellUnit 
	{
		// ########## Fields
		final private Use mf_rUse;
		/** The ModuleCollection to which getUnit and resetUnit are 
		 * redirected */
		private final ModuleCollection mf_rModuleCollection;
		
		/** Constructor */
		ShellUnitImpl( final Use rUse, final ModuleCollection rModuleCollection )
		{
			mf_rUse = rUse;
			mf_rModuleCollection = rModuleCollection; 
		}

		public Unit getUnit( Class rUnitClass, final Use rUse,
				final Slot rSlot )
		{
			// The Use and Slot passed in are used, not the stored mf_rUse.
			return( mf_rModuleCollection.getUnit4Slot( rUnitClass, rUse, rSlot ) );
		}

		public void resetUnit( final Unit rUnit )
		{
			mf_rModuleCollection.resetUnit4Slot( rUnit );
		}
	}

	/**
	 * Each ownership call is forwarded unchanged to the ModuleCollection.
	 */
	private static class OwnerManagerImpl implements OwnerManager
	{
		// ########## Fields
		final private Use mf_rUse; 
		/** The ModuleCollection to which the ownership methods are 
		 * redirected */
		private final ModuleCollection mf_rModuleCollection;
		
		/** Constructor */
		OwnerManagerImpl( final Use rUse, 
				final ModuleCollection rModuleCollection )
		{
			mf_rUse = rUse;
			mf_rModuleCollection = rModuleCollection; 
		}

		public boolean claim( final Slot rSlotUsed, final Unit rUnit )
		{
			return( mf_rModuleCollection.claim( rSlotUsed, rUnit ) );
		}

		public Slot force( final Slot rSlotUsed, final Unit rUnit )
		{
			return( mf_rModuleCollection.force( rSlotUsed, rUnit ) );
		}

		public void free( final Slot rSlotUsed, final Unit rUnit )
		{
			mf_rModuleCollection.free( rSlotUsed, rUnit );
		}

		public void freeFromDeadSlot( final Slot rSlotUsed )
		{
			mf_rModuleCollection.freeFromDeadSlot( rSlotUsed );
		}
	}
	
	/**
	 * Returns the same two streams on every call. The output stream may be null if it was passed
	 * as null.
	 */
	private static class StreamsImpl implements Streams
	{
		// ########## Fields
		/** Roblet stream input interface */
		private final InputStream mf_rInputStream;
		/** Roblet stream output interface */
		private final OutputStream mf_rOutputStream;
		
		StreamsImpl( final InputStream rInputStream, 
			final OutputStream rOutputStream )
		{
			mf_rInputStream = rInputStream;
			mf_rOutputStream = rOutputStream;
		}
		
		public InputStream getInputStream(){ return mf_rInputStream; }
		public OutputStream getOutputStream(){ return mf_rOutputStream; }
	}
}
