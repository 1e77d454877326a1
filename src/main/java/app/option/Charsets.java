/*
 * A package-private alias of StandardCharsets.UTF_8 for the app.option package.
 */
package app.option;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class Charsets {
    static final Charset UTF_8 = StandardCharsets.UTF_8;

    private Charsets() {
    }
}
