/*
 * Keeps every argument of one logMalware call so the log can be sent again after a fresh token is
 * fetched. The retry flag decides whether an invalid-token reply may start that replay.
 */
package app.velvera.signatures;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

/**
 * Handles the response of a malware log request and, on an invalid token, fetches a new token
 * and sends the same log once more.
 */
public class LogRetryListener implements Response.Listener {
    public final Context context;
    public final String packageName;
    public final String installer;
    public final String device;
    public final String androidVersion;
    public final String detected;
    public final String sha256;
    public final String type;
    /**
     * When false, an invalid-token reply is ignored. TokenRetryCallback always resends with false,
     * so one log leads to at most one resend.
     */
    public final boolean retry;

    public LogRetryListener(Context context, String packageName, String installer, String device, String androidVersion, String detected, String sha256, String type, boolean retry) {
        this.context = context;
        this.packageName = packageName;
        this.installer = installer;
        this.device = device;
        this.androidVersion = androidVersion;
        this.detected = detected;
        this.sha256 = sha256;
        this.type = type;
        this.retry = retry;
    }

    @Override
    public void onResponse(Object response) {
        final String responseText = (String) response;
        try {
            JSONObject jsonObj = new JSONObject(responseText);
            // Unparsable text or a missing success or message field throws JSONException, which is
            // swallowed, so nothing is resent.
            if (!jsonObj.getBoolean("success")) {
                if (jsonObj.getString("message").contains("Invalid token") && retry) {
                    SignatureUpdater.fetchCloudToken(context, new TokenRetryCallback(this));
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
