/*
 * Refreshes the main screen when a launched activity returns, but only for RESULT_OK, the result
 * ActivateDismissListener sets when the activation dialog is dismissed.
 */
package app.brivotra.ui;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.renneza.module.myps.activity.MYPSMain;

public class ReloadOnResultCallback implements ActivityResultCallback<ActivityResult> {

    private final MYPSMain main;

    public ReloadOnResultCallback(MYPSMain main) {
        this.main = main;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Cancelled or other results skip the refresh.
        if (result.getResultCode() == Activity.RESULT_OK) {
            main.refresh();
        }
    }
}
