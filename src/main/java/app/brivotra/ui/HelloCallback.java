/*
 * Fills the main screen's greeting with the user's name once user details load, by formatting the
 * myps_hello string with getName(). Errors are ignored and leave the greeting as it was.
 */
package app.brivotra.ui;

import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.spywaredetector.R;

import app.license.UserDetail;
import app.brivotra.callback.AuthCallback;

public class HelloCallback implements AuthCallback {

    private final MYPSMain main;

    public HelloCallback(MYPSMain main) {
        this.main = main;
    }

    @Override
    public void onError(Throwable error) {}

    @Override
    public void onSuccess(UserDetail userDetail) {
        main.helloText.setText(String.format(main.getString(R.string.myps_hello), userDetail.getName()));
    }

}
