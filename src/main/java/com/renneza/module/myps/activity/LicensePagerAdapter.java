package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.c0_2;
import androidx.fragment.app.k0_2;
import androidx.fragment.app.n_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.LicensesRequest;
import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.R;

import java.util.ArrayList;

import callback.LicensesCallback;

import error.RequestError;

import app.brivotra.ui.MypsLinkClick;

/**
 * Titles and fragments are kept as parallel lists; d looks up titles by the same position whose
 * count c takes from fragments.
 */
public class LicensePagerAdapter extends k0_2 {
    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<n_2> fragments = new ArrayList<>();

    public LicensePagerAdapter(c0_2 fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence d(int position) {
        return titles.get(position);
    }

    public static class BaseFragment extends n_2 {
        public LicenseClickListener host;

    }

    /**
     * Shows the licenses list with a progress bar while loading and an empty view when the user is
     * logged out.
     */
    public static class LicensesFragment extends BaseFragment {
        public RecyclerView recyclerView;
        public ProgressBar progressBar;
        public TextView emptyView;

        @Override
        public View I(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.myps_fragment_licenses, null);

            recyclerView = rootView.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(i()));

            progressBar = rootView.findViewById(R.id.mProgressbar);
            emptyView = rootView.findViewById(R.id.mEmpty);

            // Runs only after the three views are assigned, because loadLicenses reads them
            // straight away.
            loadLicenses(true);

            return rootView;
        }

        /**
         * The host must be an MYPSMain; otherwise the cast throws, the catch swallows it, and the
         * progress bar stays as set above.
         */
        public void loadLicenses(boolean showProgress) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

            try {
                MYPSMain main = ((MYPSMain) host);
                // The helper is created lazily on the hosting activity
                if (main.myPsHelper == null) main.myPsHelper = new MyPsHelper(main);
                MyPsHelper helper = main.myPsHelper;
                LicensesCallback callback = new LicensesCallback() {};
                if (helper.account.isLoggedIn()) {
                    helper.request(new LicensesRequest(helper, callback));
                } else {
                    // When logged out, no request is sent; the empty view is shown and the
                    // progress bar hidden.
                    new RequestError();
                    emptyView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public static class SettingsFragment extends BaseFragment {
        public static final int defaultValue = 0;

        @Override
        public View I(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.myps_fragment_settings, null);

            // Each row passes its own index, 0 to 2, to the same click handler.
            rootView.findViewById(R.id.changePass).setOnClickListener(new MypsLinkClick(this, 0));
            rootView.findViewById(R.id.changeData).setOnClickListener(new MypsLinkClick(this, 1));
            rootView.findViewById(R.id.support).setOnClickListener(new MypsLinkClick(this, 2));

            return rootView;
        }
    }

    public interface LicenseClickListener {

    }
}
