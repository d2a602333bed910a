/*
 * Declares two ways to load an instance of a given class and pass it to a ResultCallback: through
 * a supplied Executor or directly.
 */
package app.loader;

import java.util.concurrent.Executor;

public interface CallbackDispatcher {
    <T> void loadWithExecutor(final Class<T> classOfT, final Executor callbackExecutor, final ResultCallback<? super T> resultCallback);

    <T> void loadDirect(final Class<T> classOfT, final ResultCallback<? super T> resultCallback);

    interface ResultCallback<T> {
        void onResult(T result);
    }
}
