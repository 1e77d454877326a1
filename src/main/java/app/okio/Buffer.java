/*
 * Keeps the unread bytes between head and tail in one array. Reads move head forward, writes
 * append at tail, and the array is replaced only when a write doesn't fit.
 */
package app.okio;

import java.util.Arrays;

/**
 * A growable queue of bytes: written at the tail, read from the head.
 */
public final class Buffer {
  private byte[] data = new byte[0];
  private int head;
  private int tail;

  public long size() {
    return tail - head;
  }

  /** Returns the byte at {@code pos} from the head without removing it. */
  public byte getByte(long pos) {
    return data[head + (int) pos];
  }

  public void write(byte[] source, int offset, int len) {
    // Growth moves the unread bytes to index 0 and so reclaims the space before head. For example,
    // head 3, tail 5, length 5 and a 4-byte write give a new array of max(4, 6) = 6, head 0, and
    // tail 6 after the copy.
    if (tail + len > data.length) {
      int size = tail - head;
      byte[] grown = new byte[Math.max(2 * size, size + len)];
      System.arraycopy(data, head, grown, 0, size);
      data = grown;
      head = 0;
      tail = size;
    }
    System.arraycopy(source, offset, data, tail, len);
    tail += len;
  }

  /** Removes {@code byteCount} bytes, which must be buffered, and returns them. */
  public byte[] readByteArray(long byteCount) {
    // head moves past the returned bytes; the array never shrinks.
    byte[] bytes = Arrays.copyOfRange(data, head, head + (int) byteCount);
    head += (int) byteCount;
    return bytes;
  }
}
