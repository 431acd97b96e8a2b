/*
 * Binder interface for submitting a request, given as a long and a string, together with a
 * callback for status updates.
 */
package com.tornetra;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRequestListener extends IInterface {
    void submitRequest(long j, String str, IStatusCallback iStatusCallback) throws RemoteException;
}
