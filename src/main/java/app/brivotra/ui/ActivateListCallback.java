/*
 * Receives the outcome of a license list load on the activation screen and updates three views. On
 * success it installs a LicenseAdapter over the licenses and shows the empty view only when the
 * list has no items. On error it shows the empty view, and both paths hide the progress view.
 */
package app.brivotra.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.activity.MYPSActivate;

import java.util.ArrayList;

import app.license.License;
import app.brivotra.callback.ListCallback;

public class ActivateListCallback implements ListCallback {
    private final MYPSActivate activate;
    private final RecyclerView recyclerView;
    private final LinearLayout emptyView;
    private final LinearLayout progressView;

    public ActivateListCallback(MYPSActivate activate, RecyclerView recyclerView, LinearLayout emptyView, LinearLayout progressView) {
        this.activate = activate;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.progressView = progressView;
    }

    @Override
    public void onSuccess(ArrayList<License> licenses) {
        recyclerView.setAdapter(new LicenseAdapter(activate, licenses, activate));
        emptyView.setVisibility(licenses.isEmpty() ? View.VISIBLE : View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable error) {
        // The adapter is not touched on error, so any list set by an earlier success stays in the
        // RecyclerView.
        emptyView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }
}
