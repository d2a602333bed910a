/*
 * Resolves color state lists and drawables for a context. Below Android M, getColorStateList keeps
 * a per-context cache of inflated lists, keyed by resource id and tagged with the configuration
 * they were built under. On a miss it reads the resource into a thread-local TypedValue, inflates
 * XML resources with ColorListInflater and caches the result. Color ints and failed inflations are
 * left to the framework. The WeakHashMap lets a context's entries go once the context is no longer
 * strongly held, and cacheLock guards every cache access.
 */
package resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.l0_2;

import xml.ColorListInflater;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateLists {

    /**
     * One TypedValue per thread is reused across lookups, so after the first call on a thread none
     * is allocated.
     */
    public static final ThreadLocal<TypedValue> tlsValue = new ThreadLocal<>();
    public static final WeakHashMap<Context, SparseArray<CacheEntry>> colorCache = new WeakHashMap<>(0);
    public static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(Context context, int res) {
        // From Android M the platform resolves the list directly and the cache is never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getColorStateList(res);
        ColorStateList tint = null;
        synchronized (cacheLock) {
            final SparseArray<CacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                final CacheEntry entry = entries.get(res);
                // An entry built under a different configuration, such as after a rotation or
                // locale change, is dropped so the list is inflated again for the current one.
                if (entry != null) {
                    // If the cached ColorStateList can be used, use it
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        tint = entry.colorStateList;
                    } else
                        entries.remove(res);
                }
            }
        }
        if (tint == null) {
            final Resources r = context.getResources();
            TypedValue value = tlsValue.get();
            if (value == null) {
                value = new TypedValue();
                tlsValue.set(value);
            }
            // Passing true resolves references, so aliases are followed to the final value before
            // its type is checked.
            r.getValue(res, value, true);
            boolean isColorInt = value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
            if (!isColorInt) {
                // The resource is not a color int, so it might be a ColorStateList
                final Resources resources = context.getResources();
                final XmlResourceParser xmlParser = resources.getXml(res);
                try {
                    // Inflation runs outside cacheLock, so two threads may inflate the same
                    // resource, and the later append then replaces the earlier entry for that id.
                    tint = ColorListInflater.createFromXml(resources, xmlParser, context.getTheme());
                } catch (Exception e) {
                    // The exception is logged and tint stays null, so control reaches the
                    // framework fallback at the end.
                    Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }
            if (tint != null) {
                synchronized (cacheLock) {
                    SparseArray<CacheEntry> entries = colorCache.get(context);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        colorCache.put(context, entries);
                    }
                    entries.append(res, new CacheEntry(tint, context.getResources().getConfiguration()));
                }
                return tint;
            }
        }
        // A non-null tint can reach this point only from a cache hit, since a freshly inflated
        // list has already been returned.
        if (tint != null)
            return tint;
        // The resource was a color int or could not be inflated, so the framework resolves it
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColorStateList(res) : context.getResources().getColorStateList(res);
    }

    /**
     * Drawables are not cached here and are loaded through the object returned by l0_2.d().
     */
    public static Drawable getDrawable(Context context, int resourceId) {
        l0_2 checkDrawable = l0_2.d();
        return checkDrawable.f(context, resourceId);
    }

    /**
     * Pairs an inflated list with the configuration it was created under, so a later lookup can
     * tell whether the list still applies.
     */
    public static class CacheEntry {

        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public CacheEntry(ColorStateList csl, Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }
    }

}
