/*
 * Server-side base for a Binder interface. It registers itself under a descriptor, checks each
 * incoming call's interface token, and hands the call to a subclass through onCustomTransact.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION (0x00ffffff) are system transactions
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // This rejects an app-level call whose interface token does not match this object's
            // descriptor, before any subclass code sees it.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // System codes that super did not handle also reach this point. The default returns false,
        // which reports the call as unhandled.
        return onCustomTransact(code, data, reply, flags);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
