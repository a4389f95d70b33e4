package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;

import org.roblet.Roblet;
import org.roblet.Robot;

/** This thread class executes the Roblet's entry point.
 * <p>Normally, when the roblet execution ends, the roblet thread ends -- unless 
 * things go wrong (e.g. the ThreadDeath error is deliberately used to end the 
 * roblet prematurelly). */
public class Executor extends Thread
{
	// ########## Fields
	/** The Logger calls */
	private final Logger mf_rLogger;
	/** The Roblet being executed */
	private final Roblet m_rRoblet;
	/** The Robot instance to be passed to the roblet at start */
	private final Robot m_rRobot;
	/** Keeps the Roblet execution result or exception */
	private final Result m_rResult;

	/** Constructor */
	public Executor( final ThreadGroup rThreadGroup, final String strName, 
			final Logger rLogger, final Roblet rRoblet, 
			final Robot rRobot, final Result rResult )
	{
		super( rThreadGroup, strName );
		mf_rLogger = rLogger;
		m_rRoblet = rRoblet;
		m_rRobot = rRobot;
		m_rResult = rResult;
		// One level below the creating thread. setPriority also caps the value at the thread
		// group's maximum.
		setPriority( getPriority() - 1 ); // lower priority by 1 level
	}

	public void run()
	{
		if( mf_rLogger.slots ) mf_rLogger.slots( this, "BEGIN" );
		try
		{
			// Errors such as ThreadDeath are not caught here. They go straight to the thread
			// group's uncaughtException.
			m_rResult.setReturn( m_rRoblet.execute( m_rRobot ) );
		}
		catch( Exception rException )
		{
			// Recorded first. Result keeps only the first throwable, so the RuntimeException
			// thrown next cannot replace it.
			m_rResult.setThrowable( rException, this );
			// Let the thread group see an uncaught exception as well
			throw( new RuntimeException() );
		}
		finally
		{
			if( mf_rLogger.slots ) mf_rLogger.slots( this, "END" );
		}
	}
}
