/*
 * Binder handed to local clients that carries a reference to the FaceLockService it was created
 * with.
 */
package com.tornetra;

import android.os.Binder;

public final class FaceLockBinder extends Binder {
    final FaceLockService service;

    public FaceLockBinder(FaceLockService service) {
        this.service = service;
    }
}
