package ixleNia.genControl.server.shell;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.server.slots.SlotsEngine;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 Listener is a thread listening indefinitly to server socket.
 When a client occurs, it launches an Acceptor thread.

 <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
 <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
     <TD><OL COMPACT>
         <LI>Initialize new listener thread,
             start listening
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
class ListenerThread extends Thread
{

  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Initialize new listener thread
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
  public ListenerThread (ThreadGroup a_rThreadGroup, Logger a_rLog, ServerSocket a_rServerSocket, SlotsEngine a_rSlotsEngine, ID a_rID) throws IOException
  {
    super (a_rThreadGroup, "listener");
    // One above normal equals the ProtocolGroup maximum; a higher value would be capped.
    setPriority (Thread.NORM_PRIORITY+1);
    // Daemon, so a listener blocked in accept alone never keeps the JVM running.
    setDaemon (true);

    mf_rLogger = a_rLog;
    mf_rServerSocket = a_rServerSocket;
    mf_rSlotsEngine = a_rSlotsEngine;
    mf_rID = a_rID;
    // Each listener owns its acceptor set and with it its own transport numbering.
    mf_rAcceptorSet = new AcceptorSet (mf_rLogger);
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Cancel all client serving threads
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
  public void _ListenerThread ()
  {
    // cancel all client threads
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "End all client serving threads"); }
    // This does not end the accept loop; the loop ends when the server socket is closed, which
    // ProtocolGroup does first.
    mf_rAcceptorSet._AcceptorSet ();
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Listening indefinitly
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
  public void run ()
  {
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "START"); }
    try { work (); }
    finally {
      if (mf_rLogger.shell) { mf_rLogger.shell (this, "END"); }
    }
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Listening indefinitly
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
  private void work ()
  {
    // indefinite loop
    while (true) {
      Socket socket = null;
      try {
        // listen to next (!) remote client(s), waiting
        if (mf_rLogger.shell) { mf_rLogger.shell (this, "ACCEPT incoming connection ..."); }
        // Blocks until a client connects; closing the server socket from another thread makes this
        // throw SocketException.
        socket = mf_rServerSocket.accept ();
        if (mf_rLogger.shell) { mf_rLogger.shell (this, "... accepted incoming connection"); }
      }
      catch (SocketException exc) {
        // server socket was closed
        if (mf_rLogger.shell) { mf_rLogger.shell (this, "Server socket has been closed"); }
        // This catch must stay before the IOException catch, since SocketException is a subclass;
        // reversing them does not compile.
        return;
      }
      catch (IOException exc) {
        // server socket, error in listening
        if (mf_rLogger.shell) { mf_rLogger.shell (this, "Error listening server socket: "+exc); }
        // end of listening loop
        return;
      }

      // launch server instance for handling new client
      if (mf_rLogger.shell) { mf_rLogger.shell (this, "Handling new client"); }
      // After _AcceptorSet this returns without starting a thread, and the loop continues until
      // the server socket is closed.
      mf_rAcceptorSet.addAcceptor (socket, this.getThreadGroup(), mf_rSlotsEngine, mf_rID);
    }
  }


  private final Logger          mf_rLogger;
  private final ServerSocket    mf_rServerSocket;
  private final SlotsEngine     mf_rSlotsEngine;
  private final ID              mf_rID;
  private final AcceptorSet     mf_rAcceptorSet;

}
