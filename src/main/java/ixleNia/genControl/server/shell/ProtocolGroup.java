package ixleNia.genControl.server.shell;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.server.slots.SlotsEngine;

import java.io.IOException;
import java.net.ServerSocket;

/**
  Class ProtocolGroup describes the protocol to handle a single
  protocol and the ServerSockets associated to the internet ports.

  <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
  <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
      <TD><OL COMPACT>
          <LI>Handle one protocol definition.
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
class ProtocolGroup extends ThreadGroup
{

  /**
    <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
        <TD><OL COMPACT>
            <LI>Declare protocol ThreadGroup
            <LI>Open server socket
            <LI>Start listener thread
            </OL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
        <TD><UL COMPACT>
            <LI>instanciated by Shell
            </UL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    </TABLE>
  */
  ProtocolGroup (ThreadGroup a_rParentGroup, Logger a_rLog, int a_nPort, SlotsEngine a_rSlotsEngine, ID a_rID) throws IOException
  {
    // protocol is a ThreadGroup
    super (a_rParentGroup, "protocols");
    // As a daemon group it is destroyed automatically once its last thread ends.
    setDaemon (true);
    // This caps the listener and acceptors, which ask for exactly this priority; the parent
    // group's maximum caps it again.
    setMaxPriority (Thread.NORM_PRIORITY + 1);
    // parameter
    if (a_nPort == 0) { throw new IllegalArgumentException ("Port must not be zero"); }
    mf_rLogger = a_rLog;
    // open server socket
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Create server socket at "+a_nPort); }
    // Port 0 is rejected above because ServerSocket would then bind any free port. A bind failure
    // throws out of the constructor before any listener starts.
    mf_rServerSocket = new java.net.ServerSocket (a_nPort);
    // start listener thread
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Create and start listener thread"); }
    mf_rListenerThread = new ListenerThread (this, mf_rLogger, mf_rServerSocket, a_rSlotsEngine, a_rID);
    // Started last, after the server socket is open and all fields are set.
    mf_rListenerThread.start ();
  }


  /**
    <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
        <TD><OL COMPACT>
            <LI>Close server socket
            <LI>Cancel listener thread
            </OL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
        <TD><UL COMPACT>
            <LI>none
            </UL></TR>
    <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
        <TD><UL COMPACT>
            <LI>closed server socket
            </UL></TR>
    </TABLE>
  */
  public void _ProtocolGroup ()
  {
    // close server socket/port
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Closing server socket"); }
    // Closing first stops new connections and makes the listener's accept throw, ending its loop;
    // the running acceptors are cancelled afterwards.
    try { mf_rServerSocket.close (); }
    catch (IOException exc) {
      if (mf_rLogger.shell) { mf_rLogger.shell (this, "Error closing server socket: "+exc); }
    }
    // stop listener thread
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "End listener thread"); }
    mf_rListenerThread._ListenerThread ();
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
    // E.g. "protocols [maxpri=6]" when the parent allows at least 6.
    return getName() + " [maxpri=" + getMaxPriority() + "]";
  }


  private final Logger         mf_rLogger;
  private final ServerSocket   mf_rServerSocket;
  private final ListenerThread mf_rListenerThread;

}
