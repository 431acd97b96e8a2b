package licence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tornetra.IStatusCallback;
import com.tornetra.RequestListenerStub;

/**
 * Stand-in for the licence server, which can't be had: its binder answers every request with
 * "not licensed", unsigned.
 */
public final class LicenceServer extends Service {
    static final int NOT_LICENSED = 1;

    private final IBinder binder = new RequestListenerStub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void submitRequest(long nonce, String packageName, IStatusCallback callback) throws RemoteException {
            callback.onStatus(NOT_LICENSED, NOT_LICENSED + "|" + nonce + "|" + packageName, "");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
