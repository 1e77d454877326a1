/*
 * Takes calls from the platform channel by method name, turns their map arguments into
 * DeviceController calls, and sends back plain values or maps. The controller is swapped for a new
 * one on each "init" call. initKeyStore creates the channel and registers this handler, and attach
 * unregisters it and disposes the controller, so initKeyStore has to run before attach. Enum
 * arguments arrive as integers that index the enums' values().
 */
package app.hardware;

import android.os.Build;

import app.auth.bridge.PluginCallbacks;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves the "cardlanlibplugin" channel. Failures inside a case go to result.error with code
 * "1000", except in "init", which answers false.
 */
public class QuaviRiaPlugin implements PluginCallbacks, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private DeviceController controller;

    /**
     * Constructing the controller opens no hardware; that waits for "init" or the first
     * "supportCard" call.
     */
    public QuaviRiaPlugin() {
        controller = new DeviceController();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;

            // Answers true whenever init returns, even if the card part was marked unsupported;
            // callers ask "supportCard" for that.
            case "init":
                try {
                    // Each "init" disposes the controller and swaps in a new one, so its opened and
                    // unsupported flags start over.
                    controller.dispose();
                    controller = new DeviceController();
                    controller.init();
                    result.success(true);
                } catch (UnsatisfiedLinkError err) {
                    result.success(false);
                } catch (Exception err) {
                    result.success(false);
                }
                break;

            case "cardReset":
                try {
                    ArrayList<SectorRequest> reqs = null;
                    // A missing or empty list leaves reqs null, so only the UID is read and
                    // "lockers" comes back null.
                    ArrayList<HashMap> reqsBlock = call.argument("listReq");

                    if (reqsBlock != null && reqsBlock.size() > 0) {
                        reqs = new ArrayList<>();
                        for (HashMap item : reqsBlock) {
                            // String.valueOf turns a missing key into the text "null". hexToBytes
                            // then fails on it inside readBlock, which makes that read null.
                            String sectorKey = String.valueOf(item.get("sectorKey"));
                            // A missing or non-integer value throws here, and the catch below
                            // sends error "1000" for the whole call.
                            int lockerBlock = (int) item.get("lockerBlock");
                            int safeBlock = (int) item.get("safeBlock");
                            int integrationId = (int) item.get("integrationId");

                            reqs.add(new SectorRequest(integrationId, sectorKey, lockerBlock, safeBlock));
                        }
                    }

                    CardReadResult readed = controller.readCards(reqs);
                    HashMap<String, Object> ret = new HashMap<>();
                    ArrayList<HashMap<String, Object>> lockers = null;

                    // "lockers" is sent as null, not as an empty list, when nothing was read.
                    if (readed.lockers != null) {
                        lockers = new ArrayList<>();
                        for (CardEntry item : readed.lockers) {
                            HashMap<String, Object> temp = new HashMap<>();
                            temp.put("integrationId", item.integrationId);
                            temp.put("lockerData", item.lockerData);
                            temp.put("safeData", item.safeData);

                            lockers.add(temp);
                        }
                    }

                    ret.put("uId", readed.uid);
                    ret.put("lockers", lockers);

                    result.success(ret);
                } catch (Exception ex) {
                    result.error("1000", ex.getMessage(), ex);
                }
                break;

            case "getQrCode":
                try {
                    result.success(controller.readQrCode());
                } catch (Exception ex) {
                    result.error("1000", ex.getMessage(), ex);
                }
                break;

            case "supportCard":
                try {
                    result.success(controller.isCardSupported());
                } catch (Exception ex) {
                    result.error("1000", ex.getMessage(), ex);
                }
                break;

            case "supportQr":
                try {
                    result.success(controller.isQrSupported());
                } catch (Exception ex) {
                    result.error("1000", ex.getMessage(), ex);
                }
                break;

            case "led":
                try {
                    int lightn = call.argument("light");
                    // An index outside the enum throws ArrayIndexOutOfBoundsException, which is
                    // sent as error "1000".
                    DeviceController.LedColor light = DeviceController.LedColor.values()[lightn];
                    int togglen = call.argument("toggle");
                    DeviceController.Toggle toggle = DeviceController.Toggle.values()[togglen];
                    long timeout = -1L;

                    if (call.hasArgument("timeout"))
                        timeout = ((Number)call.argument("timeout")).longValue();

                    result.success(controller.setLed(light, toggle, timeout));
                } catch (Exception ex) {
                    result.error("1000", ex.getMessage(), ex);
                }
                break;

            case "buzzer":
                try {
                    int togglen = call.argument("toggle");
                    DeviceController.Toggle toggle = DeviceController.Toggle.values()[togglen];
                    long timeout = -1L;

                    if (call.hasArgument("timeout"))
                        timeout = ((Number)call.argument("timeout")).longValue();

                    result.success(controller.setBuzzer(toggle, timeout));
                } catch (Exception ex) {
                    result.error("1000", ex.getMessage(), ex);
                }
                break;

            case "relay":
                try {
                    // Relay one is used when "number" is absent.
                    DeviceController.Relay relay = DeviceController.Relay.one;

                    if (call.hasArgument("number")) {
                        int relayn = call.argument("number");
                        relay = DeviceController.Relay.values()[relayn];
                    }

                    int togglen = call.argument("toggle");
                    DeviceController.Toggle toggle = DeviceController.Toggle.values()[togglen];
                    long timeout = -1L;

                    if (call.hasArgument("timeout"))
                        timeout = ((Number)call.argument("timeout")).longValue();

                    result.success(controller.setRelay(relay, toggle, timeout));
                } catch (Exception ex) {
                    result.error("1000", ex.getMessage(), ex);
                }
                break;

            case "gpioInputRes":
                long timeout = -1L;

                // The timeout is converted outside the try, so a non-numeric value throws out of
                // onMethodCall rather than reaching result.error. Without it, -1 makes
                // waitForGpioChange return false at once.
                if (call.hasArgument("timeout"))
                    timeout = ((Number)call.argument("timeout")).longValue();

                try {
                    result.success(controller.waitForGpioChange(timeout));
                } catch (Exception e) {
                    result.error("1000", e.getMessage(), e);
                }
                break;

            case "gpioInput":
                try {
                    // Sends -1 when the GPIO proc file can't be read or parsed.
                    result.success(controller.readGpioInput());
                } catch (Exception e) {
                    result.error("1000", e.getMessage(), e);
                }
                break;

            default:
                result.notImplemented();
        }
    }

    @Override
    public void attach(PluginCallbacks.PluginBinding binding) {
        // Uses the channel created in initKeyStore; it unregisters this handler and releases the
        // hardware.
        channel.setMethodCallHandler(null);

        if (controller != null) {
            controller.dispose();
        }
    }

    @Override
    public void initKeyStore(PluginCallbacks.PluginBinding binding) {
        // The channel name here is the one the Dart side must call.
        channel = new MethodChannel(binding.getMessenger(), "cardlanlibplugin");
        channel.setMethodCallHandler(this);
    }
}
