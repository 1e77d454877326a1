/*
 * card() reloads the file on every call, so a test can swap or delete it between calls. A missing
 * file means no card, while a file that can't be read throws UncheckedIOException. InitDev always
 * answers 0, and SPITransfer answers as many zero bytes as it was sent.
 */
package com.quaviria.twoshowinonescreen;

import android.util.Log;

import app.bytes.ArrayUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the device's native library quaviria_StandardBus, which can't run here: a Robolectric
 * shadow of QuaviRiaStandardBus's natives over sample files. The card is the properties file named
 * by the system property quaviria.card (uid, key and blocks as "sector.block", all hex); serial
 * ports are files of the same name in the folder named by quaviria.dev.
 */
@Implements(QuaviRiaStandardBus.class)
public class ShadowQuaviRiaStandardBus {
    private static final String TAG = "quaviria_StandardBus";

    @Implementation
    protected static int InitDev() {
        return 0;
    }

    /**
     * 1 when no card is there; else the card's uid goes to the start of bytes and 0 is returned.
     */
    @Implementation
    protected static int CardReset(byte[] bytes, int mode) {
        Properties card = card();
        if (card == null) {
            return 1;
        }
        byte[] uid = hex(card.getProperty("uid"));
        System.arraycopy(uid, 0, bytes, 0, uid.length);
        return 0;
    }

    /**
     * The block's data, or null when there is no card, the key is not the card's or the block is
     * not stored.
     */
    @Implementation
    protected static byte[] ReadOneSectorDataFromCard(char flag, char blockNo, char keyId, byte[] val, char i) {
        Properties card = card();
        if (card == null || !Arrays.equals(val, hex(card.getProperty("key")))) {
            return null;
        }
        String data = card.getProperty((int) flag + "." + (int) blockNo);
        return data == null ? null : hex(data);
    }

    /**
     * Opens the file named like the device for reading; an invalid descriptor when there is none.
     */
    @Implementation
    protected static FileDescriptor SerialOpen(String path, int baudrate, int mode) {
        File port = new File(System.getProperty("quaviria.dev", "stubs/device"), new File(path).getName());
        try {
            return new FileInputStream(port).getFD();
        } catch (IOException e) {
            return new FileDescriptor();
        }
    }

    @Implementation
    protected Object SPIOpen(String spiDev, int speed_hz) {
        Log.i(TAG, "SPIOpen " + spiDev + " " + speed_hz);
        return null;
    }

    @Implementation
    protected byte[] SPITransfer(byte[] txbuffer) {
        Log.i(TAG, "SPITransfer " + ArrayUtils.bytesToString(txbuffer));
        return new byte[txbuffer.length];
    }

    private static Properties card() {
        File file = new File(System.getProperty("quaviria.card", "stubs/device/card.properties"));
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            Properties card = new Properties();
            card.load(reader);
            return card;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
