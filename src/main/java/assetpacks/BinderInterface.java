/*
 * Service-side base binder that registers itself under a descriptor and routes incoming calls to
 * handleTransaction, which a subclass overrides to decode each code.
 */
package assetpacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderInterface extends Binder implements IInterface {
    public BinderInterface(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Application codes must carry the matching interface token or enforceInterface throws;
        // higher codes go to Binder's built-in handling first, and only unhandled ones reach
        // handleTransaction.
        if (code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        return handleTransaction(code, data, reply, flags);
    }

    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
