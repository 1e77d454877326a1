package app.okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points that only forward to RealOkioKt or JvmOkioKt and add no logic of their own.
 */
public final class OkioKt {
    public static final BufferedSink sink(Sink $this$sink) {
        return RealOkioKt.sink($this$sink);
    }

    public static final BufferedSource source(Source $this$source) {
        return RealOkioKt.source($this$source);
    }

    public static final boolean isAndroidGetsocknameError(AssertionError $receiver) {
        return JvmOkioKt.isAndroidGetsocknameError($receiver);
    }

    public static final Sink fileSink(File $receiver) throws FileNotFoundException {
        // Passes false, 1 and null to fileSinkWithFlags, which forwards them unchanged to
        // JvmOkioKt.
        return fileSinkWithFlags($receiver, false, 1, null);
    }

    public static final Sink appendingFileSink(File $receiver, boolean append) throws FileNotFoundException {
        return JvmOkioKt.appendingFileSink($receiver, append);
    }

    public static final Sink outputStreamSink(OutputStream $receiver) {
        return JvmOkioKt.outputStreamSink($receiver);
    }

    public static final Sink socketSink(Socket $receiver) throws IOException {
        return JvmOkioKt.socketSink($receiver);
    }

    public static Sink fileSinkWithFlags(File file, boolean z, int i, Object obj) throws FileNotFoundException {
        return JvmOkioKt.fileSinkWithFlags(file, z, i, obj);
    }

    public static final Source inputStreamSource(InputStream $this$source) {
        return JvmOkioKt.inputStreamSource($this$source);
    }

    public static final Source socketSource(Socket $receiver) throws IOException {
        return JvmOkioKt.socketSource($receiver);
    }
}
