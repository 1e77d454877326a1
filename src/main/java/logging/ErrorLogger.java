/*
 * Logs an exception at error level together with its stack trace.
 */
package logging;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /**
     * Writes the error to the log under the class's name.
     */
    public static void log(Class<?> source, Exception error) {
        // The tag is getSimpleName, which is empty for an anonymous class.
        Log.e(source.getSimpleName(), error.getMessage(), error);
    }
}
