package com.alnotro;

import android.util.Log;

/**
 * Plain stand-in for the app's wrapper of an analytics service that can't be had: it only logs.
 */
public final class Analytics {
    public static String apiKey = "";

    public static void start() {
    }

    public static void stop() {
    }

    public static void reportError() {
        Log.w("Analytics", "error reported");
    }

    public static void reportException() {
        Log.w("Analytics", "exception reported");
    }
}
