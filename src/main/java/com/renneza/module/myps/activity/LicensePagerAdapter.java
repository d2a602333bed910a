/*
 * Supplies a ViewPager with pages and titles from two lists that callers fill: a licenses page and
 * a settings page. The licenses page reaches a MYPSMain through the host field and creates its
 * helper there if needed. It asks that helper to load licenses only when the helper's store
 * reports a login. Loaded licenses are grouped by product and handed to LicenseListAdapter, while
 * the progress bar and empty view track whether loading runs, fails or yields nothing.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.brivotra.callback.ListCallback;
import app.license.License;

import app.brivotra.ui.MypsLinkClick;

/**
 * Titles and fragments are kept as parallel lists; getPageTitle looks up titles by the same position
 * whose count getCount takes from fragments.
 */
public class LicensePagerAdapter extends FragmentPagerAdapter {
    /**
     * Entries should be added before the adapter is attached, or followed by notifyDataSetChanged,
     * so the pager sees the new count.
     */
    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<Fragment> fragments = new ArrayList<>();

    public LicensePagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public static class BaseFragment extends Fragment {
        /**
         * Set by whoever creates the fragment; LicensesFragment casts it to MYPSMain, so on that
         * page it must be one.
         */
        public LicenseClickListener host;

    }

    public static class LicensesFragment extends BaseFragment {
        public RecyclerView recyclerView;
        public ProgressBar progressBar;
        public TextView emptyView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent, so layout params from the root element's XML are not
            // applied.
            View rootView = inflater.inflate(R.layout.myps_fragment_licenses, null);

            recyclerView = rootView.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            progressBar = rootView.findViewById(R.id.mProgressbar);
            emptyView = rootView.findViewById(R.id.mEmpty);

            // Loading starts as soon as the views exist, with the progress bar shown.
            loadLicenses(true);

            return rootView;
        }

        /**
         * Can be called again later, for instance with false to reload without the spinner; each
         * call hides the empty view first.
         */
        public void loadLicenses(boolean showProgress) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

            try {
                // If host is null or of another type, the throw is caught below and the views keep
                // the state set just above.
                MYPSMain main = ((MYPSMain) host);
                // The helper is created lazily on the hosting activity
                if (main.manager == null) main.manager = new MyPsHelper(main);
                MyPsHelper helper = main.manager;
                ListCallback callback = new ListCallback() {
                    // One row per product, in the order the products first appear.
                    @Override
                    public void onSuccess(ArrayList<License> licenses) {
                        LinkedHashMap<String, ArrayList<License>> groups = new LinkedHashMap<>();
                        for (License license : licenses) {
                            // The LinkedHashMap keys by product id in first-seen order, so
                            // products A, B, A give two rows: A with two licenses, then B with
                            // one.
                            if (!groups.containsKey(license.getProductId())) groups.put(license.getProductId(), new ArrayList<>());
                            groups.get(license.getProductId()).add(license);
                        }
                        // Each successful load replaces the previous adapter with a new one.
                        recyclerView.setAdapter(new LicenseListAdapter(getContext(), groups.values(), host));
                        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable t) {
                        emptyView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                };
                // Without a login no request is made, and the empty view shows at once.
                if (helper.store.isLoggedIn()) {
                    helper.loadLicenses(callback);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public static class SettingsFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.myps_fragment_settings, null);

            // Each link gets this fragment and an index from 0 to 2 that tells the three actions
            // apart.
            rootView.findViewById(R.id.changePass).setOnClickListener(new MypsLinkClick(this, 0));
            rootView.findViewById(R.id.changeData).setOnClickListener(new MypsLinkClick(this, 1));
            rootView.findViewById(R.id.support).setOnClickListener(new MypsLinkClick(this, 2));

            return rootView;
        }
    }

    /**
     * Has no methods; it only types the host field and the listener passed on to the list
     * adapters.
     */
    public interface LicenseClickListener {

    }
}
