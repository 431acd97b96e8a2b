/*
 * Binder callback interface that receives one status report made of an int and two strings.
 */
package com.tornetra;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStatusCallback extends IInterface {
    void onStatus(int i, String str, String str2) throws RemoteException;
}
