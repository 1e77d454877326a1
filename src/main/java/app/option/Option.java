/*
 * Pairs a non-empty key with an optional value and an Encoder that writes them into a
 * MessageDigest. Equality and hash code use only the key, so two options with the same key and
 * different values are equal. update encodes the value passed to it, not the stored one. The
 * keyOnly and keyAndValue factories use a shared encoder that leaves the digest unchanged.
 */
package app.option;

import java.security.MessageDigest;

import app.util.Preconditions;

public final class Option<T> {
    private final String key;
    private final T value;
    private final Encoder<T> encoder;
    /**
     * Cached UTF-8 bytes of the key, built on first use. Volatile makes a cached array visible
     * across threads; two threads may both build it, but the bytes are equal.
     */
    private volatile byte[] keyBytes;

    public static <T> Option<T> of(String key, T value, Encoder<T> encoder) {
        return new Option<>(key, value, encoder);
    }

    private Option(String key, T value, Encoder<T> encoder) {
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.encoder = Preconditions.checkNotNull(encoder);
    }

    private static <T> Encoder<T> emptyEncoder() {
        // One shared no-op instance serves every type parameter through this unchecked cast, which
        // holds because it never touches the value.
        return (Encoder)NO_OP_ENCODER;
    }

    private byte[] getKeyBytes() {
        if (this.keyBytes == null) {
            this.keyBytes = this.key.getBytes(Charsets.UTF_8);
        }

        return this.keyBytes;
    }

    public static <T> Option<T> keyOnly(String key) {
        return new Option<T>(key, null, emptyEncoder());
    }

    public static <T> Option<T> keyAndValue(String key, T value) {
        return new Option<T>(key, value, emptyEncoder());
    }

    public T getValue() {
        return value;
    }

    /**
     * Ignores value and encoder, so an option can be found in a set by key alone.
     */
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        } return false;
    }

    public void update(T value, MessageDigest digest) {
        // The digest receives whatever the encoder writes for the key bytes and the given value;
        // the no-op encoder adds nothing.
        encoder.encode(getKeyBytes(), value, digest);
    }

    public int hashCode() {
        return key.hashCode();
    }

    public String toString() {
        return "Option{key='" + key + '\'' + '}';
    }

    public interface Encoder<T> {
        void encode(byte[] keyBytes, T value, MessageDigest digest);
    }

    // Encoder that adds nothing to the digest.
    private static final Encoder<Object> NO_OP_ENCODER = new Encoder<Object>() {
        public void encode(byte[] keyBytes, Object value, MessageDigest digest) { } }; }
