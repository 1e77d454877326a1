/*
 * Lets callers borrow byte arrays with get and give them back with put.
 */
package pool;

/**
 * Lends byte arrays and takes them back, so that buffers are reused.
 */
public interface ArrayPool {
    /** An array of at least size bytes. */
    byte[] get(int size);

    void put(byte[] array);
}
