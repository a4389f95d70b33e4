package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.IOException;

class SlotResultPacket extends Packet {
    /**
     *  The logger to use.
     */
    private final Logger logger;
    /**
     *  The slot this result is for.
     */
    private final int slot;


    SlotResultPacket(Logger logger, int slot) {
	this.logger = logger;
	this.slot = slot;
    }


    /**
     *  Writes this packet over the tube.
     */
    void send(Tube tube)
    throws IOException {
	if (logger.transport) logger.transport(this, "WRITE SlotResultPacket for @" + slot + " ...");
	tube.writePacketSlotResult(slot);
	if (logger.transport) logger.transport(this, "... wrote SlotResultPacket for @" + slot);
    }


    public String toString() {
	return "SlotResultPacket for @" + slot;
    }
}
