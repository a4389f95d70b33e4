package ixleNia.genControl.server.shell;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.server.shell.protocol.Crypt;
import ixleNia.genControl.server.shell.protocol.Link;
import ixleNia.genControl.server.shell.protocol.Transport;
import ixleNia.genControl.server.shell.protocol.TransportContext;
import ixleNia.genControl.server.shell.protocol.Tube;
import ixleNia.genControl.server.slots.SlotsEngine;

import java.io.IOException;
import java.net.Socket;

/**
 Acceptor is a thread to handle a client, that has just been accepted from
 ServerSocket.

 <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
 <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
     <TD><OL COMPACT>
         <LI>Initialize new thread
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
class Acceptor extends Thread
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
  Acceptor (ThreadGroup a_rThreadGroup, Logger a_rLog, AcceptorSet a_rAcceptorSet, Socket a_rSocket, SlotsEngine a_rSlotsEngine, ID a_rID, TransportMap a_rTransportMap)
  {
    super (a_rThreadGroup, "server-acceptor("+a_rSocket.getRemoteSocketAddress()+")");
    // One above normal equals the maximum ProtocolGroup allows for its threads.
    setPriority (Thread.NORM_PRIORITY + 1);
    // Daemon, so open client connections alone never keep the JVM running.
    setDaemon (true);
    mf_rLogger = a_rLog;
    mf_rAcceptorSet = a_rAcceptorSet;
    mf_rSocket = a_rSocket;
    mf_rSlotsEngine = a_rSlotsEngine;
    mf_rID = a_rID;
    mf_rTransportMap = a_rTransportMap;
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Close socket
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
  void _Acceptor ()
  {
    // cancel accept by closing the socket
    closeSocket ();
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Close socket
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
  private void closeSocket ()
  {
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "CLOSE socket ..."); }
    try {
      // This runs both on this thread and from _Acceptor on another thread; closing an already
      // closed socket has no effect, and closing unblocks a read pending on it.
      mf_rSocket.close ();
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "... closed socket"); }
    }
    catch (IOException exc) {
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "... exception closing socket"); }
      if (mf_rLogger.connect) { mf_rLogger.connect (this, exc); }
    }
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Handle one client
           </OL></TR>
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
       <TD><UL COMPACT>
           <LI>instance created by ListenerThread
           </UL></TR>
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
       <TD><UL COMPACT>
           <LI>none
           </UL></TR>
   </TABLE>
   */
  public void run ()
  {
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "START"); }
    try { work (); }
    finally {
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "END"); }
    }
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Handle one client
           </OL></TR>
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Preconditions:</TH>
       <TD><UL COMPACT>
           <LI>instance created by ListenerThread
           </UL></TR>
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Postconditions:</TH>
       <TD><UL COMPACT>
           <LI>none
           </UL></TR>
   </TABLE>
   */
  private void work ()
  {
    // Runtime exceptions pass through accept uncaught, but they still reach the finally block.
    try { accept (); }
    // end of program flow
    finally {
      // remove from thread set of listener: allows garbage collection
      mf_rAcceptorSet.removeAcceptor (this);
    }
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Handle one client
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
  private void accept ()
  {
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Remote address is "+mf_rSocket.getRemoteSocketAddress()); }
    // Only IOException and ClosedException close the socket here; on normal return the socket
    // stays open because its tube has been handed to a transport.
    try { handleConnect (); }
    catch (IOException exc) {
      // exception during operation of client server instance
      if (mf_rLogger.connect) { mf_rLogger.connect (this, exc); }
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "Close socket due to previous exception ..."); }
      closeSocket ();
    }
    catch (Transport.ClosedException exc) {
      // exception during operation of client server instance
      if (mf_rLogger.connect) { mf_rLogger.connect (this, exc); }
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "Close socket due to previous exception ..."); }
      closeSocket ();
    }
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Handle connection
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
  private void handleConnect () throws IOException, Transport.ClosedException
  {
    // create tube
    Tube tube = createTube ();

    // let client know server's ID
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Write server ID"); }
    // The order is fixed: the protocol is agreed in createTube, then the server ID is written,
    // then the transport number is read.
    tube.writeID (mf_rID);

    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Read transport"); }
    // A number of 0 requests a new transport; any other number names an existing transport to
    // reconnect.
    int nTransport = tube.readTransport ();

    if (nTransport == 0) {
      // new transport
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "Transport demand"); }
      // get next transport id
      nTransport = mf_rTransportMap.newID ();
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "New transport "+nTransport); }
      if (mf_rLogger.connect) { mf_rLogger.connect (this, "Create transport"); }
      // The new transport goes into the map before its number is written back, so a later
      // reconnect with that number always finds it.
      createTransport (tube, nTransport);
    }
    else {
      // The map is keyed by boxed Integer, so lookups must box the number the same way.
      Transport transport = (Transport) mf_rTransportMap.get (new Integer (nTransport));
      if (transport == null) {
        if (mf_rLogger.connect) { mf_rLogger.connect (this, "Unknown transport "+nTransport); }
        // inform client
        if (mf_rLogger.connect) { mf_rLogger.connect (this, "Write error message"); }
        // -1 tells the client its number is unknown; the IOException below then makes accept close
        // the socket as well.
        tube.writeTransport (-1);
        try { tube.close (); }
        catch (IOException exc) { if (mf_rLogger.connect) { mf_rLogger.connect (this, exc); } }
        throw new IOException ("Unknown transport "+nTransport);
      }
      else {
        if (mf_rLogger.connect) { mf_rLogger.connect (this, "Reconnect transport to "+nTransport); }
        // Echoing the number confirms the reconnect to the client before the tube is handed over.
        tube.writeTransport (nTransport);
        try { transport.reconnect (tube); }
        catch (InterruptedException exc) {
          if (mf_rLogger.connect) { mf_rLogger.connect (this, exc); }
          // An interrupt becomes an IOException so that accept closes the socket.
          throw new IOException ("Thread has been interrupted");
        }
      }
    }
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Create tube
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
  private Tube createTube () throws IOException
  {
    // link layer
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Create link layer"); }
    Link link = new Link (mf_rLogger, mf_rSocket);
    // write protocol numbers to client
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Negotiate protocol"); }
    // fix old: 1
    // fix new: 2
    byte [] ausProtocols = new byte [] { 2, 1 };
    // write our protocol versions: 1 ... lowest, 2 ... highest
    link.writeProtocols (ausProtocols);
    // read decided protocol
    byte nProtocol = link.readProtocol ();
    // wrong protocol number ?
    if ((nProtocol != 1) && (nProtocol != 2)) {
      // wrong protocol number
      throw new IOException ("Unknown protocol version: "+nProtocol);
    }
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Using protocol "+nProtocol); }

    // cryptography layer
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Create cryptography layer"); }
    // Layers stack in this order: link over the socket, crypt over the link, tube over crypt.
    Crypt crypt = new Crypt (link);

    // tube layer
    if (mf_rLogger.connect) { mf_rLogger.connect (this, "Create tube layer"); }
    // The tube is the only layer given the agreed protocol number, 1 or 2.
    return new Tube (mf_rLogger, nProtocol, crypt);
  }


  /**
   *
   <TABLE ALIGN="CENTER" FRAME="BOX" PADDING="4">
   <TR><TH ALIGN="LEFT" VALIGN="TOP">Procedure:</TH>
       <TD><OL COMPACT>
           <LI>Create new transport
           <LI>Connect and start working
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
  private Transport createTransport (Tube a_rTube, int a_nTransportID) throws IOException, Transport.ClosedException
  {
    // context
    TransportContext context = new TransportContext (mf_rLogger, this.getThreadGroup(), getPriority(), mf_rSlotsEngine, a_nTransportID);

    // create transport
    Transport transport = new Transport (context);
    // provide to transport pool
    mf_rTransportMap.put (new Integer (a_nTransportID), transport);

    // write transport ID back to client
    a_rTube.writeTransport (a_nTransportID);

    // connect
    transport.connect (a_rTube);

    return transport;
  }


  private final Logger                        mf_rLogger;
  private final AcceptorSet                   mf_rAcceptorSet;
  private final java.net.Socket               mf_rSocket;
  private final ixleNia.genControl.server.slots.SlotsEngine  mf_rSlotsEngine;
  private final ixleNia.genControl.client.server.ID          mf_rID;
  /**
   * One map is shared by every acceptor of an AcceptorSet, so a transport number stays valid
   * across sockets.
   */
  private final TransportMap                  mf_rTransportMap;

}
