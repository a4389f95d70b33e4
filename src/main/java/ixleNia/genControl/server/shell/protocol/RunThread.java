package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.Convert;
import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.server.slots.SlotsEngine;

import java.io.IOException;

import org.roblet.Roblet;

/**
 *  The thread that runs a roblet in a slot and sends back the result.
 */
class RunThread extends Thread {
    /**
     *  The logger of the transport context.
     */
    private final Logger logger;
    /**
     *  The engine that can push a roblet on the slots.
     */
    private final SlotsEngine slotsEngine;
    /**
     *  Threads append some packets of outgoing packets there.
     */
    private final Queues queues;
    /**
     *  The count of the original request.
     */
    private final int count;
    /**
     *  The slot the roblet runs in.
     */
    private final int slot;
    /**
     *  The roblet that everything is about.
     */
    private final byte[] robletBytes;
    /**
     *  The holding place for their streams.
     */
    private final InputStreamMap inputStreamMap;
    private final OutputStreamMap outputStreamMap;

    RunThread(TransportContext context, Queues queues, Tube.RunData runData,
	ClassLoaderMap classLoaderMap, InputStreamMap inputStreamMap, OutputStreamMap outputStreamMap) {
	super(context.mf_rThreadGroup, context.mf_strPrefix + "-Run#" + runData.mf_iCount);
	logger = context.mf_rLogger;
	slotsEngine = context.mf_rSlotsEngine;
	this.queues = queues;
	this.count = runData.mf_iCount;
	this.slot = runData.mf_iSlot;
	this.robletBytes = runData.mf_abyteRoblet;
	this.inputStreamMap = inputStreamMap;
	this.outputStreamMap = outputStreamMap;
	setContextClassLoader(classLoaderMap.getClassLoader(runData.mf_iClassLoader));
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
     *  Runs the roblet and appends a RunResultPacket or RunExceptionPacket
     *  to the Queues.
     */
    private void work() {
	Object result;
	try {
	    if (logger.call) logger.call(this, "Convert bytes to roblet");
	    Roblet roblet = Convert.bytes2roblet_marshalled(robletBytes);
	    if (logger.call) logger.call(this, "Run roblet");
	    result = slotsEngine.run(slot, roblet, inputStreamMap.getSlotInputStream(slot), outputStreamMap.getSlotOutputStream(slot));
	    if (logger.call) logger.call(this, "Convert result to bytes");
	    byte[] resultData = Convert.object2bytes_marshalled(result);
	    RunResultPacket packet = new RunResultPacket(logger, count, resultData);
	    if (logger.call) logger.call(this, "Append " + packet);
	    queues.append(packet);
	}
	catch (Exception exception) {
	    if (logger.call) logger.call(this, exception);
	    try {
		if (logger.call) logger.call(this, "Convert exception to bytes");
		byte[] exceptionData = Convert.exception2bytes_marshalled(exception);
		RunExceptionPacket packet = new RunExceptionPacket(logger, count, exceptionData);
		if (logger.call) logger.call(this, "Append " + packet);
		queues.append(packet);
	    }
	    catch (IOException exception2) {
		if (logger.call) logger.call(this, exception2);
		// The exception that the conversion threw is sent instead, so the client still gets
		// its answer.
		try {
		    queues.append(new RunExceptionPacket(logger, count, Convert.exception2bytes_marshalled(exception2)));
		}
		catch (IOException exception3) {
		    if (logger.call) logger.call(this, exception3);
		}
	    }
	}
	catch (Error error) {
	    if (logger.call) logger.call(this, error);
	    try {
		// wrap Error in Exception
		// case of an Error is handled here
		// case of an Exception is handled just above
		Exception exception = new ExecutionException("", error);
		if (logger.call) logger.call(this, "Convert exception to bytes");
		// exception is a Error -> ExecutionException
		byte[] exceptionData = Convert.exception2bytes_marshalled(exception);
		RunExceptionPacket packet = new RunExceptionPacket(logger, count, exceptionData);
		if (logger.call) logger.call(this, "Append " + packet);
		queues.append(packet);
	    }
	    catch (IOException exception2) {
		if (logger.call) logger.call(this, exception2);
		// -> nothing to do
	    }
	}
    }
}
