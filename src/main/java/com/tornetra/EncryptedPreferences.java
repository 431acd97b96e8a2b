/*
 * Stores string preferences through a cipher. Writes are encrypted and batched in one editor,
 * which is opened on the first put and written out by commitEdits. Reads decrypt the stored text.
 */
package com.tornetra;

import android.content.SharedPreferences;

public final class EncryptedPreferences {
	final PrefsSource host;
	private final SharedPreferences prefs;
	private final StringCipher crypto;
	private SharedPreferences.Editor editor;

	public EncryptedPreferences(PrefsSource prefsSource, SharedPreferences prefs, StringCipher cipher) {
		this.host = prefsSource;
		this.prefs = prefs;
		this.crypto = cipher;
		this.editor = null;
	}

	public final void commitEdits() {
		if (this.editor != null) {
			this.editor.commit();
			// Clearing the editor makes the next put start a fresh batch.
			this.editor = null;
		}
	}

	public final void putEncrypted(String key, String value) {
		if (this.editor == null) {
			this.editor = this.prefs.edit();
		}

		String encrypted = this.crypto.encrypt(value);
		this.editor.putString(key, encrypted);
	}

	public final String getDecrypted(String key, String defaultValue) {
		// Reads see only committed values, so puts still waiting for commitEdits are not visible
		// here.
		String stored = this.prefs.getString(key, null);
		if (stored != null) {
			try {
				// If decryption throws, defaultValue stays as passed, so an undecryptable value
				// reads as the default.
				defaultValue = this.crypto.decrypt(stored);
			} catch (Exception e) {
			}
		}

		return defaultValue;
	}
}
