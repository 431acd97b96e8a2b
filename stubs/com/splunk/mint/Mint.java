package com.splunk.mint;

import android.content.Context;

/**
 * Plain stand-in for the crash-report service's client, which can't be had here: it reports
 * nothing.
 */
public final class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
    }
}
