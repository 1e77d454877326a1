/*
 * Declares a ChunkSource for DASH. Its Factory builds instances from a data source, period, chunk
 * holder, manifest, formats, event dispatcher and listeners, and a built source can later be
 * handed a new manifest or period.
 */
package com.google.android.exoplayer2.source.dash;

import manifest.Manifest;

import upstream.DataSource;
import upstream.TransferListener;

import java.util.List;

import format.Format;

import listener.Listener;

import chunk.ChunkSource;

import holder.ChunkHolder;

import period.Period;

public interface DashChunkSource extends ChunkSource {

    public interface Factory {

        DashChunkSource createDashChunkSource(DataSource dataSource, Period period, ChunkHolder chunkHolder, int index, int[] indices, Manifest manifest, int type, long offsetMs, boolean enabled, List<Format> formats, DashEvents.EventDispatcher eventDispatcher, TransferListener transferListener, Listener listener);
    }


    void updateManifest(Manifest manifest);


    void updatePeriod(Period period, int i);
}
