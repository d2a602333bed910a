/*
 * Builds a readable hardware summary from Build fields and a device id. The id joins ANDROID_ID,
 * manufacturer, model and device with bars, then turns that text into a name-based (MD5, version
 * 3) UUID. It therefore changes only when one of those values changes, and a null ANDROID_ID
 * enters as the text null.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's hardware text and a stable id, sent with an activation.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getHardwareInfo() {
        return "Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", Device: " + Build.DEVICE
                + ", Hardware: " + Build.HARDWARE + ", Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Same value for the same device on every call: derived from ANDROID_ID and the build's device fields.
     */
    public static String getUniqueIdentifier(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
