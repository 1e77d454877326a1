package app.okio;

import java.nio.channels.WritableByteChannel;

/**
 * A sink that keeps a buffer internally.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
  /** Returns this sink's internal buffer. */
  Buffer buffer();

  /**
   * Every write method returns a BufferedSink, so writes can be chained.
   */
  BufferedSink writeUtf8(String string);

  BufferedSink writeDecimalLong(long v);

  /**
   * Writes everything read from {@code source} to this sink and returns the number of bytes.
   */
  long writeAll(Source source);

  BufferedSink write(byte[] source);

  /**
   * The offset and len arguments select a slice of source rather than the whole array.
   */
  BufferedSink write(byte[] source, int offset, int len);

  BufferedSink writeByte(int b);

  BufferedSink writeInt(int i);

  BufferedSink writeShort(int s);

  BufferedSink writeByteString(ByteString byteString);

  /**
   * Writes all buffered data to the underlying sink.
   */
   @Override
   void flush();
}
