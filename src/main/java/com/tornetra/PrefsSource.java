package com.tornetra;

import android.content.SharedPreferences;

/**
 * Keeps the licence server's last answer, encrypted, in the preferences.
 */
final class PrefsSource {
    private static final String KEY_RESPONSE = "lastResponse";

    private final EncryptedPreferences store;

    PrefsSource(SharedPreferences prefs, StringCipher cipher) {
        this.store = new EncryptedPreferences(this, prefs, cipher);
    }

    // A cipher that could not be made keeps nothing
    final void keep(int code) {
        try {
            this.store.putEncrypted(KEY_RESPONSE, Integer.toString(code));
        } catch (RuntimeException e) {
        }
    }

    final void commit() {
        this.store.commitEdits();
    }
}
