/*
 * Wraps one ParcelFileDescriptor and resets its file offset to 0 each time it is asked for, so
 * every caller reads from the start.
 */
package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Hands out a ParcelFileDescriptor positioned at its start.
 */
public final class ParcelFileDescriptorRewinder {
    private final ParcelFileDescriptor parcelFileDescriptor;

    public ParcelFileDescriptorRewinder(ParcelFileDescriptor parcelFileDescriptor) {
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    /**
     * The stream is not closed, as that would close the descriptor it shares.
     */
    public ParcelFileDescriptor rewindAndGet() throws IOException {
        // A FileInputStream on the descriptor shares its open file and offset, so setting the
        // channel position to 0 rewinds the descriptor itself.
        new FileInputStream(parcelFileDescriptor.getFileDescriptor()).getChannel().position(0);
        return parcelFileDescriptor;
    }
}
