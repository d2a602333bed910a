/*
 * Volley success listener for the signature update request. It carries what SignatureUpdateTask
 * needs: the version that was sent, the preference store, the time the request was built, whether
 * every entry was checked, and the caller's listener.
 */
package app.velvera.signatures;

import common.PreferencesStore;
import app.scan.service.ScanCallbacks;

import org.json.JSONObject;

import com.android.volley.Response;

public class SignatureResponseListener implements Response.Listener {
    public final String previousVersion;
    public final PreferencesStore preferences;
    public final long scanTime;
    public final boolean checkLatest;
    public final ScanCallbacks.ScanListener scanListener;

    public SignatureResponseListener(String previousVersion, PreferencesStore preferences, long scanTime, boolean checkLatest, ScanCallbacks.ScanListener scanListener) {
        this.previousVersion = previousVersion;
        this.preferences = preferences;
        this.scanTime = scanTime;
        this.checkLatest = checkLatest;
        this.scanListener = scanListener;
    }

    @Override
    public void onResponse(Object response) {
        final JSONObject responseObject = (JSONObject) response;
        // Moves parsing and database writes off Volley's delivery thread (the main thread by
        // default) onto the shared pool.
        SignatureUpdater.executor.execute(new SignatureUpdateTask(this, responseObject));
    }
}
