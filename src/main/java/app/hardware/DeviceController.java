/*
 * Drives a card reader, a QR code serial port, two LEDs, a buzzer, two relays and a GPIO input
 * through one vendor bus object, one SPI bus and a proc file. init opens the vendor bus, the SPI
 * bus and the serial port on first use; card reads and the LED and buzzer go through the vendor
 * bus, relays go through SPI, and QR codes are read from a stream on the serial descriptor. The
 * LED, buzzer and relay setters can schedule the opposite state after a timeout on a per-output
 * daemon Timer, and each setter first cancels its output's pending Timer. Those setters and
 * dispose are synchronized on the instance, so a Timer callback waits while another of these calls
 * runs.
 */
package app.hardware;

import android.os.SystemClock;
import android.util.Log;

import com.quaviria.twoshowinonescreen.QuaviRiaStandardBus;

import app.bytes.ArrayUtils;
import app.lifecycle.Disposable;
import app.spi.SpiBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceController implements Disposable {
    /**
     * Set by init once it has run; from then on init returns at once, even after dispose.
     */
    private Boolean opened = false;
    /**
     * Set by init when the card initialisation code is not one of the accepted values;
     * isCardSupported reads it.
     */
    private Boolean cardUnsupported = false;
    /**
     * Wraps fileDescriptor only when init found it valid; readQrCode reads from it and dispose
     * closes it.
     */
    private FileInputStream inputStream;
    private FileDescriptor fileDescriptor;
    private QuaviRiaStandardBus bus;
    private SpiBus spiBus;
    /**
     * One pending auto-revert Timer per output, or null when none is scheduled; the matching
     * setter cancels it before acting.
     */
    private Timer relay1Timer;
    private Timer relay2Timer;
    private Timer buzzerTimer;
    private Timer greenLedTimer;
    private Timer redLedTimer;
    private final String TAG = "quaviria";

    /**
     * Reads at most two characters, enough for the small value a GPIO proc file gives. Unfilled
     * slots stay '\0', which trim strips, so a file holding "1\n" gives "1". Any read failure is
     * logged and gives null.
     */
    private String readFile(String file) {
        char[] chars = new char[2];

        try {
            Reader reader = new FileReader(new File(file));
            reader.read(chars, 0, chars.length);
            reader.close();
        } catch (Exception ex) {
            Log.e(TAG, file + "read error!!");
            return null;
        }

        return new String(chars).trim();
    }

    /**
     * Returns -1 when the file can't be read or isn't a number: a null from readFile also ends up
     * in the NumberFormatException catch, because Long.parseLong rejects null that way.
     */
    private long readGpio(String file) {
        long gpio = -1;
        String GpioRes;
        try {
            GpioRes = readFile(file);
            Log.d(TAG, "gpiores " + GpioRes);
            gpio = Long.parseLong(GpioRes);
        } catch (NumberFormatException gpioex) {
            Log.d(TAG, "gpioex " + gpioex);
        }
        return gpio;
    }

    /**
     * Creates the vendor bus lazily and runs stop, pause, start on it once. Any exception is
     * swallowed, so the result is whatever the field holds at that point and may be null.
     */
    private QuaviRiaStandardBus getBus() {
        try {
            if (bus == null) {
                bus = new QuaviRiaStandardBus();
                bus.stop();
                bus.pause();
                bus.start();
            }
        } catch (Exception e) {
        }

        return bus;
    }

    private SpiBus getSpiBus() {
        try {
            // The field is assigned before setRelay runs, so the getSpiBus call inside setRelay
            // returns this instance instead of creating another.
            if (spiBus == null) {
                spiBus = new SpiBus();
                spiBus.init();

                // Both relays are driven off whenever a new SPI bus is created.
                setRelay(Relay.one, Toggle.off);
                setRelay(Relay.two, Toggle.off);
            }
        } catch (Exception ex) {
            Log.e(TAG, "get spi", ex);
        }

        return spiBus;
    }

    /**
     * Turns each pair of hex digits into one byte, so "0aFF" gives {0x0a, (byte) 0xFF}. An odd
     * length throws IllegalArgumentException and a non-hex digit throws NumberFormatException from
     * Integer.parseInt.
     */
    private byte[] hexToBytes(String hexString) {
        byte[] bytes;
        int i;
        Log.d(TAG, "hexStringToByteArray: lenHex" + hexString.length());
        Log.d(TAG, "hexStringToByteArray: remaind " + hexString.length() % 2);

        if (hexString.length() % 2 != 0)
            throw new IllegalArgumentException();

        char[] hexChars = hexString.toCharArray();

        bytes = new byte[hexString.length() / 2];

        // The loop index advances twice per pass: once inside the concatenation and once in the
        // loop header. After the first increment i is odd, so i / 2 is the byte index: for i = 1
        // it is 0 and for i = 3 it is 1.
        for (i = 0; i < hexString.length(); i++) {
            String swap = "" + hexChars[i++] + hexChars[i];
            bytes[i / 2] = (byte) Integer.parseInt(swap, 16);
        }

        return bytes;
    }

    /**
     * Reads one block with a hex key and returns null when the read fails, throws or gives an
     * empty array. Because of that, callers only have to test for null or length.
     */
    private byte[] readBlock(String key, int blockNumber) {
        byte[] data = null;
        // The key is trimmed before decoding, so padding spaces don't make its length odd.
        String trimmedKey = key.trim();

        try {
            // Sectors hold four blocks, so block 45 gives sector 11 and index 1.
            int sector = blockNumber / 4;
            int newBlock = blockNumber % 4;
            Log.d(TAG, "Read: block: " + blockNumber + " sector: " + sector + " blidx: " + newBlock);

            char readSector = ArrayUtils.intToChar(sector);
            Log.d(TAG, "readSector: " + readSector);
            char readBlock = ArrayUtils.intToChar(newBlock);
            Log.d(TAG, "readBlock: " + readBlock);
            char readVf = ArrayUtils.intToChar(1);
            Log.d(TAG, "readVf: " + readVf);
            char readMode = ArrayUtils.stringToChar("0a");
            Log.d(TAG, "readMode: " + readMode);
            byte[] readKey = hexToBytes(trimmedKey);
            Log.d(TAG, "readKey: " + readKey);
            // Uses the bus field directly rather than getBus, so it depends on init having created
            // the bus first.
            data = bus.readSector(readSector, readBlock, readVf, readKey, readMode);

            // An empty reply is made null, so callers treat it like a failed read.
            if (data != null && data.length <= 0)
                data = null;

            if (data != null)
                Log.d(TAG, "readBlock: block: " + blockNumber + " data: " + ArrayUtils.bytesToString(data));
        } catch (Exception ex) {
            // Every failure, including a bad key from hexToBytes, ends here and the method returns
            // null.
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }

        return data;
    }

    public Boolean isCardUnsupported() {
        return cardUnsupported;
    }

    /**
     * Cancels pending timers, closes the QR port and drops the bus references; a later getBus or
     * getSpiBus call creates new ones.
     */
    @Override
    public synchronized void dispose() {
        // Only the bus references are dropped; opened is left true, so init on this same instance
        // would return without reopening anything.
        Log.d(TAG, "dispose: Quaviria");

        for (Timer timer : new Timer[]{relay1Timer, relay2Timer, buzzerTimer, greenLedTimer, redLedTimer})
            if (timer != null)
                timer.cancel();

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "dispose: ", e);
            }
        }

        if (spiBus != null) {
            spiBus = null;
        }

        if (bus != null) {
            bus = null;
        }
    }

    /**
     * Gives -1 when the proc file can't be read or parsed.
     */
    public long readGpioInput() {
        return readGpio("/proc/gpio_get/rp_gpio_get");
    }

    /**
     * Polls the GPIO proc file every 45 ms until a read differs from the baseline or the timeout
     * runs out. A timeout under 50 ms, -1 included, returns false without reading.
     */
    public boolean waitForGpioChange(long timeout) {
        if (timeout == -1 || timeout < 50)
            return false;

        int interval = 45;
        long until = System.currentTimeMillis() + timeout;
        long gpioPrev;
        long gpioNow;

        // This first value is overwritten in the loop before it is compared.
        gpioNow = readGpio("/proc/gpio_get/rp_gpio_get");
        // The baseline is read once and never updated, so any later read that differs from it
        // returns true, including a failed read of -1 against a numeric baseline.
        gpioPrev = readGpio("/proc/gpio_get/rp_gpio_get");

        // With a timeout of 200 the loop makes about five reads, 45 ms apart, before it gives up.
        while (System.currentTimeMillis() < until) {
            gpioNow = readGpio("/proc/gpio_get/rp_gpio_get");

            if (gpioPrev != gpioNow) {
                return true;
            }

            SystemClock.sleep(interval);
        }

        return false;
    }

    /**
     * Sets the LED without scheduling a revert.
     */
    public Boolean setLed(LedColor light, Toggle toggle) {
        return setLed(light, toggle, -1L);
    }

    /**
     * With a positive timeout, schedules the opposite state after that many milliseconds. The
     * callback uses the two-argument form, so it sends one pulse and schedules nothing more. Each
     * colour has its own Timer, and a new call cancels that colour's pending revert first. Green
     * on calls bus release and green off calls bus stop; red on calls bus reset and red off calls
     * bus pause.
     */
    public synchronized Boolean setLed(LedColor light, Toggle toggle, final long timeout) {
        switch (light) {
            case green:
                if (greenLedTimer != null) {
                    greenLedTimer.cancel();
                    greenLedTimer = null;
                }

                switch (toggle) {
                    case on:
                        getBus().release();
                        if (timeout > 0) {
                            // Timer(true) runs on a daemon thread, so a pending revert doesn't
                            // keep the process alive.
                            greenLedTimer = new Timer(true);
                            greenLedTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    setLed(LedColor.green, Toggle.off);
                                }
                            }, timeout);
                        }

                        return true;

                    case off:
                        getBus().stop();
                        if (timeout > 0) {
                            greenLedTimer = new Timer(true);
                            greenLedTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    setLed(LedColor.green, Toggle.on);
                                }
                            }, timeout);
                        }

                        return true;
                }

                break;

            case red:
                if (redLedTimer != null) {
                    redLedTimer.cancel();
                    redLedTimer = null;
                }

                switch (toggle) {
                    case on:
                        getBus().reset();
                        if (timeout > 0) {
                            redLedTimer = new Timer(true);
                            redLedTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    setLed(LedColor.red, Toggle.off);
                                }
                            }, timeout);
                        }

                        return true;

                    case off:
                        getBus().pause();
                        if (timeout > 0) {
                            redLedTimer = new Timer(true);
                            redLedTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    setLed(LedColor.red, Toggle.on);
                                }
                            }, timeout);
                        }

                        return true;
                }

                break;
        }

        return false;
    }

    /**
     * Returns a result with an empty UID and null entries when no card answers. Otherwise it reads
     * both blocks of each request with that request's key. An entry is added when either block
     * gave data, so two requests where only the second reads give a list of one.
     */
    public CardReadResult readCards(ArrayList<SectorRequest> readRequests) {
        ArrayList<CardEntry> ret = null;
        String uid = readCardUidString();

        // An empty UID means no card or no card support, so no blocks are read then.
        if (!uid.isEmpty())
            if (readRequests != null && readRequests.size() > 0) {
                for (SectorRequest item : readRequests) {
                    byte[] lockerData = readBlock(item.sectorKey, item.lockerBlock);
                    byte[] safeData = readBlock(item.sectorKey, item.safeBlock);

                    if ((lockerData != null && lockerData.length > 0) || (safeData != null && safeData.length > 0)) {
                        if (ret == null)
                            ret = new ArrayList<>();

                        ret.add(new CardEntry(item.integrationId, ArrayUtils.bytesToString(lockerData), ArrayUtils.bytesToString(safeData)));
                    }
                }
            }

        return new CardReadResult(uid, ret);
    }

    /**
     * Returns null when card support is off or resetCard returns 1. Otherwise it returns the fixed
     * 32-byte buffer that resetCard filled. isCardSupported calls init, so the first call here
     * opens the hardware.
     */
    public byte[] readCardUid() {
        byte[] cardUid = null;

        if (isCardSupported()) {
            cardUid = new byte[32];
            int reset = getBus().resetCard(cardUid);

            if (reset == 1)
                return null;
        }

        return cardUid;
    }

    /**
     * Gives "" instead of null when no UID is available, which readCards tests with isEmpty.
     */
    public String readCardUidString() {
        String uid = "";
        byte[] cardUid = readCardUid();

        if (ArrayUtils.isValid(cardUid))
            uid = ArrayUtils.bytesToString(cardUid);

        return uid;
    }

    /**
     * Reads while bytes keep arriving, up to and including the first newline. A reply of three
     * or more bytes is dropped when byte 0 is 0, byte 1 is 5 or byte 2 is 0. Returns the text
     * before the first "\r\n", or "" when there is none or the reply starts with it.
     */
    public String readQrCode() {
        String ret = "";

        try {
            if (isQrSupported()) {
                List<Byte> listq = new ArrayList<>();
                byte[] buf;
                int totalRead = 0;

                // Reading starts only if a byte is already waiting, so a call with nothing pending
                // returns "" at once.
                if (inputStream.available() > 0) {
                    int i = 0;
                    // Each byte is taken only after qrByteArrives confirmed one is available. A
                    // pause of 100 ms or more therefore ends the read, even without a newline.
                    while (qrByteArrives() && (i = inputStream.read()) >= 0) {
                        listq.add((byte) i);
                        totalRead++;

                        if (i == '\n')
                            break;
                    }
                }

                buf = new byte[listq.size()];
                for (int i = 0; i < buf.length; i++) {
                    buf[i] = listq.get(i);
                }

                // Replies shorter than three bytes skip this check and are kept.
                if (totalRead >= 3) {
                    boolean valid = buf[0] != 0 && buf[1] != 5 && buf[2] != 0;

                    if (!valid)
                        totalRead = 0;
                }

                if (totalRead > 0) {
                    // Decodes with the platform default charset. A reply "AB12\r\n" gives "AB12".
                    String recv = new String(buf, 0, totalRead);
                    StringBuilder barcode = new StringBuilder();
                    barcode.append(recv);

                    if (barcode.indexOf("\r\n") > 0)
                        ret = barcode.substring(0, barcode.indexOf("\r\n"));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getQrcode: ", e);
        }

        return ret;
    }

    /**
     * Waits up to 100 ms for the QR port to have a byte, so that a reply still arriving is read
     * whole and one that stops without a newline ends the read.
     */
    private boolean qrByteArrives() throws IOException {
        // Uses the uptime clock, so a change to wall-clock time doesn't lengthen the wait; it
        // checks about every 5 ms.
        long until = SystemClock.uptimeMillis() + 100;
        while (inputStream.available() <= 0 && SystemClock.uptimeMillis() < until)
            SystemClock.sleep(5);
        return inputStream.available() > 0;
    }

    /**
     * Runs once per instance: opened is set at the end whatever the card result, so a later call
     * never retries. The card init codes 0, -2, -3 and -4 count as success; any other marks the
     * card unsupported. Exceptions from the bus or serial open reach the caller.
     */
    public Boolean init() {
        if (opened)
            return opened;

        int temp = getBus().initDevice();
        if (temp == 0 || temp == -2 || temp == -3 || temp == -4) {
            opened = true;
        } else {
            cardUnsupported = true;
        }

        // Creates the SPI bus, which also switches both relays off.
        getSpiBus();

        // qr serial
        fileDescriptor = getBus().openSerial("/dev/ttyAMA4", 9600, 0);

        // The stream is only created for a valid descriptor; otherwise isQrSupported stays false.
        if (fileDescriptor.valid()) {
            inputStream = new FileInputStream(fileDescriptor);
        }

        opened = true;
        return opened;
    }

    /**
     * Calls init first, so asking the question also opens the devices if needed.
     */
    public boolean isCardSupported() {
        return init() && !isCardUnsupported();
    }

    /**
     * Does not call init, so it is false until init has opened the serial port.
     */
    public boolean isQrSupported() {
        return fileDescriptor != null && fileDescriptor.valid() && inputStream != null;
    }

    public boolean setBuzzer(Toggle toggle) {
        return setBuzzer(toggle, -1L);
    }

    /**
     * Works like setLed: it cancels any pending revert, and with a positive timeout it schedules
     * one opposite toggle. On calls bus resume and off calls bus start.
     */
    public synchronized boolean setBuzzer(Toggle toggle, final long timeout) {
        if (buzzerTimer != null) {
            buzzerTimer.cancel();
            buzzerTimer = null;
        }

        switch (toggle) {
            case on:
                getBus().resume();
                if (timeout > 0) {
                    buzzerTimer = new Timer(true);
                    buzzerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            setBuzzer(Toggle.off);
                        }
                    }, timeout);
                }

                return true;

            case off:
                getBus().start();
                if (timeout > 0) {
                    buzzerTimer = new Timer(true);
                    buzzerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            setBuzzer(Toggle.on);
                        }
                    }, timeout);
                }

                return true;
        }

        return false;
    }

    public boolean setRelay(final Relay relay, Toggle toggle) {
        return setRelay(relay, toggle, -1L);
    }

    /**
     * Each relay is named by ASCII bytes, "A_08" for one and "B_06" for two. header[0] carries the
     * name's length, 4. The on branch sends command byte 1 and the off branch sends 2.
     */
    public synchronized boolean setRelay(final Relay relay, Toggle toggle, final long timeout) {
        Log.d(TAG, "start togglerelay: " + relay + " toggle: " + toggle + " timot: " + timeout);

        byte[] pinName;
        byte[] header;

        // Any relay other than two uses the first pin name.
        pinName = "A_08".getBytes();
        if (relay.equals(Relay.two)) {
            pinName = "B_06".getBytes();
        }

        // Only header[0] is set; the other three header bytes stay zero.
        header = new byte[]{0, 0, 0, 0};
        header[0] = (byte) pinName.length;

        // Any relay that is not one uses the second Timer.
        if (relay == Relay.one) {
            if (relay1Timer != null) {
                relay1Timer.cancel();
                relay1Timer = null;
                Log.d(TAG, "clear timeRelay1");
            }
        } else {
            if (relay2Timer != null) {
                relay2Timer.cancel();
                relay2Timer = null;
                Log.d(TAG, "clear timeRelay2");
            }
        }

        switch (toggle) {
            case on:
                // On and off both use opcode 0x10.
                getSpiBus().transfer((byte) 0x10, (byte) 1, header, pinName);
                if (timeout > 0) {
                    if (relay == Relay.one) {
                        relay1Timer = new Timer(true);
                        relay1Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "start relay1 off before on");
                                // The two-argument form schedules nothing, so a timed call makes a
                                // single pulse.
                                setRelay(relay, Toggle.off);
                            }
                        }, timeout);
                    } else {
                        relay2Timer = new Timer(true);
                        relay2Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "start relay2 off before on");
                                setRelay(relay, Toggle.off);
                            }
                        }, timeout);
                    }
                }

                return true;

            case off:
                getSpiBus().transfer((byte) 0x10, (byte) 2, header, pinName);
                if (timeout > 0) {
                    if (relay == Relay.one) {
                        relay1Timer = new Timer(true);
                        relay1Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "start relay1 on before off");
                                setRelay(relay, Toggle.on);
                            }
                        }, timeout);
                    } else {
                        relay2Timer = new Timer(true);
                        relay2Timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "start relay2 on before off");
                                setRelay(relay, Toggle.on);
                            }
                        }, timeout);
                    }
                }

                return true;
        }

        return false;
    }

    /**
     * QuaviRiaPlugin picks from values() by integer, so declaration order is the wire format: one
     * is 0, two is 1.
     */
    public enum Relay {
        one, two
    }

    /**
     * QuaviRiaPlugin picks from values() by integer, so off is 0 and on is 1.
     */
    public enum Toggle {
        off, on
    }

    /**
     * QuaviRiaPlugin picks from values() by integer, so green is 0 and red is 1.
     */
    public enum LedColor {
        green, red
    }
}
