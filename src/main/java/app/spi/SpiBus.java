/*
 * Builds one SPI frame per transfer and returns the bus's reply. init opens DEVICE at SPEED_HZ on
 * the bus that transfer then sends on.
 */
package app.spi;

import com.quaviria.twoshowinonescreen.QuaviRiaStandardBus;

/**
 * The SPI link to the relay board, over a QuaviRiaStandardBus of its own.
 */
public class SpiBus {
    private static final String DEVICE = "/dev/spidev0.0";
    private static final int SPEED_HZ = 1000000;

    private final QuaviRiaStandardBus bus = new QuaviRiaStandardBus();

    public void init() {
        bus.openSpi(DEVICE, SPEED_HZ);
    }

    /**
     * Sends command, action, header and data as one frame and returns the reply.
     */
    public byte[] transfer(byte command, byte action, byte[] header, byte[] data) {
        // Layout: command at 0, action at 1, then header, then data. A 3-byte header and 2-byte
        // data make a 7-byte frame, with data starting at index 5.
        byte[] frame = new byte[2 + header.length + data.length];
        frame[0] = command;
        frame[1] = action;
        System.arraycopy(header, 0, frame, 2, header.length);
        System.arraycopy(data, 0, frame, 2 + header.length, data.length);
        return bus.transferSpi(frame);
    }
}
