package ixleNia.genControl.server.shell;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.server.slots.SlotsEngine;

import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds the live Acceptor threads; every change goes through a method synchronized on this set.
 */
class AcceptorSet extends java.util.HashSet
{

  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Instanciate fields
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
  AcceptorSet (Logger a_rLog)
  {
    super ();
    mf_rLogger = a_rLog;
    m_bFinish = false;
    // Each set owns one TransportMap, so transport numbers are separate per listener.
    mf_rTransportMap = new TransportMap ();
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Cancel all acceptors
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
  synchronized void _AcceptorSet ()
  {
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Disallow new acceptor threads"); }
    // The flag is set under the same lock as addAcceptor, so no acceptor joins after cancelling
    // begins.
    m_bFinish = true;

    // iterate over all acceptors
    for (Iterator iterator = this.iterator(); iterator.hasNext(); ) {
      // _Acceptor only closes the socket; the acceptor's removeAcceptor waits on this lock until
      // iteration ends, so the set does not change while it is iterated.
      Acceptor acceptor = (Acceptor) iterator.next ();
      // order acceptor to cancel its job
      acceptor._Acceptor ();
    }
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Add and start a new acceptor thread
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
  synchronized void addAcceptor (Socket a_rSocket, ThreadGroup a_rThreadGroup, SlotsEngine a_rSlotsEngine, ID a_rID)
  {
    // no more threads allowed ?
    if (m_bFinish) {
      if (mf_rLogger.shell) { mf_rLogger.shell (this, "No new acceptor threads allowed");
      }
      // No acceptor takes the socket, so it is closed here.
      try { a_rSocket.close (); } catch (IOException exc) { }
      return;
    }

    // instance
    Acceptor acceptor = new Acceptor (a_rThreadGroup, mf_rLogger, this, a_rSocket, a_rSlotsEngine, a_rID, mf_rTransportMap);

    // add thread to listener
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Add new acceptor thread"); }
    // Added under this lock before start, so the acceptor's removeAcceptor always comes after this
    // add.
    this.add (acceptor);

    // start working
    if (mf_rLogger.shell) { mf_rLogger.shell (this, "Start acceptor thread"); }
    acceptor.start ();
  }


  /***
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Remove acceptor from set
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
  public synchronized void removeAcceptor (Acceptor a_rAcceptor)
  {
    // Removing an acceptor that is not in the set has no effect.
    super.remove (a_rAcceptor);
  }


  private final Logger       mf_rLogger;
  private final TransportMap mf_rTransportMap;

  /**
   * finish state: true: no more threads allowed
   */
  private boolean            m_bFinish = false;

}
