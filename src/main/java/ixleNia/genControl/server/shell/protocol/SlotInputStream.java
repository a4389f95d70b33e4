package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Takes byte data handed over by write() and delivers it
 *  to the readers of this stream.
 */
class SlotInputStream extends InputStream {
    /**
     *  Because this class does not inherit from Thread,
     *  the parent's logger has to be held in the object.
     */
    private final Logger logger;
    /**
     *  This is the place where written byte data are stored.
     */
    private byte[] buffer;
    /**
     *  The position in buffer from where next read() can read.
     *  It is valid only if buffer != null.
     */
    private int index;


    /**
     *  Creates a new SlotInputStream.
     *
     *  @param logger the logger to use
     */
    SlotInputStream(Logger logger) {
	this.logger = logger;
    }


    /**
     *  Sends data to this SlotInputStream
     *  in order to write it into a buffer.
     *  If this buffer is not read till some other calls write()
     *  to overwrite the buffer with new data, this waits.
     *
     *  @param data the data
     */
    synchronized void write(byte[] data)
    throws InterruptedException {
	if (logger.stream) logger.stream(this, "write (...[" + data.length + "]) begin");
	try {
	    // empty data is not stored
	    if (data.length == 0) {
		if (logger.stream) logger.stream(this, "Nothing to write");
		return;
	    }

	    // Wait till some waiting won't find a buffer.
	    // If some oher thread comes in, it has to wait too.
	    // Therefore it must be a loop.
	    while (buffer != null) {
		if (logger.stream) logger.stream(this, "WAIT till existing data read ...");
		wait();
		if (logger.stream) logger.stream(this, "... waited till existing data read");
	    }
	    buffer = data;
	    index = 0;

	    // Wake up all waiting threads.
	    // Only one can find a buffer, but all are looking.
	    if (logger.stream) logger.stream(this, "NOTIFY all that new data is there");
	    notifyAll();

	    // Wait till the own data has been read completely.
	    // A wakeup does not guarantee that, so it is a while().
	    while (buffer == data) {
		if (logger.stream) logger.stream(this, "WAIT till own data read ...");
		wait();
		if (logger.stream) logger.stream(this, "... waited till own data read");
	    }
	}
	finally {
	    if (logger.stream) logger.stream(this, "write (...[" + data.length + "]) end");
	}	    
    }


    /**
     *  Read a byte of from the buffer.
     *  If no date are there, we wait until write() is called.
     */
    public synchronized int read()
    throws IOException {
	if (logger.stream) logger.stream(this, "read () begin");
	try {
	    try {
		// Wait till data is in the buffer.
		// It must be a loop,
		// because there may be more than another reader.
		while (buffer == null) {
		    if (logger.stream) logger.stream(this, "WAIT till data available ...");
		    wait();
		    if (logger.stream) logger.stream(this, "... waited till data available");
		}
	    
		// This code is only executed, if the while loop ended,
		// which means that data for me is there.
		// Mask to 0..255 so that a byte never looks like -1.
		int result = buffer[index++] & 0xff;
		if (logger.stream) logger.stream(this, "read " + index + ". of " + buffer.length + " -> " + result);

		// If I read the last byte from buffer, 
		// the next call must again wait for new data.
		if (index == buffer.length) {
		    buffer = null;
		    if (logger.stream) logger.stream(this, "NOTIFY all that data is out");
		    notifyAll();
		}
	
		return result;
	    }
	    catch (InterruptedException exception) {
		if (logger.stream) logger.stream(this, exception);
		throw new IOException("IO operation interrupted");
	    }
	}
	finally {
	    if (logger.stream) logger.stream(this, "read () end");
	}	    
    }


    /**
     *  Read some bytes of from the buffer.
     *  If no date are there, we wait until write() is called.
     */
    public synchronized int read(byte[] result, int offset, int length)
    throws IOException {
	if (logger.stream) logger.stream(this, "read (...," + offset + "," + length + ") begin");
	try {
	    try {
		// trivial call
		if (length == 0) {
		    if (logger.stream) logger.stream(this, "length is zero");
		    return 0;
		}

		// Wait till data is in the buffer.
		// It must be a loop,
		// because there may be more than another reader.
		while (buffer == null) {
		    if (logger.stream) logger.stream(this, "WAIT till data available ...");
		    wait();
		    if (logger.stream) logger.stream(this, "... waited till data available");
		}
	    
		// This code is only executed, if the while loop ended,
		// which means that data for me is there.
		//
		// If the length is larger than buffer can give, 
		// I have to cut only what fits in.
		int availableBytesInBuffer = buffer.length - index;
		int usableLength = (availableBytesInBuffer < length)? availableBytesInBuffer: length;
		if (logger.stream) logger.stream(this, "arraycopy (...," + index + ",...," + offset + "," + usableLength + ") -> " + (index + usableLength));
		System.arraycopy(buffer, index, result, offset, usableLength);
		index += usableLength;

		// If I read the last byte from buffer, 
		// the next call must again wait for new data.
		if (index == buffer.length) {
		    buffer = null;
		    if (logger.stream) logger.stream(this, "NOTIFY all that data is out");
		    notifyAll();
		}
	    
		// the number of bytes read
		return usableLength;
	    }
	    catch (InterruptedException exception) {
		if (logger.stream) logger.stream(this, exception);
		throw new IOException("IO operation interrupted");
	    }
	}
	finally {
	    if (logger.stream) logger.stream(this, "read (...," + offset + "," + length + ") end");
	}
    }


    /**
     *  Returns the number of bytes in the stream.
     *  If nothing is there, this must be 0.
     */
    public synchronized int available()
    throws IOException {
	// if buffer is not null there must be bytes to read
	int bytesAvailable = (buffer != null)? (buffer.length - index): 0;
	if (logger.stream) logger.stream(this, "available () -> " + bytesAvailable);
	return bytesAvailable;
    }
}
