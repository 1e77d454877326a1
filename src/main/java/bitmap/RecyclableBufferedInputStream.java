/*
 * Borrows its 64 KiB read buffer from an ArrayPool instead of allocating it, and gives it back in
 * release.
 */
package bitmap;

import java.io.BufferedInputStream;
import java.io.InputStream;

import pool.ArrayPool;

/**
 * A buffered, markable stream whose buffer is lent by an ArrayPool. release gives the buffer back;
 * the stream can't be read after it.
 */
public class RecyclableBufferedInputStream extends BufferedInputStream {
    private static final int BUFFER_SIZE = 64 * 1024;
    private final ArrayPool byteArrayPool;

    public RecyclableBufferedInputStream(InputStream in, ArrayPool byteArrayPool) {
        // Asks the parent for a 1-byte buffer, which is replaced right away, so no second large
        // array is made.
        super(in, 1);
        this.byteArrayPool = byteArrayPool;
        // Sets the inherited buf field, so every read and mark of the parent works on the pooled
        // array.
        buf = byteArrayPool.get(BUFFER_SIZE);
    }

    public synchronized void release() {
        // A second release does nothing, so the array goes back to the pool only once.
        if (buf != null) {
            byteArrayPool.put(buf);
            buf = null;
        }
    }
}
