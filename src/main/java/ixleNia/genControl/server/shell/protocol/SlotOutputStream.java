package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  An output stream that hands written bytes of a slot
 *  over to the transport.
 */
class SlotOutputStream extends OutputStream {
    /**
     *  Because this class does not inherit from Thread,
     *  the parent's logger has to be held in the object.
     */
    private final Logger logger;
    /**
     *  Here the data is sent to.
     */
    private final Transport transport;
    /**
     *  Of which slot the SlotOutputStream is intended.
     */
    private final int slot;


    SlotOutputStream(Logger logger, Transport transport, int slot) {
	this.logger = logger;
	this.transport = transport;
	this.slot = slot;
    }


    public void write(int b)
    throws IOException {
	if (logger.stream) logger.stream(this, "write (" + b + ")");
	// only the low byte is written
	write(new byte[] { (byte) (b & 0xff) }, 0, 1);
	// This OutputStream does not buffer, so there is nothing to flush.
    }


    public void write(byte[] b, int off, int len)
    throws IOException {
	if (logger.stream) logger.stream(this, "write (...," + off + "," + len + ") begin");
	try {
	    transport.write(slot, b, off, len);
	}
	catch (InterruptedException exception) {
	    if (logger.stream) logger.stream(this, exception);
	    throw new IOException("IO operation interrupted");
	}
	catch (IOException exception) {
	    if (logger.stream) logger.stream(this, exception);
	    throw exception;
	}
	catch (Exception exception) {
	    if (logger.stream) logger.stream(this, exception);
	    throw new IOException("Caught exception:  " + exception);
	}
	finally {
	    if (logger.stream) logger.stream(this, "write (...," + off + "," + len + ") end");
	}	
    }
}
