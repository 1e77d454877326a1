/*
 * Holds the empty nested EventDispatcher; the private constructor keeps the outer class from being
 * created.
 */
package com.google.android.exoplayer2.source.dash;

/**
 * Named by DashChunkSource, which reads none of its members.
 */
public final class DashEvents {
    private DashEvents() {
    }

    public static class EventDispatcher {
    }
}
