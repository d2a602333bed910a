/*
 * Declares two calls that each take two wrappers, a string and an int, and return a wrapper.
 */
package dynamite;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDynamiteLoaderV2 extends IInterface {
    a4.a_2 W(a4.a_2 iObjectWrapper, String str, int i, a4.a_2 iObjectWrapper2) throws RemoteException;

    a4.a_2 x(a4.a_2 iObjectWrapper, String str, int i, a4.a_2 iObjectWrapper2) throws RemoteException;
}
