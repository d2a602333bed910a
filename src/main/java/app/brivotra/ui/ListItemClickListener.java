/*
 * Handles a click on one row of a LicenseGroupAdapter by refreshing the main screen and then
 * marking that row changed. The adapter's context must be a MYPSMain, or the cast throws
 * ClassCastException.
 */
package app.brivotra.ui;

import android.view.View;

import com.renneza.module.myps.activity.LicenseGroupAdapter;
import com.renneza.module.myps.activity.MYPSMain;

public final class ListItemClickListener implements View.OnClickListener {
    private final LicenseGroupAdapter adapter;
    /**
     * Position captured when the listener is made; it does not follow the row if items move later.
     */
    private final int index;

    public ListItemClickListener(LicenseGroupAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        ((MYPSMain) this.adapter.context).refresh();
        // notify the adapter's observers about the item at this index
        this.adapter.notifyItemChanged(this.index);
    }
}
