package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;

/**
 *  The thread that takes the packets from the queues
 *  and sends them over the socket.
 */
class Sender extends Thread {
    /**
     *  The logger of the transport context.
     */
    private final Logger logger;
    /**
     *  Threads append some packets of outgoing packets there.
     */
    private final Queues queues;
    /**
     *  The socket data.
     */
    private final Tube tube;
    /**
     *  When an IOException occurs,
     *  the Sender signals this.
     */
    private final Bond bond;


    Sender(TransportContext context, Queues queues, Tube tube, int id, Bond bond) {
	super(context.mf_rThreadGroup, context.mf_strPrefix + "-sender#" + id + "(" + tube.getSocketAddress() + ")");
	setPriority(context.mf_iPriority);
	setDaemon(true);
	this.logger = context.mf_rLogger;
	this.queues = queues;
	this.tube = tube;
	this.bond = bond;
    }

    
    /**
     *  Runs work() and logs START before and END afterwards.
     */
    public void run() {
	if (logger.transport) logger.transport(this, "START");
	try {
	    work();
	}
	finally {
	    if (logger.transport) logger.transport(this, "END");
	}
    }


    private void work() {
	try {
	    queues.loopSend(tube);
	}
	catch (IOException exception) {
	    if (logger.transport) logger.transport(this, exception);
	    bond.handleIOException();
	}
	catch (InterruptedException exception) {
	    if (logger.transport) logger.transport(this, exception);
	}
    }
}
