/*
 * Keeps no state, so any call order or repeat works.
 */
package com.quaviria.twoshowinonescreen;

import android.util.Log;

/**
 * Stand-in for the device's outputs, which drive its LEDs and buzzer and can't run here: each call
 * writes one log line with its name.
 */
public class DeviceHandle {
    private static final String TAG = "DeviceHandle";

    public void start() {
        Log.i(TAG, "start");
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void release() {
        Log.i(TAG, "release");
    }

    public void reset() {
        Log.i(TAG, "reset");
    }
}
