/*
 * Runs one licence check against a bound service. check binds the service; onServiceConnected
 * picks a random nonce and sends it with this app's package name, passing this object as the
 * status callback. onStatus stores the returned code through PrefsSource, then verify checks that
 * the data echoes the nonce and package and that the signature matches the configured public key.
 * The stored callback gets exactly one success or failure for each answer that arrives. check must
 * run before the connection, since the callback field is read there; release undoes the binding.
 */
package com.tornetra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.alnotro.ByteCodec;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * One licence check: binds the licence service, sends it a request and passes its signed answer
 * on to the ServiceCallback. Anything that goes wrong ends in onCheckFailure.
 */
final class LockSession extends StatusCallbackStub implements ServiceConnection {
    /**
     * The only code onStatus treats as success; any other code fails without checking the
     * signature.
     */
    static final int LICENSED = 0;

    private final Context context;
    private final PrefsSource source;
    private final String publicKey;
    private ServiceCallback callback;
    private boolean bound = false;
    /**
     * Written in onServiceConnected and compared in verify, so it is 0 until the service has
     * connected.
     */
    private long nonce;

    LockSession(Context context, PrefsSource source, String publicKey) {
        this.context = context;
        this.source = source;
        this.publicKey = publicKey;
        // The descriptor is set before any binder call because RequestListenerProxy writes it as
        // the interface token of every request.
        RequestListenerStub.DESCRIPTOR = ManageApplications.Gs(58);
    }

    final void check(ServiceCallback callback) {
        this.callback = callback;
        try {
            Intent intent = new Intent(ManageApplications.Gs(60));
            intent.setPackage(ManageApplications.Gs(61));
            // bindService returns false when no matching service can be bound; a thrown exception
            // is treated the same way, and both report failure at once.
            this.bound = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            this.bound = false;
        }
        if (!this.bound) {
            callback.onCheckFailure();
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // A fresh value for each connection; verify rejects an answer whose second field
            // carries any other number, so an answer to an earlier request does not pass.
            this.nonce = new SecureRandom().nextLong();
            RequestListenerStub.asInterface(binder).submitRequest(this.nonce,
                    this.context.getPackageName(), this);
        } catch (Exception e) {
            this.callback.onCheckFailure();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }

    /**
     * The answer: its code, the signed data (code|nonce|package|...) and the data's signature.
     */
    @Override
    public final void onStatus(int code, String data, String signature) {
        this.source.keep(code);
        // The code is stored even when it fails, and verify only runs for LICENSED.
        if (code == LICENSED && verify(data, signature)) {
            this.callback.onCheckSuccess();
        } else {
            this.callback.onCheckFailure();
        }
    }

    private boolean verify(String data, String signature) {
        try {
            // For data "0|12345|com.tornetra|…", fields[1] is "12345" and fields[2] is the package
            // name; data with fewer than three fields throws, and the catch turns that into false.
            String[] fields = data.split("\\|");
            if (Long.parseLong(fields[1]) != this.nonce
                    || fields[2].compareTo(this.context.getPackageName()) != 0) {
                return false;
            }
            // The public key string is decoded by ByteCodec into X.509-encoded key bytes.
            PublicKey key = KeyFactory.getInstance(ManageApplications.Gs(62))
                    .generatePublic(new X509EncodedKeySpec(ByteCodec.decode(this.publicKey)));
            Signature sig = Signature.getInstance(ManageApplications.Gs(63));
            sig.initVerify(key);
            // The whole data string is verified, using the bytes of the platform default charset,
            // not only the fields checked above.
            sig.update(data.getBytes());
            return sig.verify(ByteCodec.decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    final void saveState(SharedPreferences prefs, Context context) {
        // Writes the response that keep stored during onStatus.
        this.source.commit();
    }

    final void release() {
        // Clearing the flag first makes a second release do nothing; an IllegalArgumentException
        // from unbindService is ignored.
        if (this.bound) {
            this.bound = false;
            try {
                this.context.unbindService(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
