/*
 * Loads the native library on every construction and keeps one DeviceHandle for all lifecycle
 * calls. Card, SPI and serial methods pass their arguments straight to native functions, and only
 * resetCard checks its input first.
 */
package com.quaviria.twoshowinonescreen;

import logging.ErrorLogger;

import helpers.ArrayUtils;

import java.io.FileDescriptor;

/**
 * Java front for native card, serial and SPI calls from the quaviria_StandardBus library. Lifecycle
 * calls go to a DeviceHandle.
 */
public class QuaviRiaStandardBus {

    private static native int CardReset(byte[] bytes, int mode);
    private static native byte[] ReadOneSectorDataFromCard(char flag, char blockNo, char keyId, byte[] val, char i);
    private static native int InitDev();

    private static native FileDescriptor SerialOpen(String path, int baudrate,int mode);
    /**
     * SPIOpen and SPITransfer are instance natives, unlike the static card, init and serial ones.
     */
    private native Object SPIOpen(String spiDev, int speed_hz);
    private native byte[] SPITransfer(byte[] txbuffer);

    private com.quaviria.twoshowinonescreen.DeviceHandle device;

    public QuaviRiaStandardBus() {
        // The JVM ignores a repeat load of a library already loaded by the same class loader, so
        // building several instances does not load it twice.
        System.loadLibrary("quaviria_StandardBus");
        device = new com.quaviria.twoshowinonescreen.DeviceHandle();
    }

    /**
     * Returns -1 when ArrayUtils.isNotEmpty rejects atr and -2 when atr is shorter than 16 bytes,
     * logging either error; otherwise it returns CardReset with mode 0. For example, a 10-byte
     * array gives -2 without calling native code.
     */
    public int resetCard(byte[] atr) {
        if (!ArrayUtils.isNotEmpty(atr)) {
            ErrorLogger.log(this.getClass(), new Exception("the param is null"));
            return -1;
        }
        if (atr.length < 16) {
            ErrorLogger.log(this.getClass(), new Exception("the param length is small than 16"));
            return -2;
        }
        return CardReset(atr,0);
    }

    public void start() {
        device.start();
    }

    public void stop() {
        device.stop();
    }

    public void pause() {
        device.pause();
    }

    public int initDevice() {
        return InitDev();
    }

    public void resume() {
        device.resume();
    }

    public void release() {
        device.release();
    }

    public void reset() {
        device.reset();
    }

    /**
     * The five arguments, including val, go to ReadOneSectorDataFromCard unchecked, and its array
     * comes back as returned.
     */
    public byte[] readSector(char flag, char blkNo, char keyId, byte[] val, char i) {
        return ReadOneSectorDataFromCard(flag, blkNo, keyId, val, i);
    }

    public Object openSpi(String spiDev, int speed_hz) {
        return SPIOpen(spiDev, speed_hz);
    }

    public byte[] transferSpi(byte[] txbuffer) {
        return SPITransfer(txbuffer);
    }

    public FileDescriptor openSerial(String path, int baudrate,int mode) {
        return SerialOpen(path, baudrate,mode);
    }
}
