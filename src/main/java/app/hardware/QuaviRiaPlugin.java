package app.hardware;

import android.os.Build;

import app.auth.bridge.PluginCallbacks;
import app.channel.MethodCall;
import app.channel.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves the "cardlanlibplugin" channel. Failures inside a case go to result.a with code "1000",
 * except in "init", which answers false.
 */
public class QuaviRiaPlugin implements PluginCallbacks, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private DeviceController controller;

    /**
     * Builds a controller without opening hardware; card calls open it on first use.
     */
    public QuaviRiaPlugin() {
        controller = new DeviceController();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.a) {
            case "getPlatformVersion":
                result.b("Android " + Build.VERSION.RELEASE);
                break;

            case "init":
                try {
                    // Each "init" disposes the controller and swaps in a new one, so its opened and
                    // unsupported flags start over.
                    controller.dispose();
                    controller = new DeviceController();
                    controller.init();
                    result.b(true);
                } catch (UnsatisfiedLinkError err) {
                    result.b(false);
                } catch (Exception err) {
                    result.b(false);
                }
                break;

            case "cardReset":
                try {
                    ArrayList<SectorRequest> reqs = null;
                    ArrayList<HashMap> reqsBlock = call.a("listReq");

                    if (reqsBlock != null && reqsBlock.size() > 0) {
                        reqs = new ArrayList<>();
                        for (HashMap item : reqsBlock) {
                            // A missing sectorKey becomes the text "null". That fails hex parsing
                            // in readBlock, so the request reads nothing.
                            String sectorKey = String.valueOf(item.get("sectorKey"));
                            // These unboxing casts throw if a field is missing or not an Integer;
                            // the catch reports it as "1000".
                            int lockerBlock = (int) item.get("lockerBlock");
                            int safeBlock = (int) item.get("safeBlock");
                            int integrationId = (int) item.get("integrationId");

                            reqs.add(new SectorRequest(integrationId, sectorKey, lockerBlock, safeBlock));
                        }
                    }

                    CardReadResult readed = controller.readCards(reqs);
                    HashMap<String, Object> ret = new HashMap<>();
                    ArrayList<HashMap<String, Object>> lockers = null;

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

                    result.b(ret);
                } catch (Exception ex) {
                    result.a("1000", ex.getMessage(), ex);
                }
                break;

            case "getQrCode":
                try {
                    String temp = controller.readQrCode();
                    result.b(temp);
                } catch (Exception ex) {
                    result.a("1000", ex.getMessage(), ex);
                }
                break;

            case "supportCard":
                try {
                    boolean temp = controller.isCardSupported();
                    result.b(temp);
                } catch (Exception ex) {
                    result.a("1000", ex.getMessage(), ex);
                }
                break;

            case "supportQr":
                try {
                    boolean temp = controller.isQrSupported();
                    result.b(temp);
                } catch (Exception ex) {
                    result.a("1000", ex.getMessage(), ex);
                }
                break;

            case "led":
                try {
                    int lightn = call.a("light");
                    // The integer indexes LedColor in declaration order. An out-of-range value
                    // throws and is reported as "1000".
                    DeviceController.LedColor light = DeviceController.LedColor.values()[lightn];
                    int togglen = call.a("toggle");
                    DeviceController.Toggle toggle = DeviceController.Toggle.values()[togglen];
                    long timeout = -1L;

                    // The timeout may be any Number. Without one it stays -1, which applies the
                    // state with no timed reversal.
                    if (call.c("timeout"))
                        timeout = ((Number)call.a("timeout")).longValue();

                    boolean temp = controller.setLed(light, toggle, timeout);
                    result.b(temp);
                } catch (Exception ex) {
                    result.a("1000", ex.getMessage(), ex);
                }
                break;

            case "buzzer":
                try {
                    int togglen = call.a("toggle");
                    DeviceController.Toggle toggle = DeviceController.Toggle.values()[togglen];
                    long timeout = -1L;

                    if (call.c("timeout"))
                        timeout = ((Number)call.a("timeout")).longValue();

                    boolean temp = controller.setBuzzer(toggle, timeout);
                    result.b(temp);
                } catch (Exception ex) {
                    result.a("1000", ex.getMessage(), ex);
                }
                break;

            case "relay":
                try {
                    // Without "number" the call drives relay one.
                    DeviceController.Relay relay = DeviceController.Relay.one;

                    if (call.c("number")) {
                        int relayn = call.a("number");
                        relay = DeviceController.Relay.values()[relayn];
                    }

                    int togglen = call.a("toggle");
                    DeviceController.Toggle toggle = DeviceController.Toggle.values()[togglen];
                    long timeout = -1L;

                    if (call.c("timeout"))
                        timeout = ((Number)call.a("timeout")).longValue();

                    boolean temp = controller.setRelay(relay, toggle, timeout);
                    result.b(temp);
                } catch (Exception ex) {
                    result.a("1000", ex.getMessage(), ex);
                }
                break;

            case "gpioInputRes":
                long timeout = -1L;

                // The timeout is converted outside the try, so a non-numeric value throws out of
                // onMethodCall rather than reaching result.a. Without it, -1 makes
                // waitForGpioChange return false at once.
                if (call.c("timeout"))
                    timeout = ((Number)call.a("timeout")).longValue();

                try {
                    // Blocks this thread for up to the timeout.
                    boolean data = controller.waitForGpioChange(timeout);
                    result.b(data);
                } catch (Exception e) {
                    result.a("1000", e.getMessage(), e);
                }
                break;

            case "gpioInput":
                try {
                    // -1 means the GPIO file could not be read or parsed.
                    long data = controller.readGpioInput();
                    result.b(data);
                } catch (Exception e) {
                    result.a("1000", e.getMessage(), e);
                }
                break;

            default:
                result.c();
        }
    }

    @Override
    public void attach(PluginCallbacks.PluginBinding binding) {
        channel.e(null);
        DeviceController controller = this.controller;

        if (controller != null) {
            controller.dispose();
        }
    }

    @Override
    public void initKeyStore(PluginCallbacks.PluginBinding binding) {
        // The case names in onMethodCall arrive on the channel named here.
        channel = new MethodChannel(binding.getMessenger(), "cardlanlibplugin");
        channel.e(this);
    }
}
