/*
 * Small conversions between ints, hex text and byte arrays, used for card data.
 */
package app.bytes;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * The cast keeps only the low 16 bits, so 0x10041 gives 'A'.
     */
    public static char intToChar(int value) {
        return (char) value;
    }

    /**
     * Reads hex text, so "0a" is 10.
     */
    public static char stringToChar(String hex) {
        // Text that isn't hex throws NumberFormatException; a value above 0xFFFF loses its high
        // bits in the cast.
        return (char) Integer.parseInt(hex, 16);
    }

    /**
     * Upper-case hex text of the bytes; "" for null, as a card entry may have one block unread.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02X prints a byte unsigned and padded, so -1 gives FF and 10 gives 0A.
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    public static boolean isValid(byte[] bytes) {
        // False for both null and a zero-length array.
        return bytes != null && bytes.length > 0;
    }
}
