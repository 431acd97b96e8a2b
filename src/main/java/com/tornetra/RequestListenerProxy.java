/*
 * Client side of IRequestListener. Each call is written into a Parcel and sent over the remote
 * binder as a one-way transaction.
 */
package com.tornetra;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends IRequestListener calls through a binder of another process.
 */
final class RequestListenerProxy implements IRequestListener {
    private final IBinder remote;

    RequestListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void submitRequest(long requestId, String request, IStatusCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RequestListenerStub.DESCRIPTOR);
            data.writeLong(requestId);
            data.writeString(request);
            // A null callback is sent as a null binder.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Transaction code 1 is one-way with no reply parcel, so transact does not wait; any
            // answer comes back through the callback binder.
            this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
