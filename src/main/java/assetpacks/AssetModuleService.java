/*
 * Declares the seven pack and chunk requests that AssetModuleProxy turns into binder transactions,
 * each writing the string first and the callback binder last.
 */
package assetpacks;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

/**
 * Every method returns void, so any result can only come back through the PackCallback argument.
 */
public interface AssetModuleService extends IInterface {
    /**
     * AssetModuleProxy writes both Bundles after a present marker, so neither Bundle may be null.
     */
    void requestChunkFetch(String str, Bundle bundle, Bundle extras, PackCallback packCallback);

    /**
     * Cancel and removal take one Bundle, so only one marker and Bundle follow the string.
     */
    void requestPackCancel(String str, Bundle bundle, PackCallback packCallback);

    void requestPackDetails(String str, List<Bundle> list, Bundle bundle, PackCallback packCallback);

    void requestPackFetch(String str, Bundle bundle, Bundle extras, PackCallback packCallback);

    void requestPackLaunch(String str, Bundle bundle, Bundle extras, PackCallback packCallback);

    void requestPackRemoval(String str, Bundle bundle, PackCallback packCallback);

    void requestPackSizes(String str, Bundle bundle, Bundle extras, PackCallback packCallback);
}
