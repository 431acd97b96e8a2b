/*
 * Encrypts and decrypts strings with a symmetric key derived from a password and a salt. The
 * constructor sets up one encrypting Cipher and one decrypting Cipher, and every later call reuses
 * them. encrypt puts a prefix in front of the text, encrypts it and encodes the result as text.
 * decrypt reverses these steps and checks the prefix, so that a wrong key or damaged input is
 * rejected instead of being returned as plaintext.
 */
package com.tornetra;

import com.alnotro.ByteCodec;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringCipher {
    private Cipher decryptCipher;
    private String charset;
    private Cipher encryptCipher;
    private String prefix;
    /**
     * Both ciphers use the same IV, so decrypt recovers only text that encrypt produced with the
     * same salt and password inputs.
     */
    private static final byte[] iv = {111, 36, 24, 31, -90, 43, 121, -39, 63, 80, -37, 10, -25, 63, 72, -11};

    /**
     * The password is PPPsel followed by PPP, and together with the salt, 1024 iterations and a
     * 256-bit length it yields the key. If any step throws, the exception is dropped, and the
     * fields not yet set stay null while prefix stays empty; later encrypt or decrypt calls then
     * fail.
     */
    public StringCipher(byte[] salt, String PPPsel, String PPP) {
        this.prefix = "";
        try {
            String s = new StringBuilder(String.valueOf(PPPsel)).append(PPP).toString();
            SecretKey secret = SecretKeyFactory.getInstance(ManageApplications.Gs(29)).generateSecret(new PBEKeySpec(s.toCharArray(), salt, 1024, 256));
            SecretKeySpec key = new SecretKeySpec(secret.getEncoded(), ManageApplications.Gs(33));
            this.encryptCipher = Cipher.getInstance(ManageApplications.Gs(30));
            // Mode 1 is Cipher.ENCRYPT_MODE and mode 2 is Cipher.DECRYPT_MODE.
            this.encryptCipher.init(1, key, new IvParameterSpec(iv));
            this.decryptCipher = Cipher.getInstance(ManageApplications.Gs(30));
            this.decryptCipher.init(2, key, new IvParameterSpec(iv));
            this.prefix = ManageApplications.Gs(31);
            this.charset = ManageApplications.Gs(32);
        } catch (Exception e) {
        }
    }

    public final String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            // After doFinal the Cipher goes back to its initialized state, so the same instance
            // serves every call. For the text "abc", the bytes of prefix + "abc" in the configured
            // charset are encrypted and then passed to ByteCodec.encode.
            return ByteCodec.encode(this.encryptCipher.doFinal(new StringBuilder(String.valueOf(this.prefix)).append(text).toString().getBytes(this.charset)));
        } catch (Exception e) {
            throw new RuntimeException("Invalid(5)", e);
        }
    }

    public final String decrypt(String text) {
        if (text == null) {
            return null;
        }
        // Every failure, whether in decoding, in decryption or in the prefix check, ends in the
        // same "Invalid(3)" exception, and its cause is dropped.
        try {
            String s = new String(this.decryptCipher.doFinal(ByteCodec.decode(text)), this.charset);
            // indexOf must return exactly 0, so a plaintext that lacks the prefix, or holds it
            // somewhere after the start, is rejected.
            if (s.indexOf(this.prefix) != 0) {
                throw new Exception("Invalid(2)");
            }
            return s.substring(this.prefix.length(), s.length());
        } catch (Exception e) {
            // the checked exception is thrown although the method declares none
            throw StringCipher.<RuntimeException>sneakyThrow(new Exception("Invalid(3)"));
        }
    }

    /**
     * The cast to the inferred type T hides the checked exception from the compiler; the
     * RuntimeException return type only lets callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
