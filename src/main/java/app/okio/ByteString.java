/*
 * Keeps a private copy of the bytes: of and toByteArray each clone, so neither the caller's array
 * nor a returned one can change it.
 */
package app.okio;

/**
 * An immutable sequence of bytes.
 */
public final class ByteString {
  private final byte[] data;

  private ByteString(byte[] data) {
    this.data = data;
  }

  public static ByteString of(byte... data) {
    return new ByteString(data.clone());
  }

  public byte[] toByteArray() {
    return data.clone();
  }
}
