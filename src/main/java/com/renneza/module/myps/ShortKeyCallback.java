/*
 * Handles the server's answer to assignLicense. On a 200 response marked successful, it takes the
 * short key from the result, which need not match the one the user typed. It then loads the user's
 * licenses with an AssignCallback that does the SKU check and activation. Any other response, or a
 * failed call, goes to the license callback's onError.
 */
package com.renneza.module.myps;

import licensing.api.ShortKeyResponse;
import app.brivotra.callback.LicenseActivationCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShortKeyCallback implements Callback<ShortKeyResponse> {

    public final MyPsHelper helper;
    public final LicenseActivationCallback callback;
    public final String shortKey;

    public ShortKeyCallback(MyPsHelper helper, LicenseActivationCallback callback, String shortKey) {
        this.helper = helper;
        this.callback = callback;
        this.shortKey = shortKey;
    }

    @Override
    public void onResponse(Call<ShortKeyResponse> call, Response<ShortKeyResponse> response) {
        if (response.code() == 200) {
            if (response.body() != null && response.body().success) {
                // AssignCallback matches the licenses against this returned key, not the shortKey
                // field; the field only appears in the error message below.
                String key = response.body().result.shortKey;
                helper.loadLicenses(new AssignCallback(this, response, key));
                return;
            }
        }

        Exception e = new Exception(MyPsHelper.errorMessage(response.errorBody(), String.format("Error while assigning user license '" + shortKey + "': %s", response.toString())));
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onFailure(Call<ShortKeyResponse> call, Throwable t) {
        if (callback != null) {
            callback.onError(t);
        }
    }
}
