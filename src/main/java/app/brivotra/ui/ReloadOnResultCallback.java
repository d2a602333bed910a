package app.brivotra.ui;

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
        // -1 is Activity.RESULT_OK. Cancelled or other results skip the refresh.
        if (result.getResultCode() == -1) {
            main.refresh();
        }
    }
}
