package com.alnotro;

import android.util.Log;

/**
 * Plain stand-in for the app's error report to an analytics service that can't be had: it only
 * logs.
 */
public final class ErrorLog {
    public static void onError() {
        Log.w("ErrorLog", "error reported");
    }
}
