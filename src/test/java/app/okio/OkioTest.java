/*
 * Round-trips every value kind through a file, checks the appending and replacing file sinks,
 * sends a line over a loopback socket, reads past the end of a short source, and tests the
 * getsockname error check, all through OkioKt's helpers.
 */
package app.okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OkioTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyKindOfValueRoundTripsThroughAFile() throws IOException {
        File file = folder.newFile();
        try (BufferedSink sink = OkioKt.sink(OkioKt.fileSink(file))) {
            // The file gets, in order: "héllo" as 6 UTF-8 bytes since é takes two, the text -42,
            // 12 34, 89 AB CD EF, 07, 01 02, the middle slice 03 04, and then 05 06.
            sink.writeUtf8("héllo").writeDecimalLong(-42).writeShort(0x1234).writeInt(0x89abcdef).writeByte(7)
                    .write(new byte[] {1, 2}).write(new byte[] {0, 3, 4, 0}, 1, 2)
                    .writeByteString(ByteString.of((byte) 5, (byte) 6));
            sink.write(ByteBuffer.wrap(new byte[] {8}));
            // writeAll returns the count it read: 4 for "tail", the last bytes of the file.
            assertEquals(4, sink.writeAll(OkioKt.inputStreamSource(new ByteArrayInputStream("tail".getBytes()))));
        }

        try (BufferedSource source = OkioKt.source(OkioKt.inputStreamSource(new FileInputStream(file)))) {
            // 6 is the byte length of "héllo", not its 5 characters.
            assertEquals("héllo", source.readUtf8(6));
            // Stops at the byte 0x12 of the short that follows, which is not a digit, so the
            // result is -42.
            assertEquals(-42, source.readDecimalLong());
            assertEquals(0x1234, source.readShort());
            assertEquals(0x89abcdef, source.readInt());
            assertEquals(7, source.readByte());
            assertArrayEquals(new byte[] {1, 2}, source.readByteArray(2));
            // Skips 03 04, the slice written with offset 1 and length 2.
            source.skip(2);
            assertArrayEquals(new byte[] {5, 6}, source.readByteString(2).toByteArray());
            ByteBuffer one = ByteBuffer.allocate(1);
            // The ByteBuffer has room for one byte, so exactly the 8 is read.
            assertEquals(1, source.read(one));
            assertEquals(8, one.get(0));
            assertEquals("tail", source.readString());
            assertTrue(source.exhausted());
        }
    }

    @Test
    public void appendingFileSinkAddsAndFileSinkReplaces() throws IOException {
        File file = folder.newFile();
        // Each sink is closed at once, so its text is in the file before the next sink opens it.
        OkioKt.sink(OkioKt.appendingFileSink(file, true)).writeUtf8("one").close();
        OkioKt.sink(OkioKt.appendingFileSink(file, true)).writeUtf8("two").close();
        assertEquals("onetwo", Files.readString(file.toPath()));

        // fileSink starts the file over, so only "three" remains.
        OkioKt.sink(OkioKt.fileSink(file)).writeUtf8("three").close();
        assertEquals("three", Files.readString(file.toPath()));
    }

    @Test
    public void socketsCarryALine() throws IOException {
        // Port 0 picks a free port; with a backlog of 1, the client's connection waits in the
        // queue until accept takes it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket accepted = server.accept()) {
            // Flushed so the line is on the socket before the other end asks for its five bytes.
            OkioKt.sink(OkioKt.socketSink(client)).writeUtf8("ping\n").flush();

            assertEquals("ping\n", OkioKt.source(OkioKt.socketSource(accepted)).readUtf8(5));
        }
    }

    @Test
    public void readsPastTheEndFail() {
        BufferedSource source = OkioKt.source(OkioKt.inputStreamSource(new ByteArrayInputStream(new byte[] {1, 2, 3})));

        // Only three bytes exist: require and readInt throw EOFException, and skip wraps it in
        // UncheckedIOException. The test expects all three bytes still unread afterwards, so
        // exhausted is false.
        assertThrows(EOFException.class, () -> source.require(4));
        assertThrows(EOFException.class, source::readInt);
        assertThrows(UncheckedIOException.class, () -> source.skip(4));
        assertFalse(source.exhausted());
    }

    @Test
    public void getsocknameErrorNeedsCauseAndMessage() {
        // true needs both a cause and a message containing "getsockname failed"; without either,
        // the answer is false.
        assertTrue(OkioKt.isAndroidGetsocknameError(new AssertionError("getsockname failed", new IOException())));
        assertFalse(OkioKt.isAndroidGetsocknameError(new AssertionError("getsockname failed")));
        assertFalse(OkioKt.isAndroidGetsocknameError(new AssertionError("other", new IOException())));
    }
}
