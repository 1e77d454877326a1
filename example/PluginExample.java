/*
 * Builds a plugin, registers it on a BinaryMessenger of its own through a PluginSetup lambda, then
 * sends one MethodCall per app request on CHANNEL and prints each answer. Every reply goes to the
 * same printing MethodChannel.Result, so success, error and notImplemented answers show side by
 * side. init comes before getQrCode, which the plugin test also calls init for. attach(null) comes
 * last, because the plugin test shows the channel no longer answers after it.
 */
import app.auth.bridge.PluginCallbacks;
import app.auth.bridge.PluginSetup;
import app.hardware.QuaviRiaPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the engine's part, registers the plugin as the app's host does, and sends the
 * app's calls in turn, printing each reply. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    private static final String CHANNEL = "cardlanlibplugin";
    /**
     * Registration and every send use this one messenger, so the plugin's handler is found on it.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Test
    public void run() throws Exception {
        QuaviRiaPlugin plugin = new QuaviRiaPlugin();
        // configure hands the plugin to this lambda, which gives initKeyStore a binding holding
        // the application and this messenger; the other binding fields stay null.
        PluginSetup host = p -> p.initKeyStore(new PluginCallbacks.PluginBinding(
                RuntimeEnvironment.getApplication(), null, messenger, null, null, null, null));
        host.configure(plugin);

        call("getPlatformVersion", null);
        call("init", null);
        call("supportCard", null);
        call("supportQr", null);
        // listReq is a list of maps, one per card read, each keyed as request builds them.
        call("cardReset", args("listReq", new ArrayList<>(Arrays.asList(
                request(1, "FFFFFFFFFFFF", 8, 45), request(2, "FFFFFFFFFFFF", 12, 13)))));
        // Called twice because in the plugin test each call after init returns the next scan:
        // QR-0001, then QR-0002.
        call("getQrCode", null);
        call("getQrCode", null);
        call("led", args("light", 0, "toggle", 1, "timeout", 300));
        call("buzzer", args("toggle", 1, "timeout", 300));
        call("relay", args("number", 1, "toggle", 1, "timeout", 300));
        call("gpioInput", null);
        call("gpioInputRes", args("timeout", 100));
        call("unknownMethod", null);
        // In the plugin test a led call with light 2 is answered with error 1000; this call shows
        // how light 5 is answered.
        call("led", args("light", 5, "toggle", 1));

        // Waits longer than the 300 ms timeouts above, so the timed led, buzzer and relay calls
        // have switched back before the channel is closed.
        Thread.sleep(600);
        plugin.attach(null);
        // send's result tells whether a handler took the call; the plugin test expects false at
        // this point.
        System.out.println("after attach, the channel has a handler: "
                + messenger.send(CHANNEL, new MethodCall("getPlatformVersion", null), null));
    }

    private static HashMap<String, Object> request(int integrationId, String sectorKey, int lockerBlock, int safeBlock) {
        return args("integrationId", integrationId, "sectorKey", sectorKey,
                "lockerBlock", lockerBlock, "safeBlock", safeBlock);
    }

    /**
     * Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    private static HashMap<String, Object> args(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Prints the outcome of one call; arguments may be null, since most calls here pass none.
     */
    private void call(final String method, Map<String, Object> arguments) {
        messenger.send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void error(String code, String message, Object details) {
                System.out.println(method + " " + arguments + " -> error " + code + ": " + message);
            }

            @Override
            public void success(Object result) {
                System.out.println(method + " " + arguments + " -> " + result);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }
}
