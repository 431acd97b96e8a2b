/*
 * Receiving end of IStatusCallback: a local Binder object that turns incoming status transactions
 * into calls to onStatus, which subclasses implement.
 */
package com.tornetra;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StatusCallbackStub extends Binder implements IStatusCallback {
    static String DESCRIPTOR;

    public StatusCallbackStub() {
        // DESCRIPTOR is static, so each construction reassigns the one value that all instances
        // share and that RequestListenerStub reads. attachInterface then lets queryLocalInterface
        // return this object within the process.
        DESCRIPTOR = com.tornetra.ManageApplications.Gs(59);
        attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1:
                parcel.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments from left to right, so the int and the two strings are
                // read in the order the sender wrote them.
                onStatus(parcel.readInt(), parcel.readString(), parcel.readString());
                return true;
            case 1598968902:
                parcel2.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
