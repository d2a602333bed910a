/*
 * Client-side stub that turns each asset-pack request into a binder call. Every method takes a
 * Parcel from obtainParcel and writes the leading string, its Bundle arguments and the callback
 * binder in a fixed order. It then hands the parcel to transact with a per-method code. The
 * service decodes by code and argument order, so both must match what is written here. The methods
 * return nothing; the PackCallback binder travels with the call so the service can call back.
 */
package assetpacks;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import ipc.RemoteProxy;

import java.util.List;

public final class AssetModuleProxy extends RemoteProxy implements AssetModuleService {
    public AssetModuleProxy(IBinder binder) {
        // The descriptor string identifies the remote interface and must match the descriptor the
        // service side checks.
        super(binder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService", 3);
    }

    @Override
    public final void requestChunkFetch(String str, Bundle bundle, Bundle extras, PackCallback packCallback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        // A 1 before a Bundle is the AIDL marker for a present parcelable; a null bundle throws
        // NullPointerException here rather than being sent as absent.
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeInt(1);
        extras.writeToParcel(parcel, 0);
        // The cast requires the callback to be an IBinder; any other PackCallback implementation
        // throws ClassCastException.
        parcel.writeStrongBinder((IBinder) packCallback);
        // Code 11 is chunk fetch; the other codes are 5 removal, 6 fetch, 7 sizes, 9 launch, 10
        // cancel and 14 details.
        transact(11, parcel);
    }

    @Override
    public final void requestPackCancel(String str, Bundle bundle, PackCallback packCallback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) packCallback);
        // Cancel and removal send one Bundle and no extras Bundle before the callback.
        transact(10, parcel);
    }

    @Override
    public final void requestPackDetails(String str, List<Bundle> list, Bundle bundle, PackCallback packCallback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        // writeTypedList writes the element count and then each Bundle, or -1 for a null list, so
        // no 1 marker precedes it.
        parcel.writeTypedList(list);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) packCallback);
        transact(14, parcel);
    }

    @Override
    public final void requestPackFetch(String str, Bundle bundle, Bundle extras, PackCallback packCallback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeInt(1);
        extras.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) packCallback);
        transact(6, parcel);
    }

    @Override
    public final void requestPackLaunch(String str, Bundle bundle, Bundle extras, PackCallback packCallback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeInt(1);
        extras.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) packCallback);
        transact(9, parcel);
    }

    @Override
    public final void requestPackRemoval(String str, Bundle bundle, PackCallback packCallback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) packCallback);
        transact(5, parcel);
    }

    @Override
    public final void requestPackSizes(String str, Bundle bundle, Bundle extras, PackCallback packCallback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeInt(1);
        extras.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) packCallback);
        transact(7, parcel);
    }
}
