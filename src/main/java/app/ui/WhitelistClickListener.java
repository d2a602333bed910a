/*
 * Handles the whitelist hint dialog's confirm button. It stores hint_whitelist as true, so
 * DetailsAdapter.whitelist skips the dialog from now on, then calls it again with the saved app
 * and position to do the removal.
 */
package app.ui;

import android.content.DialogInterface;

import scan.ScanMatch;

public class WhitelistClickListener implements DialogInterface.OnClickListener {

    public final DetailsAdapter adapter;
    public final ScanMatch app;
    public final int position;

    public WhitelistClickListener(DetailsAdapter adapter, ScanMatch app, int position) {
        this.adapter = adapter;
        this.app = app;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.prefs.set("hint_whitelist", true);
        DetailsAdapter.whitelist(adapter, app, position);
    }
}
