/*
 * Binder proxy for the second loader interface. Its two calls write the same four arguments in the
 * same order (wrapper, string, int, second wrapper) and differ only in transaction code: 3 for W
 * and 2 for x. Each passes the strong binder from the reply through a4.a_2.a_3.d0 and recycles the
 * reply before returning.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import e4.ParcelHelper;
import e4.RemoteProxy;

public final class DynamiteLoaderV2Proxy extends RemoteProxy implements IDynamiteLoaderV2 {
    public DynamiteLoaderV2Proxy(IBinder obj) {
        super(obj, "com.google.android.gms.dynamite.IDynamiteLoaderV2", 0);
    }

    @Override
    public final a4.a_2 W(a4.a_2 iObjectWrapper, String str, int i, a4.a_2 iObjectWrapper2) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelHelper.writeWrapper(data, iObjectWrapper);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeWrapper(data, iObjectWrapper2);
        Parcel reply = transact(3, data);
        a4.a_2 result = a4.a_2.a_3.d0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final a4.a_2 x(a4.a_2 iObjectWrapper, String str, int i, a4.a_2 iObjectWrapper2) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelHelper.writeWrapper(data, iObjectWrapper);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeWrapper(data, iObjectWrapper2);
        Parcel reply = transact(2, data);
        a4.a_2 result = a4.a_2.a_3.d0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
