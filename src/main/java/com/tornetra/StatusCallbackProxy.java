/*
 * Client side of IStatusCallback. It sends the code, data and signature in one one-way transaction
 * on the remote binder.
 */
package com.tornetra;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends IStatusCallback calls through a binder of another process.
 */
final class StatusCallbackProxy implements IStatusCallback {
    private final IBinder remote;

    StatusCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onStatus(int code, String data, String signature) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(StatusCallbackStub.DESCRIPTOR);
            parcel.writeInt(code);
            parcel.writeString(data);
            parcel.writeString(signature);
            // With code 1 and FLAG_ONEWAY there is no reply, so a RemoteException is the only
            // error the caller can see.
            this.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
