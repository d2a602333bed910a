/*
 * Reports the outcome of removing an activation on the main screen. Success shows a removal toast
 * and refreshes the screen. Failure only shows a generic error toast and leaves the screen
 * unchanged.
 */
package app.brivotra.ui;

import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.spywaredetector.R;

import app.brivotra.callback.ActionCallback;
import app.scan.service.ActivityUtils.DialogUtil;

public class RemovalCallback implements ActionCallback {
    private final MYPSMain main;

    public RemovalCallback(MYPSMain main) {
        this.main = main;
    }

    @Override
    public void onSuccess() {
        DialogUtil.ToastUtil.show(main, main.getString(R.string.myps_activation_removed));
        main.refresh();
    }

    @Override
    public void onError(Throwable t) {
        DialogUtil.ToastUtil.show(main, main.getString(R.string.myps_error));
    }
}
