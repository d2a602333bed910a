package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import e4.ParcelHelper;
import e4.RemoteProxy;

/**
 * Client-side Binder proxy. Each method writes its arguments in a fixed order under a fixed
 * transaction code. Both must match what the remote side reads, or calls fail or read the wrong
 * values.
 */
public final class DynamiteLoaderProxy extends RemoteProxy implements IDynamiteLoader {
    public DynamiteLoaderProxy(IBinder obj) {
        // The remote stub checks for this exact descriptor string.
        super(obj, "com.google.android.gms.dynamite.IDynamiteLoader", 0);
    }

    @Override
    public final a4.a_2 D(a4.a_2 iObjectWrapper, String str, int i) throws RemoteException {
        Parcel parcelObtainParcel = obtainParcel();
        ParcelHelper.writeWrapper(parcelObtainParcel, iObjectWrapper);
        parcelObtainParcel.writeString(str);
        parcelObtainParcel.writeInt(i);
        // D and a0 send the same layout and differ only in transaction code (2 and 4).
        Parcel parcelTransact = transact(2, parcelObtainParcel);
        a4.a_2 asInterface = a4.a_2.a_3.d0(parcelTransact.readStrongBinder());
        // The reply is recycled only after the binder has been read out of it.
        parcelTransact.recycle();
        return asInterface;
    }

    @Override
    public final int K() throws RemoteException {
        Parcel parcelTransact = transact(6, obtainParcel());
        int i = parcelTransact.readInt();
        parcelTransact.recycle();
        return i;
    }

    @Override
    public final int O(a4.a_2 iObjectWrapper, String str, boolean z) throws RemoteException {
        Parcel parcelObtainParcel = obtainParcel();
        ParcelHelper.writeWrapper(parcelObtainParcel, iObjectWrapper);
        parcelObtainParcel.writeString(str);
        // The boolean is sent as an int: 1 for true, 0 for false.
        int i = 1;
        if (!z) {
            i = 0;
        }
        parcelObtainParcel.writeInt(i);
        // O and o send the same layout and differ only in transaction code (5 and 3).
        Parcel parcelTransact = transact(5, parcelObtainParcel);
        int i2 = parcelTransact.readInt();
        parcelTransact.recycle();
        return i2;
    }

    @Override
    public final a4.a_2 a0(a4.a_2 iObjectWrapper, String str, int i) throws RemoteException {
        Parcel parcelObtainParcel = obtainParcel();
        ParcelHelper.writeWrapper(parcelObtainParcel, iObjectWrapper);
        parcelObtainParcel.writeString(str);
        parcelObtainParcel.writeInt(i);
        Parcel parcelTransact = transact(4, parcelObtainParcel);
        a4.a_2 asInterface = a4.a_2.a_3.d0(parcelTransact.readStrongBinder());
        parcelTransact.recycle();
        return asInterface;
    }

    @Override
    public final int o(a4.a_2 iObjectWrapper, String str, boolean z) throws RemoteException {
        Parcel parcelObtainParcel = obtainParcel();
        ParcelHelper.writeWrapper(parcelObtainParcel, iObjectWrapper);
        parcelObtainParcel.writeString(str);
        int i = 1;
        if (!z) {
            i = 0;
        }
        parcelObtainParcel.writeInt(i);
        Parcel parcelTransact = transact(3, parcelObtainParcel);
        int i2 = parcelTransact.readInt();
        parcelTransact.recycle();
        return i2;
    }
}
