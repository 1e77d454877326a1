/*
 * Declares header reading in two forms, from an InputStream or from a ByteBuffer; the orientation
 * methods also get an ArrayPool that lends byte arrays.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import pool.ArrayPool;

/**
 * Reads an image's type and orientation from its header. Unknown answers are ImageType.UNKNOWN
 * and -1.
 */
public interface ImageHeaderParser {

    ImageType getType(InputStream is) throws IOException;

    ImageType getType(ByteBuffer byteBuffer) throws IOException;

    int getOrientation(InputStream is, ArrayPool byteArrayPool) throws IOException;

    int getOrientation(ByteBuffer byteBuffer, ArrayPool byteArrayPool) throws IOException;

    enum ImageType {
        GIF, JPEG, PNG, WEBP, UNKNOWN
    }
}
