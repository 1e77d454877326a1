package app.okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes.
 */
public interface Source extends Closeable {
   /**
    * Reads up to {@code byteCount} bytes from this source into {@code sink}.
    *
    * @param sink the destination {@link Buffer} to read into
    * @param byteCount the maximum number of bytes to read
    */
   long read(Buffer sink, long byteCount);

  /** Returns the timeout for this source. */
  Timeout timeout();

  /**
   * Closes this source.
   */
   @Override
   void close() throws IOException;
}
