/*
 * Keeps the app-wide threat state for the process: a map from package name to its scan match, and
 * a parallel ordered map of display items under the same keys. onCreate sets up the shared
 * services once, loads the whitelist and restores saved matches through addThreat without
 * announcing them. Later detections also arrive through addThreat, and removeThreat and
 * whitelistAdded take them out again. Announced additions and successful removals rewrite the
 * saved match list under one key, so storage must be set before either runs, and whitelist before
 * addThreat. The color getters and isSafe only test whether the threat map is empty.
 */
package com.renneza.spywaredetector;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;
import com.renneza.spywaredetector.service.FirebaseService;
import com.renneza.spywaredetector.utility.view.MainButton;

import app.scan.service.ActivityUtils;
import app.scan.service.StatisticsRecorder;

import app.velvera.signatures.SignatureUpdater;

import common.PreferencesStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.ui.DetailsAdapter;

import scan.ScanMatch;

import app.tag.ThreatTag;

import threattype.ThreatType;

public class DeviceStatus extends Application {
    /**
     * Keyed by package name, so it holds at most one match per package; addThreat replaces any
     * earlier one.
     */
    public Map<String, ScanMatch> threats = new HashMap<>();
    /**
     * Holds one details item for each key in threats, in the order detections were added;
     * addThreat and removeThreat keep the keys of both maps in step.
     */
    public LinkedHashMap<String, DetailsAdapter.DetailsItem> threatResults = new LinkedHashMap<>();

    public PreferencesStore storage;
    public RequestQueue requestQueue;
    // True while a signature update request is running (Settings shows it).
    public volatile boolean updating;
    public SignatureDatabase database;
    /**
     * Package names the user marked harmless, loaded from "whitelisted_apps" in onCreate;
     * addThreat skips them and removeFromWhitelist writes the list back.
     */
    public ArrayList<String> whitelist;

    /**
     * Set by the first onCreate only; a later onCreate leaves it as it is and skips all setup.
     */
    public static DeviceStatus instance;

    public SignatureDatabase getDatabase() {
       // onCreate normally sets the database first, so this branch runs only when it is called
       // before onCreate or after the field was cleared.
       if (database == null) {
           database = new SignatureDatabase(this);
       }

       return database;
    }

    public MainButton.ButtonColor getButtonColor() {
        // Any recorded threat gives Threat: one match in the map turns the button red, and an
        // empty map gives green.
        switch (threats.size() > 0 ? ThreatLevel.Threat : ThreatLevel.Safe) {
            case Threat:
                return MainButton.ButtonColor.Red;
            case Safe:
            default:
                return MainButton.ButtonColor.Green;
        }
    }

    /**
     * Returns a color resource id, not a resolved color value, using the same threshold as
     * getButtonColor.
     */
    public int getStatusColor() {
        switch (threats.size() > 0 ? ThreatLevel.Threat : ThreatLevel.Safe) {
            case Threat:
                return R.color.accentRed;
            case Safe:
            default:
                return R.color.accentGreen;
        }
    }

    public boolean isSafe() {
        return threats.isEmpty();
    }

    /**
     * Add threats to threat collection with details
     */
    public final boolean addThreat(ScanMatch match, boolean speak) {
        // Returns false and changes nothing when the same match id is already stored for the
        // package or the package is whitelisted; otherwise the old entry is dropped and the new
        // match is stored in both maps.
        String packageName = match.getPackageName();

        //The same match is already recorded
        ScanMatch previousMatch = threats.get(packageName);
        // Matches are compared only by id, so a different id for the same package replaces the old
        // match.
        if (previousMatch != null && previousMatch.getMatchId() == match.getMatchId()) {
            return false;
        }

        if (whitelist.contains(packageName)) {
            //User has marked this package as harmless. Ignore this.
            return false;
        }

        // Removing first takes out the old details item, so the new item goes to the end of
        // threatResults; it also rewrites storage when an old match existed.
        this.removeThreat(packageName);
        threats.put(packageName, match);
        threatResults.put(packageName, new DetailsAdapter.DetailsItem(DetailsAdapter.DetailsItem.ItemType.Malware, match));

        if (speak) {
            StatisticsRecorder.recordStatistic(
                    this,
                    String.format(Locale.getDefault(), getString(R.string.detected_threat), match.getPackageName())
            );

            String installerPackage;
            try {
                // A null installer and any exception, such as a package that is not installed,
                // both become an empty string, so the log call always gets a non-null value.
                installerPackage = this.getPackageManager().getInstallerPackageName(match.getPackageName());
                if (installerPackage == null) {
                    installerPackage = "";
                }
            } catch (Exception e) {
                installerPackage = "";
            }

            // This local shadows the threats field: it is the match's detection set, while
            // this.threats below still means the map.
            LinkedHashSet<ThreatTag> threats = match.getDetections();
            String signatureThreat = match.getSignatureName();
            // The literal text "null" is skipped along with null and empty, so no tag is built
            // from it.
            if (signatureThreat != null && !signatureThreat.isEmpty() && !signatureThreat.equals("null")) {
                threats.add(new ThreatTag(signatureThreat, ThreatType.MALWARE));
            }
            // Saved once the match has its tag, so a restart shows it too.
            storage.putObjectList("found_matches_threats", new ArrayList<>(this.threats.values()));

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The comparison is case-sensitive: if the model string starts with the manufacturer
            // string, only the capitalized model is used; otherwise the capitalized manufacturer,
            // a space and the model are joined.
            String deviceName = model.startsWith(manufacturer)
                    ? ActivityUtils.capitalize(model)
                    : ActivityUtils.capitalize(manufacturer) + " " + model;

            // The tag list is sent as text and already includes the signature tag added above.
            SignatureUpdater.logMalware(this,
                    match.getPackageName(),
                    installerPackage,
                    deviceName,
                    String.valueOf(Build.VERSION.SDK_INT),
                    Arrays.toString(threats.toArray()),
                    match.getDetails(),
                    "malware",
                    true
            );
        }

        return true;
    }

    public ScanMatch removeThreat(String id) {
        // Returns the removed match or null; when nothing was stored for the id, neither the
        // details map nor storage is touched.
        ScanMatch removed = threats.remove(id);
        if (removed != null) {
            // Uses the removed match's package name, which equals the key for entries added by
            // addThreat.
            threatResults.remove(removed.getPackageName());
            storage.putObjectList("found_matches_threats", new ArrayList<>(threats.values()));
        }
        return removed;
    }

    // A package the user whitelisted is no longer a threat.
    public void whitelistAdded(String id) {
        removeThreat(id);
    }

    public void removeFromWhitelist(String id) {
        try {
            // Writes back only when the id was present; any exception here is swallowed, so the
            // in-memory list can differ from the stored one.
            if (whitelist.contains(id)) {
                whitelist.remove(id);
                storage.putStringList("whitelisted_apps", whitelist);
            }
        } catch (Exception e) {
            //Storing failed
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Guards all setup so it runs only once per process.
        if (instance == null) {
            instance = this;
            FirebaseApp.initializeApp(getApplicationContext());
            FirebaseService.subscribeDefaultTopics();
            storage = new PreferencesStore(getApplicationContext());
            database = new SignatureDatabase(this);
            requestQueue = Volley.newRequestQueue(this);
            // Passing true means billing is not contacted when Settings already reports
            // activation.
            SubscriptionActivity.connectBilling(getApplicationContext(), true, null);

            whitelist = storage.getStringList("whitelisted_apps");
            try {
                ArrayList<Object> data = storage.getObjectList("found_matches_threats", ScanMatch.class);
                PackageManager manager = getPackageManager();

                for (Object object : data) {
                    if (object instanceof ScanMatch) {
                        ScanMatch match = (ScanMatch) object;
                        // Only matches whose package is still installed and that are still active
                        // come back. Because speak is false, they are not announced, logged or
                        // saved again.
                        if (ActivityUtils.isPackageInstalled(match.getPackageName(), manager)) {
                            if (match.isActive()) {
                                addThreat(match, false);
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                //No stored matches
            }
        }
    }

    /**
     * Only these two levels exist; the getters map a non-empty threat map to Threat.
     */
    public enum ThreatLevel {
        Safe,
        Threat
    }
}
