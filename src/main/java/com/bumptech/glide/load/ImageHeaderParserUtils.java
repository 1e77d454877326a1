/*
 * Asks each ImageHeaderParser in list order for an image's orientation or type, stopping at the
 * first answer that is not -1 or UNKNOWN. The input can be a file descriptor, an input stream or a
 * ByteBuffer. Each public method wraps its input in an OrientationOperation or TypeOperation, and
 * runOrientationParsers or runTypeParsers loops over the parsers calling it. Every operation puts
 * the input back after each parser (rewound descriptor, reset stream, rewound buffer) so the next
 * parser starts from the same place. A null stream or buffer yields -1 or UNKNOWN without
 * consulting any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import pool.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import bitmap.RecyclableBufferedInputStream;

import util.ByteBufferUtils;

public final class ImageHeaderParserUtils {

    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool) throws IOException {
        return runOrientationParsers(parsers, new OrientationOperation() {
            @Override
            public int parse(ImageHeaderParser parser) throws IOException {
                // A fresh pooled stream over the rewound descriptor is opened for each parser; is
                // stays null if opening fails, which is why the catch checks it before releasing.
                RecyclableBufferedInputStream is = null;
                int orientation;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = parser.getOrientation(is, byteArrayPool);
                } catch (Throwable th) {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                // is cannot be null here, because reaching this line means both construction and
                // parsing succeeded.
                is.release();
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientationFromStream(List<ImageHeaderParser> parsers, InputStream baseIs,
            final ArrayPool byteArrayPool) throws IOException {
        if (baseIs == null) {
            return -1;
        }
        InputStream is = baseIs;
        // Parsers are retried on one stream through mark and reset, so a stream without mark
        // support is first wrapped in a pooled RecyclableBufferedInputStream.
        if (!baseIs.markSupported()) {
            is = new RecyclableBufferedInputStream(baseIs, byteArrayPool);
        }
        // The read limit is 5242880 bytes (5 × 1024 × 1024). A parser that reads past it may leave
        // reset unable to return to the mark.
        is.mark(5242880);
        final InputStream inputStream = is;
        return runOrientationParsers(parsers, new OrientationOperation() {
            @Override
            public int parse(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(inputStream, byteArrayPool);
                } finally {
                    // The reset runs even when the parser throws, so whoever reads next starts
                    // again at the marked header.
                    inputStream.reset();
                }
            }
        });
    }

    public static int getOrientationFromBuffer(List<ImageHeaderParser> parsers, final ByteBuffer buffer,
            final ArrayPool byteArrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return runOrientationParsers(parsers, new OrientationOperation() {
            @Override
            public int parse(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(buffer, byteArrayPool);
                } finally {
                    // Restores the buffer through ByteBufferUtils.rewind after every parser,
                    // whether it succeeded or threw.
                    ByteBufferUtils.rewind(buffer);
                }
            }
        });
    }

    /**
     * Returns the first result that is not -1. For example, parsers returning -1, 6 and 3 give 6,
     * and the third parser is never called. An empty list gives -1, and a parser's exception ends
     * the loop and propagates.
     */
    private static int runOrientationParsers(List<ImageHeaderParser> parsers, OrientationOperation operation)
            throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = operation.parse(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Uses the same per-parser descriptor handling as getOrientation, but calls getType, which
     * takes only the stream and no pool.
     */
    public static ImageType getType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool) throws IOException {
        return runTypeParsers(parsers, new TypeOperation() {
            @Override
            public ImageType parse(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                ImageType type;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = parser.getType(is);
                } catch (Throwable th) {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                is.release();
                rewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * Mirrors getOrientationFromStream, including the 5242880-byte mark and the wrap for streams
     * without mark support; a null stream gives UNKNOWN instead of -1.
     */
    public static ImageType getTypeFromStream(List<ImageHeaderParser> parsers, InputStream baseIs,
            final ArrayPool byteArrayPool) throws IOException {
        if (baseIs == null) {
            return ImageType.UNKNOWN;
        }
        InputStream is = baseIs;
        if (!baseIs.markSupported()) {
            is = new RecyclableBufferedInputStream(baseIs, byteArrayPool);
        }
        is.mark(5242880);
        final InputStream inputStream = is;
        return runTypeParsers(parsers, new TypeOperation() {
            @Override
            public ImageType parse(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(inputStream);
                } finally {
                    inputStream.reset();
                }
            }
        });
    }

    /**
     * Unlike getOrientationFromBuffer, takes no ArrayPool, because getType on a buffer is called
     * without one.
     */
    public static ImageType getTypeFromBuffer(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageType.UNKNOWN;
        }
        return runTypeParsers(parsers, new TypeOperation() {
            @Override
            public ImageType parse(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(buffer);
                } finally {
                    ByteBufferUtils.rewind(buffer);
                }
            }
        });
    }

    /**
     * The first type that is not UNKNOWN wins; an empty list, or parsers that all answer UNKNOWN,
     * give UNKNOWN.
     */
    private static ImageType runTypeParsers(List<ImageHeaderParser> parsers, TypeOperation operation) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageType type = operation.parse(parsers.get(i));
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageType.UNKNOWN;
    }

    /**
     * Lets one loop serve all three input kinds for orientation, as TypeOperation does for types.
     */
    private interface OrientationOperation {
        int parse(ImageHeaderParser parser) throws IOException;
    }

    private interface TypeOperation {
        ImageType parse(ImageHeaderParser parser) throws IOException;
    }
}
