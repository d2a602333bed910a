/*
 * Declares the five calls of the first loader binder interface, which DynamiteLoaderProxy
 * implements with transaction codes 2 to 6; two return wrappers and three return ints.
 */
package dynamite;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDynamiteLoader extends IInterface {
    a4.a_2 D(a4.a_2 iObjectWrapper, String str, int i) throws RemoteException;

    int K() throws RemoteException;

    int O(a4.a_2 iObjectWrapper, String str, boolean z) throws RemoteException;

    a4.a_2 a0(a4.a_2 iObjectWrapper, String str, int i) throws RemoteException;

    int o(a4.a_2 iObjectWrapper, String str, boolean z) throws RemoteException;
}
