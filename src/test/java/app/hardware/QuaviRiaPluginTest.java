/*
 * Each test gets a fresh plugin registered on its own messenger, sends MethodCalls through it and
 * checks the recorded Reply. The device is steered by two system properties: quaviria.card names a
 * card file, and quaviria.dev names the folder that holds the ttyAMA4 port. Output timing is
 * checked through Robolectric's ShadowLog, and open QR ports through this process's /proc/self/fd
 * links.
 */
package app.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.auth.bridge.PluginCallbacks;
import app.auth.bridge.PluginSetup;

import com.quaviria.twoshowinonescreen.QuaviRiaStandardBus;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Sends the app's calls through the plugin's channel as the host does; the device is the stand-in
 * in stubs/ with its sample card and QR port.
 */
@RunWith(RobolectricTestRunner.class)
public class QuaviRiaPluginTest {
    private static final String KEY = "FFFFFFFFFFFF";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final QuaviRiaPlugin plugin = new QuaviRiaPlugin();

    @Before
    public void register() throws Exception {
        // Runs before each test, so the channel answers from the first call; JUnit builds a new
        // instance per test, so the plugin and messenger are new too.
        PluginSetup host = p -> p.initKeyStore(new PluginCallbacks.PluginBinding(
                RuntimeEnvironment.getApplication(), null, messenger, null, null, null, null));
        host.configure(plugin);
    }

    @After
    public void clearDevice() {
        // System properties are shared by the whole JVM, so they are cleared to keep one test's
        // device settings out of the next.
        System.clearProperty("quaviria.card");
        System.clearProperty("quaviria.dev");
    }

    @Test
    public void channelAnswersUntilAttachClosesIt() {
        assertEquals("Android 15", call("getPlatformVersion").value);
        // A method the plugin doesn't know gets notImplemented, not an error.
        assertTrue(call("noSuchMethod").notImplemented);

        // After attach(null) the channel has no handler: send returns false and the Reply receives
        // nothing.
        plugin.attach(null);

        assertFalse(messenger.send("cardlanlibplugin", new MethodCall("getPlatformVersion", null), new Reply()));
    }

    @Test
    public void initFindsCardReaderAndQrPort() throws Exception {
        assertEquals(true, call("init").value);
        assertEquals(true, call("supportCard").value);
        assertEquals(true, call("supportQr").value);

        // Counts the open QR port links after the first init; a second init must not open another.
        long portsOpen = qrPortsOpen();
        assertEquals(true, call("init").value);
        assertEquals(portsOpen, qrPortsOpen());

        // An empty folder has no ttyAMA4, so init still answers true while supportQr turns false.
        System.setProperty("quaviria.dev", folder.getRoot().getPath());
        assertEquals(true, call("init").value);
        assertEquals(false, call("supportQr").value);
    }

    @Test
    public void cardResetReadsLockersOfTheCard() {
        Map<?, ?> card = (Map<?, ?>) call("cardReset", "listReq", requests(7, KEY, 8, 45)).value;
        // uId is 32 bytes as 64 upper-case hex digits: 04A1B2C3 followed by 28 zero bytes.
        assertEquals("04A1B2C3" + "00".repeat(28), card.get("uId"));
        Map<?, ?> locker = (Map<?, ?>) ((List<?>) card.get("lockers")).get(0);
        assertEquals(7, locker.get("integrationId"));
        // Each block comes back as 16 bytes, so 32 hex digits.
        assertEquals("00112233445566778899AABBCCDDEEFF", locker.get("lockerData"));
        assertEquals("0102030405060708090A0B0C0D0E0F10", locker.get("safeData"));

        // Reading block 5 instead of 8 returns that block's own data.
        Map<?, ?> secondBlockOfSector = (Map<?, ?>) call("cardReset", "listReq", requests(7, KEY, 5, 45)).value;
        assertEquals("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF",
                ((Map<?, ?>) ((List<?>) secondBlockOfSector.get("lockers")).get(0)).get("lockerData"));

        // With a different key the card still answers, so uId matches, but the map carries no
        // lockers.
        Map<?, ?> wrongKey = (Map<?, ?>) call("cardReset", "listReq", requests(7, "000000000000", 8, 45)).value;
        assertEquals(card.get("uId"), wrongKey.get("uId"));
        assertNull(wrongKey.get("lockers"));

        HashMap<String, Object> lacksSafeBlock = args("integrationId", 7, "sectorKey", KEY, "lockerBlock", 8);
        // A request without safeBlock is answered with error code 1000 instead of a card map.
        assertEquals("1000", call("cardReset", "listReq", new ArrayList<>(Arrays.asList(lacksSafeBlock))).code);

        // With quaviria.card naming a file that does not exist, the reply is still a map, with an
        // empty uId and no lockers.
        System.setProperty("quaviria.card", new File(folder.getRoot(), "none").getPath());
        Map<?, ?> noCard = (Map<?, ?>) call("cardReset", "listReq", requests(7, KEY, 8, 45)).value;
        assertEquals("", noCard.get("uId"));
        assertNull(noCard.get("lockers"));
    }

    @Test
    public void getQrCodeGivesEachScanThenNothing() {
        call("init");

        // After init, each call returns the next scan in order, and an empty string once none are
        // left.
        assertEquals("QR-0001", call("getQrCode").value);
        assertEquals("QR-0002", call("getQrCode").value);
        assertEquals("", call("getQrCode").value);
    }

    @Test
    public void getQrCodeDropsAReplyThatStopsWithoutNewline() throws Exception {
        File port = new File(folder.getRoot(), "ttyAMA4");
        // mkfifo must be present on the host and exit 0; the pipe takes the port's name so that
        // init opens it as the QR port.
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        System.setProperty("quaviria.dev", folder.getRoot().getPath());

        // Opened for reading and writing, the pipe stays open as a scanner's port does.
        try (RandomAccessFile scanner = new RandomAccessFile(port, "rw")) {
            // The pipe already has a writer and five bytes without a newline when init opens the
            // port; opening a FIFO for reading alone waits until a writer exists.
            scanner.write("QR-00".getBytes());
            call("init");

            // A read that hangs is left behind on its own thread; closing the pipe ends it.
            ExecutorService caller = Executors.newSingleThreadExecutor();
            // get waits at most five seconds, so an answer that never comes fails the test with
            // TimeoutException; the partial line must give an empty string.
            assertEquals("", caller.submit(() -> call("getQrCode").value).get(5, TimeUnit.SECONDS));
            caller.shutdown();
        }
    }

    @Test
    public void outputsSwitchAndTimedOnesReverse() throws Exception {
        // Untimed switches answer true at once.
        assertEquals(true, call("buzzer", "toggle", 1).value);
        assertEquals(true, call("relay", "number", 1, "toggle", 0).value);
        // light 2 is refused with error code 1000, while light 0 below is accepted.
        assertEquals("1000", call("led", "light", 2, "toggle", 1).code);

        assertEquals(true, call("led", "light", 0, "toggle", 1, "timeout", 50).value);
        // Right after the timed call the last DeviceHandle log is release; 500 ms later, well past
        // the 50 ms timeout, it is stop. So the reversal runs after the reply.
        assertEquals("release", lastLog("DeviceHandle"));
        Thread.sleep(500);
        assertEquals("stop", lastLog("DeviceHandle"));
    }

    @Test
    public void gpioIsAbsentHere() {
        // gpioInput answers the Long -1 and gpioInputRes answers false here.
        assertEquals(-1L, call("gpioInput").value);
        assertEquals(false, call("gpioInputRes", "timeout", 100).value);
    }

    @Test
    public void resetCardRefusesShortBuffers() {
        QuaviRiaStandardBus bus = new QuaviRiaStandardBus();

        // resetCard answers -1 for a null buffer and -2 for a buffer of 15 bytes.
        assertEquals(-1, bus.resetCard(null));
        assertEquals(-2, bus.resetCard(new byte[15]));
    }

    private static long qrPortsOpen() throws IOException {
        // Lists this process's descriptors in Linux's /proc and counts those whose link target
        // ends with the name element ttyAMA4; Path.endsWith compares whole elements, not
        // characters.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).endsWith("ttyAMA4");
                } catch (IOException e) {
                    // A descriptor closed between the listing and the link read is not counted.
                    return false;
                }
            }).count();
        }
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws IndexOutOfBoundsException when the tag has no logs.
        return logs.get(logs.size() - 1).msg;
    }

    private static ArrayList<HashMap<String, Object>> requests(int integrationId, String key, int lockerBlock, int safeBlock) {
        return new ArrayList<>(Arrays.asList(args("integrationId", integrationId, "sectorKey", key,
                "lockerBlock", lockerBlock, "safeBlock", safeBlock)));
    }

    /**
     * Keys and values alternate; with no pairs the map is empty, so call never sends null
     * arguments.
     */
    private static HashMap<String, Object> args(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private Reply call(String method, Object... pairs) {
        Reply reply = new Reply();
        // The tests read the Reply as soon as send returns, so they rely on the plugin answering
        // inside send; the hanging getQrCode test moves call onto another thread for that reason.
        messenger.send("cardlanlibplugin", new MethodCall(method, args(pairs)), reply);
        return reply;
    }

    /**
     * Keeps the last outcome of one call: value for success, code for error with the message
     * dropped, and a flag for notImplemented; a field left untouched means no answer of that kind.
     */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        String code;
        boolean notImplemented;

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
        }

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
