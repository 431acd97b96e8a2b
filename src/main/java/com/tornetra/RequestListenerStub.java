/*
 * Server side of IRequestListener, which turns incoming Binder transactions into calls to
 * submitRequest, a method that subclasses implement. asInterface gives a client either the local
 * object, when the binder lives in this process, or a RequestListenerProxy that wraps a remote
 * binder and sends transactions through it.
 */
package com.tornetra;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RequestListenerStub extends Binder implements IRequestListener {
    static String DESCRIPTOR;

    public static IRequestListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        // queryLocalInterface returns the attached object only for a binder in this process;
        // otherwise calls have to go through a RequestListenerProxy.
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IRequestListener)) ? new RequestListenerProxy(iBinder) : (IRequestListener) queryLocalInterface;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1: {
                // The arguments are read as long, string, binder, and this order must match how
                // the sender writes them; a descriptor that does not match makes enforceInterface
                // throw a SecurityException.
                parcel.enforceInterface(DESCRIPTOR);
                long requestId = parcel.readLong();
                String request = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                IStatusCallback callback;
                // A null binder gives a null callback, so submitRequest has to cope with a null
                // IStatusCallback.
                if (binder == null) {
                    callback = null;
                } else {
                    IInterface local = binder.queryLocalInterface(StatusCallbackStub.DESCRIPTOR);
                    callback = (local != null && local instanceof IStatusCallback) ? (IStatusCallback) local : new StatusCallbackProxy(binder);
                }
                // Nothing is written to the reply parcel, so the caller gets an empty reply.
                submitRequest(requestId, request, callback);
                return true;
            }
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, and the reply carries the descriptor so
            // that callers can check which interface the binder implements.
            case 1598968902:
                parcel2.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
