/*
 * Adapts InputStream and OutputStream, including those of files and sockets, to the Source and
 * Sink types that the buffered wrappers use. Writes drain the given Buffer into the stream, reads
 * pull at most 8192 bytes per call into it, and each adapter has its own Timeout object.
 */
package app.okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * Sinks and sources over the JVM's streams, files and sockets. Stream failures, which Sink and
 * Source do not declare, are thrown as UncheckedIOException.
 */
public final class JvmOkioKt {
  private JvmOkioKt() {
  }

  public static Sink outputStreamSink(final OutputStream out) {
    return new Sink() {
      private final Timeout timeout = new Timeout();

      @Override public void write(Buffer source, long byteCount) {
        try {
          // readByteArray removes the bytes from source, so what is written leaves the caller's
          // Buffer.
          out.write(source.readByteArray(byteCount));
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }

      @Override public void flush() {
        try {
          out.flush();
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }

      @Override public Timeout timeout() {
        return timeout;
      }

      @Override public void close() {
        try {
          out.close();
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    };
  }

  public static Source inputStreamSource(final InputStream in) {
    return new Source() {
      private final Timeout timeout = new Timeout();

      @Override public long read(Buffer sink, long byteCount) {
        // Capped at 8192 bytes per call, so a larger byteCount still gets only what one stream
        // read gives, which may be fewer.
        byte[] bytes = new byte[(int) Math.min(byteCount, 8192)];
        int read;
        try {
          read = in.read(bytes);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        // At end of stream this returns -1 and leaves sink untouched.
        if (read == -1) {
          return -1;
        }
        sink.write(bytes, 0, read);
        return read;
      }

      @Override public Timeout timeout() {
        return timeout;
      }

      // Unlike the sink's close, this one passes IOException on unwrapped.
      @Override public void close() throws IOException {
        in.close();
      }
    };
  }

  public static Sink socketSink(Socket socket) throws IOException {
    // Closing this sink closes the socket's output stream, which closes the socket.
    return outputStreamSink(socket.getOutputStream());
  }

  public static Source socketSource(Socket socket) throws IOException {
    return inputStreamSource(socket.getInputStream());
  }

  /**
   * Bit 1 of {@code mask} means that {@code append} was not given, and it is then false.
   */
  public static Sink fileSinkWithFlags(File file, boolean append, int mask, Object unused)
      throws FileNotFoundException {
    // Only the lowest bit matters. With mask 1 or 3 the file is replaced even if append was true;
    // with mask 2 the given append stands. unused is never read.
    if ((mask & 1) != 0) {
      append = false;
    }
    return appendingFileSink(file, append);
  }

  public static Sink appendingFileSink(File file, boolean append) throws FileNotFoundException {
    // FileOutputStream creates the file when it can, and truncates it first unless append is true.
    return outputStreamSink(new FileOutputStream(file, append));
  }

  /** True for the AssertionError that Android throws when getsockname fails. */
  public static boolean isAndroidGetsocknameError(AssertionError e) {
    return e.getCause() != null && e.getMessage() != null
        && e.getMessage().contains("getsockname failed");
  }
}
