/*
 * Applies one signature update response on a pool thread and reports the outcome. run checks
 * success, stores the new version and the check times, and inserts each package and SHA entry
 * under its malware label. On a full check it also deletes the removed entries. Every path ends in
 * postResult, which clears DeviceStatus.instance.updating and posts the version with the updated
 * and hasChanges flags to the main thread.
 */
package app.velvera.signatures;

import android.os.Handler;
import android.os.Looper;

import signatures.MalwareSignature;

import com.renneza.spywaredetector.DeviceStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignatureUpdateTask implements Runnable {
    public final JSONObject response;
    public final SignatureResponseListener responseListener;

    /**
     * run sets these before postResult reads them. updated means the server version differs from
     * the one sent; hasChanges means at least one entry was inserted or deleted.
     */
    public boolean hasChanges;
    public boolean updated;

    public SignatureUpdateTask(SignatureResponseListener responseListener, JSONObject response) {
        this.responseListener = responseListener;
        this.response = response;
        this.updated = false;
        this.hasChanges = false;
    }

    /**
     * Clears the in-progress flag that updateSignatures set before queueing, whether or not a
     * listener exists.
     */
    public final void postResult(String version) {
        DeviceStatus.instance.updating = false;
        if (responseListener.scanListener != null) {
            // Posting through a Handler on the main looper makes onResult run on the UI thread,
            // not on the pool thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (responseListener.scanListener != null)
                    responseListener.scanListener.onResult(version, updated, hasChanges);
            });
        }
    }

    /**
     * Returns null for a null array, otherwise the elements in order; getString throws
     * JSONException for an element it cannot read.
     */
    public final List<String> toStringList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null)
            return null;
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    @Override
    public void run() {
        try {
            if (response.getBoolean("success")) {
                // A response without a version keeps the previous one, so updated stays false. For
                // example, previous "dd-0" and no version field gives "dd-0".
                final String serverVersion = response.has("version") ? response.getString("version") : responseListener.previousVersion;
                // optJSONObject yields null when result is not an object, and then every insert
                // and delete below is skipped.
                final JSONObject result = response.has("result") ? response.optJSONObject("result") : null;
                this.updated = !serverVersion.equals(responseListener.previousVersion);

                // These preferences are written before any entry is applied, so they stay stored
                // even if a later field throws.
                responseListener.preferences.putLong("key_last_entry_scan", responseListener.scanTime);
                responseListener.preferences.putString("velvera_signature_version", serverVersion);
                responseListener.preferences.putLong("velvera_signature_last_check", System.currentTimeMillis());
                if (result != null) {
                    if (result.has("packages")) {
                        final JSONObject jsonObject = result.optJSONObject("packages");
                        if (jsonObject != null) {
                            final Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                // hasChanges becomes true on the first key, before its insert. A
                                // key whose value lacks a malware field throws and ends the run in
                                // the catch.
                                hasChanges = true;
                                final String key = iterator.next();
                                final String label = jsonObject.getJSONObject(key).getString("malware");

                                SignatureUpdater.getDatabase().signatureDao.insert(new MalwareSignature(key, label));
                            }
                        }
                    }
                    // Read from the top-level response rather than from result, and with
                    // getJSONArray, so a response without removed-packages throws and is reported
                    // with the previous version even after inserts were made.
                    final JSONArray removedPackages = response.getJSONArray("removed-packages");
                    // Deletions happen only on a full check, when every stored sha and package was
                    // sent; a null or empty list changes nothing.
                    if (responseListener.checkLatest) {
                        final List<String> list = toStringList(removedPackages);
                        if (list != null && !list.isEmpty()) {
                            hasChanges = true;
                            SignatureUpdater.getDatabase().deleteMalwareSignatures(list);
                        }
                    }
                    // SHA entries go through the same DAO as packages, keyed by the hash instead
                    // of the package name.
                    if (result.has("shas")) {
                        final JSONObject jsonObject = result.optJSONObject("shas");
                        if (jsonObject != null) {
                            final Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                hasChanges = true;
                                final String key = iterator.next();
                                final String label = jsonObject.getJSONObject(key).getString("malware");
                                SignatureUpdater.getDatabase().signatureDao.insert(new MalwareSignature(key, label));
                            }
                        }
                    }

                    // Same rule as removed-packages: the array must be present, and it is applied
                    // only when checkLatest is set.
                    final JSONArray removedShas = response.getJSONArray("removed-shas");
                    if (responseListener.checkLatest) {
                        final List<String> list = toStringList(removedShas);
                        if (list != null && !list.isEmpty()) {
                            hasChanges = true;
                            SignatureUpdater.getDatabase().deleteMalwareSignatures(list);
                        }

                    }
                }
                // Also reached when result was absent; the server version is then reported with
                // hasChanges false.
                postResult(serverVersion);
            } else {
                // An unsuccessful reply leaves preferences and database unchanged and reports the
                // version that was sent.
                postResult(responseListener.previousVersion);
            }
        } catch (JSONException e) {
            // Any missing or malformed field reports the previous version; updated and hasChanges
            // keep whatever was set before the throw.
            postResult(responseListener.previousVersion);
        }
    }
}
