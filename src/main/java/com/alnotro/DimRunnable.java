/*
 * A Runnable that, when run, calls DimActivity.dimScreen with the activity it was built with.
 */
package com.alnotro;

final class DimRunnable implements Runnable {
    final DimActivity activity;

    DimRunnable(DimActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DimActivity.dimScreen(this.activity);
    }
}
