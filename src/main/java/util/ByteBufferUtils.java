/*
 * Wraps ByteBuffer.rewind: position goes to 0, the mark is dropped, and the limit stays.
 */
package util;

import java.nio.ByteBuffer;

public final class ByteBufferUtils {
    private ByteBufferUtils() {
    }

    public static void rewind(ByteBuffer buffer) {
        buffer.rewind();
    }
}
