/*
 * Wraps the platform ProgressDialog and makes it non-cancelable when it is built, so neither the
 * back key nor a touch outside closes it while work runs.
 */
package app.brivotra.dialog;

import android.content.Context;

/**
 * The spinner dialog the account screens show while a request runs; callers set its message and
 * dismiss it themselves.
 */
@SuppressWarnings("deprecation")
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
