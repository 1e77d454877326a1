/*
 * Checks Option: equals and hashCode follow the key alone, an empty key throws, and update encodes
 * the key's bytes with the value passed in, not the stored one.
 */
package app.option;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class OptionTest {

    @Test
    public void optionsAreEqualByKey() {
        assertEquals(Option.keyAndValue("size", 1), Option.keyAndValue("size", 2));
        assertEquals(Option.keyOnly("size").hashCode(), Option.keyAndValue("size", 2).hashCode());
        assertNotEquals(Option.keyOnly("size"), Option.keyOnly("width"));
        assertThrows(IllegalArgumentException.class, () -> Option.keyOnly(""));
    }

    @Test
    public void updateEncodesKeyBytesAndTheValuePassedIn() throws Exception {
        Option<Integer> option = Option.of("size", 1,
                (keyBytes, value, digest) -> digest.update((new String(keyBytes, StandardCharsets.UTF_8) + value).getBytes()));
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The encoder writes the key text and then the value, so the digest is fed "size9"; the
        // stored 1 plays no part.
        option.update(9, digest);

        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("size9".getBytes()), digest.digest());
        assertEquals(1, (int) option.getValue());

        Option.<Integer>keyOnly("size").update(9, digest);
        // The earlier digest() call reset the digest, and a key-only option writes nothing, so
        // this equals the hash of empty input.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());
    }
}
