package app.velvera.signatures;

import app.scan.service.ScanCallbacks;

import x1.q_2;
import x1.u_2;

public class ErrorListener implements q_2.a_2 {
    public final ScanCallbacks.ActionTarget callback;

    public ErrorListener(ScanCallbacks.ActionTarget callback) {
        this.callback = callback;
    }

    /**
     * Errors still call retry(false), so the waiting caller goes on without a new token.
     */
    @Override
    public void a(u_2 error) {
        if (callback != null)
            callback.retry(false);
    }
}
