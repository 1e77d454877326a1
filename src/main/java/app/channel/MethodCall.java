package app.channel;

import java.util.Map;

/**
 * One call on a MethodChannel: the method's name in a, and its arguments, a Map keyed by name.
 */
public final class MethodCall {
    public final String a;
    private final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /**
     * The argument under key, or null when there are no arguments or no such key.
     */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }

    public boolean c(String key) {
        return arguments != null && ((Map<?, ?>) arguments).containsKey(key);
    }
}
