/*
 * Lists the whitelisted package names, sorted by their app labels, with an empty-state view when
 * there are none. onCreate loads the list from storage, sorts it in place and hands it to
 * WhitelistAdapter, with the activity itself as the adapter's listener.
 */
package com.renneza.spywaredetector.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils;
import app.ui.WhitelistAdapter;
import app.brivotra.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityWhitelist extends BaseActivity implements WhitelistAdapter.WhitelistListener {
    public ArrayList<String> whitelist;
    // The same list under the name WhitelistAdapter reads.
    public ArrayList<String> apps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        ActivityUtils.ToolbarHelper.setup(this, getString(R.string.whitelist));

        this.whitelist = storage.load("whitelisted_apps");
        // Both fields point at one list object, so the sort below also reorders apps.
        this.apps = this.whitelist;
        final PackageManager packageManager = this.getPackageManager();
        try {
            // If the sort throws IllegalArgumentException, which Collections.sort can raise when
            // comparisons are inconsistent, it is ignored and the list is shown in whatever order
            // it was left.
            Collections.sort(this.whitelist, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    try {
                        ApplicationInfo info1 = packageManager.getApplicationInfo(a, 0);
                        ApplicationInfo info2 = packageManager.getApplicationInfo(b, 0);
                        return info1.loadLabel(packageManager).toString().compareToIgnoreCase(info2.loadLabel(packageManager).toString());
                    } catch (Exception ignored) {
                        return a.compareToIgnoreCase(b);
                    }
                }
            });
        } catch (IllegalArgumentException ignored) {}
        
        RecyclerView appsView = findViewById(R.id.mApps);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        appsView.setLayoutManager(layoutManager);
        appsView.setHasFixedSize(true);

        final WhitelistAdapter adapter = new WhitelistAdapter(this, this.whitelist, this);

        appsView.setAdapter(adapter);

        // The empty view is chosen once, from the sorted list, when the screen is created.
        findViewById(R.id.mEmpty).setVisibility(this.whitelist.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
