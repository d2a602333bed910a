/*
 * Decides at construction whether automatic data collection is enabled. A value stored in a
 * per-key SharedPreferences file takes priority, then the manifest's application metadata. It
 * falls back to true when neither holds the "firebase_data_collection_default_enabled" entry or
 * the package lookup fails. On API 24 and above the preferences are opened from device-protected
 * storage rather than the given context.
 */
package app.analytics.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.events.Publisher;

public class DataCollectionConfig {
    public final Publisher defaultProvider;
    public boolean dataCollectionEnabled;
    public final Context context;
    public final SharedPreferences prefs;

    public DataCollectionConfig(Context applicationContext, String persistenceKey, Publisher defaultProvider) {
        Context storageContext;
        // Preferences live in device-protected storage on API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                storageContext = applicationContext.createDeviceProtectedStorageContext();
            } else {
                storageContext = null;
            }
        } else {
            storageContext = applicationContext;
        }
        this.context = storageContext;
        // The file name appends persistenceKey to a fixed prefix, so each key gets its own private
        // preferences file.
        this.prefs = storageContext.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        this.defaultProvider = defaultProvider;
        // Must come last, because readAutoDataCollectionEnabled reads both context and prefs,
        // which are assigned just above.
        this.dataCollectionEnabled = readAutoDataCollectionEnabled();
    }

    private boolean readAutoDataCollectionEnabled() {
        // A stored value overrides the manifest; the default passed to getBoolean is never reached
        // because contains was checked first.
        if (this.prefs.contains("firebase_data_collection_default_enabled")) {
            return this.prefs.getBoolean("firebase_data_collection_default_enabled", true);
        }
        try {
            // Without GET_META_DATA, metaData is not filled in.
            PackageManager packageManager = this.context.getPackageManager();
            ApplicationInfo applicationInfo;
            // Any null along this chain (no PackageManager, no ApplicationInfo, no metaData, no
            // key) skips to the true default below.
            if (!(packageManager == null || (applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA)) == null || applicationInfo.metaData == null || !applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled"))) {
                return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
