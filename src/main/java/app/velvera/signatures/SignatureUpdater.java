/*
 * Talks to the signature service through one shared Volley queue. updateSignatures gathers stored
 * SHA-256 values and package names, either all of them or those since the last scan, and posts
 * them with the current signature version. SignatureResponseListener receives the JSON reply and
 * runs SignatureUpdateTask on the executor. logMalware posts one detection record with the cloud
 * token kept in default shared preferences; fetchCloudToken obtains that token, and
 * LogRetryListener uses it to resend a log after a token rejection. updateSignatures and
 * logMalware both send nothing until the policy and the disclosure are accepted.
 */
package app.velvera.signatures;

import static app.codec.StringCodec.reverse;
import static app.codec.StringCodec.rotate;
import static app.codec.StringCodec.shift;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import common.PreferencesStore;
import app.scan.service.ScanCallbacks;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.activity.Settings;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class SignatureUpdater {
    /**
     * Shared pool on which SignatureUpdateTask runs, keeping database writes off the main thread.
     */
    public final static ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Posts the fixed user and pass form fields through MapHeaderRequest. TokenResponseListener
     * stores the returned token; it and ErrorListener both finish by calling
     * callback.retry(false).
     */
    public static void fetchCloudToken(Context context, ScanCallbacks.ActionTarget callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user", rotate(reverse(reverse("gn_qn"))));
        params.put("pass", rotate(reverse(reverse("|WJv6(Ou5^H*oI]L"))));

        try {
            final StringRequest stringRequest = new MapHeaderRequest(Request.Method.POST, reverse(reverse(rotate("lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))), new TokenResponseListener(context, callback), new ErrorListener(callback), params);
            stringRequest.setTag("tag_get_token");
            // Cancelling earlier requests with the same tag first means only the newest token
            // request delivers a response.
            getRequestQueue(context).cancelAll("tag_get_token");
            getRequestQueue(context).add(stringRequest);
        } catch (Exception ignored) {
        }
    }


    /**
     * Delegates to the single DeviceStatus instance, which owns the database.
     */
    public static SignatureDatabase getDatabase() {
        return DeviceStatus.instance.getDatabase();
    }

    /**
     * Creates the shared queue lazily on DeviceStatus, with DeviceStatus itself as the Context,
     * and reuses it afterwards. If that throws, for instance when the instance is null, a separate
     * queue is built from the given context.
     */
    public static RequestQueue getRequestQueue(Context context) {
        try {
            DeviceStatus deviceStatus = DeviceStatus.instance;
            if (deviceStatus.requestQueue == null) {
                deviceStatus.requestQueue = Volley.newRequestQueue(deviceStatus);
            }
            return deviceStatus.requestQueue;
        } catch (Exception exception) {
            return Volley.newRequestQueue(context);
        }
    }

    /**
     * Sends every stored entry, with onlyNew false and the default retry policy; throttle decides
     * whether the 15-minute guard applies.
     */
    public static void checkSignatures(Context context, boolean throttle, final ScanCallbacks.ScanListener listener) {
        updateSignatures(context, throttle, true, false, true, listener);
    }

    /**
     * checkLastScan enables the 15-minute guard. checkLatest sends every stored entry instead of
     * only those since the last scan, and it also enables deletions. onlyNew is passed as the new
     * field, and retryPolicy installs Volley's default retry policy.
     */
    public static void updateSignatures(Context context, boolean checkLastScan, boolean checkLatest, boolean onlyNew, boolean retryPolicy, final ScanCallbacks.ScanListener listener) {
        final PreferencesStore preferences = new PreferencesStore(context);
        final long lastScan = preferences.preferences.getLong("key_last_entry_scan", 0);
        // "dd-0" is the version sent when no update has been stored yet.
        final String previousVersion = preferences.preferences.getString("velvera_signature_version", "dd-0");

        // Without both acceptances the listener gets onFinished and no request is made; the
        // updating flag is not touched.
        if (!Settings.isPolicyAccepted(context) || !Settings.isDisclosureAccepted(context)) {
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }

        /*
        Don't check if the last scan was less than 15 minutes ago.
         */
        if (checkLastScan) {
            final long difference = System.currentTimeMillis() - lastScan;
            // A negative difference, as after the clock moved back, does not count as recent. For
            // example, a scan 10 minutes ago gives 600000 ms, which is below 900000, so the stored
            // version is reported unchanged and only the last-check time is refreshed.
            if (difference >= 0 && difference < 15 * 60 * 1000) {
                preferences.putLong("velvera_signature_last_check", System.currentTimeMillis());
                if (listener != null)
                    listener.onResult(previousVersion, false, false);
                return;
            }
        }

        final SignatureDatabase database = getDatabase();
        // A full check sends every stored entry; otherwise only those recorded since the last
        // stored scan time are sent.
        final List<String> shas = checkLatest ? database.userAppDao.getAllShas() : database.userAppDao.getShasSince(lastScan);
        final List<String> packages = checkLatest ? getDatabase().userAppDao.getAllPackages() : getDatabase().userAppDao.getPackagesSince(lastScan);

        final Map<String, Object> params = new HashMap<>();
        params.put("key", reverse(reverse(rotate("4i7dui@ss66ferTH"))));
        params.put("version", previousVersion);
        params.put("new", onlyNew);
        // Each list is joined without spaces or brackets and then Base64 encoded, so [a, b]
        // becomes "a,b" before encoding; Base64.DEFAULT adds line breaks to long output.
        params.put("shas", Base64.encodeToString(Arrays.toString(shas.toArray())
                .replace(", ", ",")
                .replace("[", "")
                .replace("]", "")
                .getBytes(), Base64.DEFAULT));
        params.put("packages", Base64.encodeToString(Arrays.toString(packages.toArray())
                .replace(", ", ",")
                .replace("[", "")
                .replace("]", "")
                .getBytes(), Base64.DEFAULT));
        // Tells the server that the two lists above are Base64 encoded.
        params.put("base64", true);
        params.put("check_latest_version", checkLatest);

        // Stored as key_last_entry_scan only after a successful reply, so a failed request leaves
        // the next since-query starting from the older time.
        final long scanTime = System.currentTimeMillis();
        final Request request = new JsonObjectRequest(Request.Method.POST, rotate(shift(shift("qhpk/ucju/ugicmecr/gxkvegvgf/rggf/vgi1krc1oqe0tcvuvegvqtr0krc11<urvvj"))), new JSONObject(params), new SignatureResponseListener(previousVersion, preferences, scanTime, checkLatest, listener), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error ends the update without touching preferences; the
                // listener gets onFinished rather than onResult.
                DeviceStatus.instance.updating = false;
                if (listener != null)
                    listener.onFinished();
            }
        }) {
            // A cancelled request gets no answer, so the flag is cleared here.
            @Override
            public void cancel() {
                super.cancel();
                DeviceStatus.instance.updating = false;
            }
        };
        if (retryPolicy) {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // The tag tells full checks apart from incremental ones, so each kind can be cancelled by
        // tag.
        request.setTag(checkLatest ? "tag_entries" : "tag_entries_one");

        // Set just before queueing; postResult, the error listener or cancel clears it.
        DeviceStatus.instance.updating = true;
        SignatureUpdater.getRequestQueue(context).add(request);
    }

    /**
     * Posts one detection as form fields with the stored cloud token and a Unix time in seconds.
     * retry says whether an invalid-token reply may trigger a token fetch and one resend.
     */
    public static void logMalware(final Context context, final String packageName, final String installer, final String device, final String androidVersion, final String detected, final String sha256, final String type, final boolean retry) {
        if (!Settings.isPolicyAccepted(context) || !Settings.isDisclosureAccepted(context)) {
            return;
        }

        final Map<String, String> params = new HashMap<>();
        // Uses whatever token TokenResponseListener last stored; the default applies until a token
        // has been saved.
        params.put("token", PreferenceManager.getDefaultSharedPreferences(context).getString("key_cloud_token", ""));
        params.put("package_name", packageName);
        params.put("installer", installer);
        params.put("device", device);
        params.put("android_version", androidVersion);
        params.put("detected", detected);
        params.put("sha256", sha256);
        params.put("type", type);
        // Milliseconds divided down to whole seconds, for example 12345678 ms becomes "12345".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        try {

            final StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    rotate(shift(shift("ogvk/ekvukvcvu/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj"))),
                    new LogRetryListener(context, packageName, installer, device, androidVersion, detected, sha256, type, retry),
                    new Response.ErrorListener() {
                // Failures are dropped, so only a server answer can lead to a resend.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    return params;
                }
            };
            stringRequest.setTag("tag_log_malware");
            // Allows two retries instead of Volley's default count, with the default timeout and
            // backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequestQueue(context).add(stringRequest);
        } catch (Exception ignored) {
        }
    }

}
