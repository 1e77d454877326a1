package app.channel;

import messaging.BinaryMessenger;

/**
 * A named channel on the engine's messenger. e registers the handler that receives the calls sent
 * on this name; e(null) removes it.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The reply to one call: a is an error, b a success, c "not implemented".
     */
    public interface Result {
        void a(String code, String message, Object details);

        void b(Object result);

        void c();
    }
}
