/*
 * isNotEmpty delegates to app.bytes.ArrayUtils.isValid, which is false for null or zero-length
 * arrays.
 */
package helpers;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isNotEmpty(byte[] array) {
        return app.bytes.ArrayUtils.isValid(array);
    }
}
