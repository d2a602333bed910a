/*
 * Handles the token reply from fetchCloudToken. The token from a successful JSON answer is saved
 * under key_cloud_token in default shared preferences, where logMalware reads it, and the callback
 * is then told to retry.
 */
package app.velvera.signatures;

import android.content.Context;
import android.preference.PreferenceManager;

import app.scan.service.ScanCallbacks;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public class TokenResponseListener implements Response.Listener {
    public final Context context;
    public final ScanCallbacks.ActionTarget callback;

    public TokenResponseListener(Context context, ScanCallbacks.ActionTarget callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        final String responseString = (String) response;
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            if (jsonObj.getBoolean("success")) {
                final String token = jsonObj.getString("token");
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_cloud_token", Objects.requireNonNull(token)).apply();
            }
        } catch (JSONException ignored) {
        }
        // The callback runs after every reply, including a failed or unparsable one, so a resend
        // may still carry the old token.
        if (callback != null)
            callback.retry(false);
    }
}
