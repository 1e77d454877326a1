package app.okio;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;

/**
 * A source that keeps a buffer internally.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
  /** Returns this source's internal buffer. */
  Buffer buffer();

  /**
   * Returns true if there are no more bytes in this source.
   */
   boolean exhausted();

  /**
   * Returns when the buffer contains at least {@code byteCount} bytes. An {@link
   * EOFException} is thrown if they cannot be provided.
   */
   void require(long byteCount) throws EOFException;

  /** Removes a byte from this source and returns it. */
   byte readByte() throws EOFException;

   /**
    * Each fixed-size read declares EOFException, matching require, for when too few bytes remain.
    */
   short readShort() throws EOFException;

   int readInt() throws EOFException;

   long readDecimalLong() throws EOFException;

   ByteString readByteString(long byteCount) throws EOFException;

   String readString() throws EOFException;

   /**
    * The count is a long, as in require. Fails with EOFException when byteCount bytes cannot be
    * provided.
    */
   byte[] readByteArray(long byteCount) throws EOFException;

   /**
    * Unlike the read methods, skip declares no checked EOFException.
    */
   void skip(long byteCount);

  /** Reads and returns a UTF-8 encoded string. */
   String readUtf8(long byteCount) throws EOFException;
}
