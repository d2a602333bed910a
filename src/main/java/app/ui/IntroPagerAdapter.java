/*
 * Serves intro pages to a ViewPager from a list the caller fills, with position n returning the
 * fragment at index n. PolicyFragment is one such page. Its two checkboxes record acceptance of
 * the privacy and data policies, and each change re-evaluates the continue button. Only when both
 * are checked is the button green, enabled and able to call the listener's onContinue. Tapping
 * either policy text opens ActivityTerms with a view extra telling it which text to show.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.ActivityTerms;
import com.renneza.spywaredetector.utility.view.MainButton;

import java.util.ArrayList;

public class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order is list order, and getCount reads the list's size on each call.
     */
    public final ArrayList<Fragment> pages = new ArrayList<>();

    /**
     * The behavior value is handed to FragmentPagerAdapter, which uses it to decide how pages
     * other than the current one are told about visibility or lifecycle.
     */
    public IntroPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is already attached for the
        // position, and it receives the very instance stored in the list.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public static class PolicyFragment extends Fragment {

        /**
         * Set by the host. While it is null, the continue button does nothing even when enabled.
         */
        public PolicyListener listener;
        /**
         * Both start false, which matches the disabled button that onCreateView sets up.
         */
        public boolean privacyPolicyAccepted = false;
        public boolean dataPolicyAccepted = false;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_firstlaunch_page1, container, false);

            MainButton continueButton = rootView.findViewById(R.id.mSkip);
            // The button starts disabled in both look and behaviour until refreshButton sees both
            // boxes checked.
            continueButton.setMode(MainButton.ButtonColor.Disabled);
            continueButton.setText(getString(R.string.s_continue));
            continueButton.setEnabled(false);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the button is enabled and a listener has been set.
                    if(continueButton.isEnabled() && listener != null) listener.onContinue();
                }
            });

            TextView privacyPolicyText = rootView.findViewById(R.id.text1);
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
            // versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                privacyPolicyText.setText(Html.fromHtml(getString(R.string.privacy_policy_text), Html.FROM_HTML_MODE_COMPACT));
            else
                privacyPolicyText.setText(Html.fromHtml(getString(R.string.privacy_policy_text)));
            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "view" extra selects what ActivityTerms shows: 0 here, 1 for dataPolicyText.
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 0));
                    // getActivity returns null once the fragment is detached. The
                    // NullPointerException is caught, so only the transition is skipped, and the
                    // terms screen has already been started.
                    try {
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignored) {
                    }
                }
            });

            TextView dataPolicyText = rootView.findViewById(R.id.text2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                dataPolicyText.setText(Html.fromHtml(getString(R.string.data_policy_text), Html.FROM_HTML_MODE_COMPACT));
            else
                dataPolicyText.setText(Html.fromHtml(getString(R.string.data_policy_text)));
            dataPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 1));
                    try {
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignored) {
                    }
                }
            });

            AppCompatCheckBox privacyPolicyCheckbox = rootView.findViewById(R.id.checkbox1);
            // Each checkbox writes only its own flag, and then both flags decide the button state.
            privacyPolicyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    privacyPolicyAccepted = isChecked;
                    refreshButton(continueButton);
                }
            });

            AppCompatCheckBox dataPolicyCheckbox = rootView.findViewById(R.id.checkbox2);
            dataPolicyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataPolicyAccepted = isChecked;
                    refreshButton(continueButton);
                }
            });
            return rootView;
        }

        /**
         * Example: with privacy checked and data unchecked, the button is Disabled and not
         * enabled. Checking data too makes it Green and enabled, and unchecking either box returns
         * it to Disabled.
         */
        public void refreshButton(MainButton button) {
            if (privacyPolicyAccepted && dataPolicyAccepted) {
                button.setMode(MainButton.ButtonColor.Green);
                button.setEnabled(true);
            } else {
                button.setMode(MainButton.ButtonColor.Disabled);
                button.setEnabled(false);
            }
        }

        /**
         * Implemented by the host to move on past the policy page.
         */
        public interface PolicyListener {
            void onContinue();
        }
    }
}
