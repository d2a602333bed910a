package assetpacks;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Makes sure a component ends up enabled, changing its state only when neither the current setting
 * nor the manifest already enables it.
 */
public final class ComponentEnabler {
    public static void enableComponent(PackageManager packageManager, ComponentName name, int i) {
        int componentEnabledSetting = packageManager.getComponentEnabledSetting(name);
        if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            // Explicitly disabled overrides the manifest, so the component is
            // enabled directly. Other states fall through to the manifest check.
            if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                String packageName = name.getPackageName();
                String className = name.getClassName();
                try {
                    // With GET_DISABLED_COMPONENTS, disabled entries are
                    // listed too. Activity and provider arrays may come back null, so each group
                    // is null-checked.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
                    ComponentInfo[][] componentGroups = {packageInfo.activities, packageInfo.services, packageInfo.providers};
                    ComponentInfo componentInfo = null;
                    int groupIndex = 0;
                    search:
                    while (true) {
                        if (groupIndex < 3) {
                            ComponentInfo[] group = componentGroups[groupIndex];
                            if (group != null) {
                                int length = group.length;
                                int index = 0;
                                while (true) {
                                    if (index < length) {
                                        ComponentInfo candidate = group[index];
                                        if (candidate.name.equals(className)) {
                                            componentInfo = candidate;
                                            break search;
                                        }
                                        index++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            groupIndex++;
                        } else {
                            break;
                        }
                    }
                    // A component declared enabled in the manifest needs no change.
                    if (componentInfo != null && componentInfo.isEnabled()) {
                        return;
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                    // Unknown package: fall through and enable the component.
                }
            }
            // DONT_KILL_APP: changing the state does not stop the running app.
            packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
