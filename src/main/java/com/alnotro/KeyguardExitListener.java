/*
 * Receives the result of a secure keyguard exit request and first re-enables any keyguard lock
 * that KeyguardHelper is holding, before it checks whether the exit succeeded.
 */
package com.alnotro;

import android.app.KeyguardManager;

final class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult {
    private final KeyguardExitCallback callback;

    public KeyguardExitListener() {
        this.callback = null;
    }

    @Override
    public final void onKeyguardExitResult(boolean result) {
        KeyguardHelper.restoreKeyguard();
        if(result) {
            if(this.callback != null) {
                KeyguardExitCallback callback = this.callback;
            }
        }

    }
}
