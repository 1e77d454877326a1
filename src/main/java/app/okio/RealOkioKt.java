/*
 * Wraps a Sink or Source with a Buffer so callers can write and read typed values: big-endian
 * numbers, UTF-8 text and byte arrays. The sink gathers everything in its buffer and passes it on
 * only at flush or close. The source pulls from its Source in reads of up to SEGMENT_SIZE bytes
 * until a request is met, and keeps any extra for later reads.
 */
package app.okio;

import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Buffered sinks and sources over plain ones.
 */
public final class RealOkioKt {
  /**
   * How many bytes each read asks of the underlying Source.
   */
  private static final long SEGMENT_SIZE = 8192;

  private RealOkioKt() {
  }

  /** Gathers writes in its buffer and hands them all to {@code sink} on flush and on close. */
  public static BufferedSink sink(Sink sink) {
    return new RealBufferedSink(sink);
  }

  /** Fills its buffer from {@code source} as reads need. */
  public static BufferedSource source(Source source) {
    return new RealBufferedSource(source);
  }

  private static final class RealBufferedSink implements BufferedSink {
    private final Buffer buffer = new Buffer();
    private final Sink sink;
    private boolean closed;

    RealBufferedSink(Sink sink) {
      this.sink = sink;
    }

    @Override public Buffer buffer() {
      return buffer;
    }

    @Override public BufferedSink writeUtf8(String string) {
      return write(string.getBytes(StandardCharsets.UTF_8));
    }

    @Override public BufferedSink writeDecimalLong(long v) {
      return writeUtf8(Long.toString(v));
    }

    /**
     * Reads into this sink's own buffer until source returns -1, so nothing reaches the underlying
     * sink before flush or close; for the text "tail" it returns 4.
     */
    @Override public long writeAll(Source source) {
      long total = 0;
      for (long read; (read = source.read(buffer, SEGMENT_SIZE)) != -1; ) {
        total += read;
      }
      return total;
    }

    @Override public BufferedSink write(byte[] source) {
      return write(source, 0, source.length);
    }

    @Override public BufferedSink write(byte[] source, int offset, int len) {
      buffer.write(source, offset, len);
      return this;
    }

    @Override public BufferedSink writeByte(int b) {
      return write(new byte[] {(byte) b});
    }

    @Override public BufferedSink writeInt(int i) {
      // Big-endian: 0x89abcdef is written as the bytes 89 AB CD EF.
      return write(new byte[] {(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
    }

    @Override public BufferedSink writeShort(int s) {
      // Only the low 16 bits are kept; higher bits of s are dropped.
      return write(new byte[] {(byte) (s >>> 8), (byte) s});
    }

    @Override public BufferedSink writeByteString(ByteString byteString) {
      return write(byteString.toByteArray());
    }

    @Override public int write(ByteBuffer source) {
      // Consumes every remaining byte, leaving source's position at its limit.
      byte[] bytes = new byte[source.remaining()];
      source.get(bytes);
      write(bytes);
      return bytes.length;
    }

    @Override public void write(Buffer source, long byteCount) {
      write(source.readByteArray(byteCount));
    }

    @Override public void flush() {
      // The underlying sink is flushed even when nothing is buffered.
      if (buffer.size() > 0) {
        sink.write(buffer, buffer.size());
      }
      sink.flush();
    }

    @Override public boolean isOpen() {
      return !closed;
    }

    @Override public Timeout timeout() {
      return sink.timeout();
    }

    @Override public void close() {
      // A second close returns here, so the underlying sink is closed once.
      if (closed) {
        return;
      }
      closed = true;
      try {
        if (buffer.size() > 0) {
          sink.write(buffer, buffer.size());
        }
      } finally {
        // In finally so the underlying sink is closed even when the last write throws; that
        // exception still propagates.
        sink.close();
      }
    }
  }

  private static final class RealBufferedSource implements BufferedSource {
    private final Buffer buffer = new Buffer();
    private final Source source;
    private boolean closed;

    RealBufferedSource(Source source) {
      this.source = source;
    }

    /** Reads from the source until {@code byteCount} bytes are buffered; false at its end. */
    private boolean request(long byteCount) {
      // Each pass may add fewer bytes than asked, so the loop keeps reading. Bytes already read
      // stay buffered even if the end comes first.
      while (buffer.size() < byteCount) {
        if (source.read(buffer, SEGMENT_SIZE) == -1) {
          return false;
        }
      }
      return true;
    }

    @Override public Buffer buffer() {
      return buffer;
    }

    @Override public boolean exhausted() {
      // May read from the source to find out, and whatever it reads stays buffered.
      return !request(1);
    }

    @Override public void require(long byteCount) throws EOFException {
      if (!request(byteCount)) {
        throw new EOFException("expected " + byteCount + " bytes, had " + buffer.size());
      }
    }

    @Override public byte readByte() throws EOFException {
      return readByteArray(1)[0];
    }

    @Override public short readShort() throws EOFException {
      byte[] b = readByteArray(2);
      // Masking with 0xff stops a negative byte from spreading its sign; the bytes 12 34 give
      // 0x1234.
      return (short) ((b[0] & 0xff) << 8 | (b[1] & 0xff));
    }

    @Override public int readInt() throws EOFException {
      byte[] b = readByteArray(4);
      return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
    }

    /** Reads an optional '-' and the ASCII digits that follow it. */
    @Override public long readDecimalLong() throws EOFException {
      // An empty source throws EOFException here.
      require(1);
      int length = 0;
      while (request(length + 1)) {
        byte b = buffer.getByte(length);
        // A '-' is counted only as the first byte. After "héllo", the bytes '-', '4', '2' and then
        // 0x12 count three, so "-42" is parsed and 0x12 stays buffered.
        if ((b < '0' || b > '9') && (length > 0 || b != '-')) {
          break;
        }
        length++;
      }
      // When no digit is counted, parseLong throws NumberFormatException rather than EOFException.
      return Long.parseLong(readUtf8(length));
    }

    @Override public ByteString readByteString(long byteCount) throws EOFException {
      return ByteString.of(readByteArray(byteCount));
    }

    @Override public String readString() throws EOFException {
      // Drains the source fully, then decodes every buffered byte; at the end of the source the
      // result is an empty string.
      while (source.read(buffer, SEGMENT_SIZE) != -1) {
      }
      return readUtf8(buffer.size());
    }

    @Override public byte[] readByteArray(long byteCount) throws EOFException {
      // On a short source require throws before anything is removed, so the bytes stay buffered.
      require(byteCount);
      return buffer.readByteArray(byteCount);
    }

    @Override public void skip(long byteCount) {
      try {
        readByteArray(byteCount);
      } catch (EOFException e) {
        // skip declares no checked exception, so EOFException is wrapped.
        throw new UncheckedIOException(e);
      }
    }

    @Override public String readUtf8(long byteCount) throws EOFException {
      return new String(readByteArray(byteCount), StandardCharsets.UTF_8);
    }

    @Override public long read(Buffer sink, long byteCount) {
      if (!request(1)) {
        return -1;
      }
      // Hands over only what is buffered, up to byteCount, and reads from the source only when the
      // buffer is empty, so the count may be less than asked.
      byte[] bytes = buffer.readByteArray(Math.min(byteCount, buffer.size()));
      sink.write(bytes, 0, bytes.length);
      return bytes.length;
    }

    @Override public int read(ByteBuffer sink) {
      if (!request(1)) {
        return -1;
      }
      // A ByteBuffer with no room gets 0 bytes, once one byte has been requested.
      byte[] bytes = buffer.readByteArray(Math.min(sink.remaining(), buffer.size()));
      sink.put(bytes);
      return bytes.length;
    }

    @Override public boolean isOpen() {
      return !closed;
    }

    @Override public Timeout timeout() {
      return source.timeout();
    }

    @Override public void close() throws IOException {
      closed = true;
      source.close();
    }
  }
}
