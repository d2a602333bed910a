/*
 * Checks the result of a short-key assignment against the user's license list, then activates the
 * key. ShortKeyCallback builds it with the assignment response and the key the server returned,
 * and hands it to loadLicenses. onSuccess looks for the license carrying that key. If that
 * license's product SKU equals the app's package name, it calls activateWithCheck so the current
 * activation is deleted first; every other outcome goes to the outer callback's onError.
 */
package com.renneza.module.myps;

import java.util.ArrayList;

import licensing.api.ShortKeyResponse;
import app.brivotra.callback.LicenseActivationCallback;
import app.brivotra.callback.ListCallback;
import app.license.License;
import retrofit2.Response;

public class AssignCallback implements ListCallback {
    /**
     * Kept from the assignment call so onSuccess can recheck its status and read its error body.
     */
    public final Response<ShortKeyResponse> response;
    public final String shortKey;
    public final ShortKeyCallback outer;

    public AssignCallback(ShortKeyCallback outer, Response<ShortKeyResponse> response, String shortKey) {
        this.outer = outer;
        this.response = response;
        this.shortKey = shortKey;
    }

    @Override
    public void onError(Throwable t) {
        LicenseActivationCallback callback = outer.callback;
        if (callback != null) {
            callback.onError(t);
        }
    }

    @SuppressWarnings("GrazieInspection")
    @Override
    public void onSuccess(ArrayList<License> licenses) {
        if (response.code() == 200) {
            if (response.body() != null && response.body().success) {
                boolean valid = false;
                // The loop stops at the first license whose short key matches, ignoring case, so
                // valid depends only on that one license's SKU; no match at all leaves it false.
                for (License license : licenses) {
                    if (license.getShortKey().equalsIgnoreCase(shortKey)) {
                        if (license.getProduct().getSku().equalsIgnoreCase(outer.helper.packageName)) {
                            valid = true;
                        }
                        break;
                    }
                }
                if (valid) {
                    // Passing true makes the helper delete the current activation before
                    // activating this key.
                    outer.helper.activateWithCheck(shortKey, outer.callback, true);
                } else {
                    Exception e = new Exception("The shortKey '" + shortKey + "' is not valid for the SKU: '" + outer.helper.packageName + "'");
                    LicenseActivationCallback callback = outer.callback;
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
                return;
            }
        }

        Exception e = new Exception(MyPsHelper.errorMessage(response.errorBody(), String.format("Error2 while assigning user license '" + shortKey + "': %s", response.toString())));
        LicenseActivationCallback callback = outer.callback;
        if (callback != null) {
            callback.onError(e);
        }
    }
}
