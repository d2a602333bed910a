/*
 * Volley error listener that calls retry(false) on its ActionTarget after any failed request; with
 * a null target the error is dropped.
 */
package app.velvera.signatures;

import app.scan.service.ScanCallbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorListener implements Response.ErrorListener {
    public final ScanCallbacks.ActionTarget callback;

    public ErrorListener(ScanCallbacks.ActionTarget callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null)
            callback.retry(false);
    }
}
