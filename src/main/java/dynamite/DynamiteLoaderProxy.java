/*
 * Client proxy for the first loader binder interface: each call writes its arguments into a parcel
 * in a fixed order, sends it with its own transaction code through RemoteProxy's transact, reads
 * one value from the reply and recycles the reply. The remote side reads the arguments in the same
 * order, so the write sequence and the codes must stay in step with it. Calls share no state
 * beyond what RemoteProxy holds.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import e4.ParcelHelper;
import e4.RemoteProxy;

public final class DynamiteLoaderProxy extends RemoteProxy implements IDynamiteLoader {
    public DynamiteLoaderProxy(IBinder obj) {
        super(obj, "com.google.android.gms.dynamite.IDynamiteLoader", 0);
    }

    @Override
    public final a4.a_2 D(a4.a_2 iObjectWrapper, String str, int i) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelHelper.writeWrapper(data, iObjectWrapper);
        data.writeString(str);
        data.writeInt(i);
        // D (code 2) and a0 (code 4) send the same wrapper, string and int layout and differ only
        // in transaction code.
        Parcel reply = transact(2, data);
        a4.a_2 result = a4.a_2.a_3.d0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final int K() throws RemoteException {
        Parcel reply = transact(6, obtainParcel());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final int O(a4.a_2 iObjectWrapper, String str, boolean z) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelHelper.writeWrapper(data, iObjectWrapper);
        data.writeString(str);
        // The boolean goes over the wire as int 1 or 0; o below does the same under code 3, while
        // O uses code 5.
        int flag = 1;
        if (!z) {
            flag = 0;
        }
        data.writeInt(flag);
        Parcel reply = transact(5, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final a4.a_2 a0(a4.a_2 iObjectWrapper, String str, int i) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelHelper.writeWrapper(data, iObjectWrapper);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = transact(4, data);
        a4.a_2 result = a4.a_2.a_3.d0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final int o(a4.a_2 iObjectWrapper, String str, boolean z) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelHelper.writeWrapper(data, iObjectWrapper);
        data.writeString(str);
        int flag = 1;
        if (!z) {
            flag = 0;
        }
        data.writeInt(flag);
        Parcel reply = transact(3, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }
}
