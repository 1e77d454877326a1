/*
 * Stateless static facade. sink and source forward to RealOkioKt, and every file, stream and
 * socket factory forwards unchanged to JvmOkioKt.
 */
package app.okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class OkioKt {
    /**
     * Turns a raw Sink into a BufferedSink, which keeps its own Buffer as the BufferedSink
     * interface declares; source does the same for a Source.
     */
    public static final BufferedSink sink(Sink sink) {
        return RealOkioKt.sink(sink);
    }

    public static final BufferedSource source(Source source) {
        return RealOkioKt.source(source);
    }

    public static final boolean isAndroidGetsocknameError(AssertionError e) {
        return JvmOkioKt.isAndroidGetsocknameError(e);
    }

    /**
     * Goes through fileSinkWithFlags with append false, mask 1 and a null last argument, not
     * through appendingFileSink.
     */
    public static final Sink fileSink(File file) throws FileNotFoundException {
        return fileSinkWithFlags(file, false, 1, null);
    }

    public static final Sink appendingFileSink(File file, boolean append) throws FileNotFoundException {
        return JvmOkioKt.appendingFileSink(file, append);
    }

    public static final Sink outputStreamSink(OutputStream out) {
        return JvmOkioKt.outputStreamSink(out);
    }

    public static final Sink socketSink(Socket socket) throws IOException {
        return JvmOkioKt.socketSink(socket);
    }

    /**
     * Unlike the other methods this one is not final; all four arguments reach JvmOkioKt
     * unchanged.
     */
    public static Sink fileSinkWithFlags(File file, boolean append, int mask, Object unused) throws FileNotFoundException {
        return JvmOkioKt.fileSinkWithFlags(file, append, mask, unused);
    }

    public static final Source inputStreamSource(InputStream in) {
        return JvmOkioKt.inputStreamSource(in);
    }

    public static final Source socketSource(Socket socket) throws IOException {
        return JvmOkioKt.socketSource(socket);
    }
}
