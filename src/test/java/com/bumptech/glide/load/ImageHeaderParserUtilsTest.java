/*
 * Checks that ImageHeaderParserUtils gives each parser in a list the input from its first byte,
 * for a stream, a byte buffer and a file descriptor, and returns the answer of the parser that
 * knows the type. The first parser always reads two bytes and answers UNKNOWN. The second can find
 * PNG only if the input is rewound between them. An empty list gives UNKNOWN and -1.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pool.ArrayPool;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
    private static final byte[] HEADER = {(byte) 0x89, 'P', 'N', 'G'};
    /**
     * Hands out new arrays and keeps none that are put back, so no pooled state carries over
     * between calls.
     */
    private static final ArrayPool POOL = new ArrayPool() {
        @Override
        public byte[] get(int size) {
            return new byte[size];
        }

        @Override
        public void put(byte[] array) {
        }
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Reads past the first byte, then answers that it doesn't know. */
    private static class SkimmingParser implements ImageHeaderParser {
        ImageType answer(int firstByte, int secondByte) {
            return ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(InputStream is) throws IOException {
            // Arguments are evaluated left to right, so firstByte is the first byte read; both
            // reads always happen, leaving the stream two bytes further on.
            return answer(is.read(), is.read());
        }

        @Override
        public ImageType getType(ByteBuffer byteBuffer) {
            // The mask turns 0x89, which get returns as -119, into 137, the value a stream's read
            // gives; 'P' is positive and needs no mask.
            return answer(byteBuffer.get() & 0xff, byteBuffer.get());
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool byteArrayPool) throws IOException {
            // Only a PNG answer gives orientation 6; any other type gives -1, as this parser
            // itself always does.
            return getType(is) == ImageType.PNG ? 6 : -1;
        }

        @Override
        public int getOrientation(ByteBuffer byteBuffer, ArrayPool byteArrayPool) {
            return getType(byteBuffer) == ImageType.PNG ? 6 : -1;
        }
    }

    /** Knows the header only when it reads it from its first byte. */
    private static class PngParser extends SkimmingParser {
        @Override
        ImageType answer(int firstByte, int secondByte) {
            return firstByte == 0x89 && secondByte == 'P' ? ImageType.PNG : ImageType.UNKNOWN;
        }
    }

    /**
     * The skimming parser comes first: without a rewind, PngParser would read 'N' and 'G' after it
     * and answer UNKNOWN.
     */
    private final List<ImageHeaderParser> parsers = Arrays.asList(new SkimmingParser(), new PngParser());

    @Test
    public void eachParserReadsFromTheStartAndTheFirstAnswerWins() throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), HEADER);

        try (InputStream in = new FileInputStream(file)) {
            assertEquals(ImageType.PNG, ImageHeaderParserUtils.getTypeFromStream(parsers, in, POOL));
        }
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(6, ImageHeaderParserUtils.getOrientationFromStream(parsers, in, POOL));
        }

        ByteBuffer buffer = ByteBuffer.wrap(HEADER);
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getTypeFromBuffer(parsers, buffer));
        // Reuses the buffer that the type lookup already read, and still expects 6, so both
        // parsers must again see the header from its start.
        assertEquals(6, ImageHeaderParserUtils.getOrientationFromBuffer(parsers, buffer, POOL));

        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            ParcelFileDescriptorRewinder rewinder = new ParcelFileDescriptorRewinder(descriptor);
            // The descriptor path must also hand each parser the file from offset 0 for PNG to be
            // found.
            assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, rewinder, POOL));
            assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, rewinder, POOL));
        }
    }

    @Test
    public void noParserGivesUnknown() throws IOException {
        List<ImageHeaderParser> none = Collections.emptyList();

        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getTypeFromBuffer(none, ByteBuffer.wrap(HEADER)));
        assertEquals(-1, ImageHeaderParserUtils.getOrientationFromBuffer(none, ByteBuffer.wrap(HEADER), POOL));
    }
}
