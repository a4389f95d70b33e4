package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.Convert;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  The thread that asks the class loader for the resource.
 */
class ResourceThread extends Thread {
    /**
     *  The logger of the transport context.
     */
    private final Logger logger;
    /**
     *  Threads append some packets of outgoing packets there.
     */
    private final Queues queues;
    /**
     *  The count of the original request.
     */
    private final int count;
    /**
     *  The class loader the resource is fetched from.
     */
    private final ClassLoader classLoader;
    /**
     *  The resource that this thread should fetch.
     */
    private final byte[] resourceString;


    ResourceThread(TransportContext context, Queues queues, Tube.ResourceData resourceData, ClassLoaderMap classLoaderMap) {
	super(context.mf_rThreadGroup, context.mf_strPrefix + "-Resource#" + resourceData.mf_iCount);
	logger = context.mf_rLogger;
	this.queues = queues;
	this.count = resourceData.mf_iCount;
	this.classLoader = classLoaderMap.getClassLoader(resourceData.mf_iClassLoader);
	this.resourceString = resourceData.mf_abyteResourceString;
    }


    /**
     *  Runs work() and logs START before and END afterwards.
     */
    public void run() {
	if (logger.call) logger.call(this, "START");
	try {
	    work();
	}
	finally {
	    if (logger.call) logger.call(this, "END");
	}
    }


    /**
     *  Loads the resource and appends a ResourceResultPacket or
     *  ResourceExceptionPacket to the Queues.
     */
    private void work() {
	String resourceName = null;	
	try {
	    resourceName = Convert.bytes2str(resourceString);
	    if (logger.call) logger.call(this, "Requested resource is '" + resourceName + "'");
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    BufferedOutputStream bos = new BufferedOutputStream(baos);
	    if (logger.call) logger.call(this, "Load resource '" + resourceName + "' ...");
	    loadResource(resourceName, bos);
	    if (logger.call) logger.call(this, "... loaded resource '" + resourceName + "'");
	    
	    byte[] resourceData = baos.toByteArray();
	    ResourceResultPacket resultPacket = new ResourceResultPacket(logger, count, resourceName, resourceData);
	    if (logger.call) logger.call(this, "Append " + resultPacket);
	    queues.append(resultPacket);
	}
	catch (Exception exception) {
	    if (logger.call) logger.call(this, exception);
	    try {
		byte[] exceptionData = Convert.exception2bytes(exception);
		ResourceExceptionPacket exceptionPacket = new ResourceExceptionPacket(logger, count, resourceName, exceptionData);
		queues.append(exceptionPacket);
	    }
	    catch (IOException exception2) {
		if (logger.call) logger.call(this, exception2);
	    }
	}
    }


    /**
     *  Loads the resource from the classLoader.
     *
     *  @exception IOException if the resource is not found or on error of
     *  read(), write() and/or close()
     */
    private void loadResource(String resourceName, BufferedOutputStream bos)
    throws IOException {
	InputStream inputStream = classLoader.getResourceAsStream(resourceName);
	if (inputStream == null) 
	    throw new IOException("Resource '" + resourceName + "' not found");
	byte[] byteArray = new byte[4096];
	while (true) {
	    int length = inputStream.read(byteArray, 0, byteArray.length);
	    if (length == -1) break;
	    bos.write(byteArray, 0, length);
	}
	inputStream.close();
	// Don't forget to flush.
	// Or the packet data might be incomplete.
	bos.close();
    }
}
