package ixleNia.genControl.server.shell;

import ixleNia.genControl.Logger;
import ixleNia.genControl.ModuleCollection;
import ixleNia.genControl.ServerID;
import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.modules.Use;

import org.roblet.Roblet;

/**
  ShellGroup is a <CODE>ThreadGroup</CODE> for executing the
  Shell <CODE>Thread</CODE>.

  Special into ShellGroup is that it's parent ThreadGroup is
  the current thread's ThreadGroup, instead to the main ThreadGroup.

  <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
  <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
      <TD><OL COMPACT>
          <LI>Start shell
          </OL></TR>
  <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
      <TD><UL COMPACT>
          <LI>none
          </UL></TR>
  <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
      <TD><UL COMPACT>
          <LI>none
          </UL></TR>
  </TABLE>
*/
public class ShellGroup extends ThreadGroup
{

  /**
    <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
        <TD><OL COMPACT>
            <LI>Remember logger and use
            <LI>Set max priority
            <LI>Instanciate and start shell
            </OL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    </TABLE>
  */
  public ShellGroup (Logger a_rLogger, Use a_rUse,
                     ModuleCollection a_rModuleCollection, boolean a_bServerRMI,
                     ServerID a_rServerID, ID a_rID)
  {
    // parent group : <B>current thread's</B> ThreadGroup
    super ("ShellGroup");

    // logger and use
    mf_rLogger = a_rLogger;
    mf_rUse = a_rUse;

    // maxPriority
    setMaxPriority (Thread.NORM_PRIORITY + 2);

    // start shell
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Instanciate shell"); }
    // Shell asks for one above normal, within this group's maximum of two above normal.
    mf_rShell = new Shell (this, a_rLogger, a_rUse, a_rModuleCollection, a_bServerRMI, a_rServerID, a_rID);
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Start shell"); }
    mf_rShell.start ();
  }


  /**
    <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
        <TD><OL COMPACT>
            <LI>Halt use
            <LI>Stop all running threads
            </OL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    </TABLE>
  */
  public void _ShellGroup ()
  {
    // halt use
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Halt use"); }
    // Use is halted before the threads are stopped.
    mf_rUse.halt ();
    // stop all threads of this group
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Stop all running shell threads"); }
    // ThreadGroup.stop throws ThreadDeath in every thread of this group and its subgroups,
    // including the ProtocolGroup that Shell creates under it.
    this.stop ();
  }


  /**
    <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
        <TD><OL COMPACT>
            <LI>Make return string
            </OL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    </TABLE>
  */
  public String toString ()
  {
    // E.g. "ShellGroup[maxpri=7]" when the parent group allows 7.
    return (getName() + "[maxpri=" + getMaxPriority() + "]");
  }


  /**
    <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
        <TD><OL COMPACT>
            <LI>Override uncaughtException to log exceptions.
            <CODE>The only acceptable uncaught exception is ThreadDeath.</CODE>
            </OL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    </TABLE>
  */
  public void uncaughtException (Thread thread, Throwable throwable)
  {
    if (throwable instanceof Exception) {
      // Exceptions are logged here and then also passed to the default handling below.
      if (mf_rLogger.shell) { mf_rLogger.shell (this, throwable); }
    }
    // ThreadDeath, raised by stop in _ShellGroup, is dropped silently; every other Throwable,
    // Errors included, goes to the default handling.
    if (!(throwable instanceof ThreadDeath)) { super.uncaughtException (thread, throwable); }
  }


  /**
   * Only valid after the shell thread has created its slots engine.
   */
  public Roblet getRoblet (Use use) { return mf_rShell.getRoblet (use); }


  private final Logger mf_rLogger;
  private final Use    mf_rUse;
  private final Shell  mf_rShell;

}
