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

/**
 * Pages come from the pages list, which the caller fills. getItem returns the stored instance, and
 * list order sets page order.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    public final ArrayList<Fragment> pages = new ArrayList<>();

    public IntroPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Consent page: Continue stays disabled until both checkboxes are ticked.
     */
    public static class PolicyFragment extends Fragment {

        public PolicyListener listener;
        public boolean termsAccepted = false;
        public boolean privacyAccepted = false;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_firstlaunch_page1, container, false);

            MainButton mSkip = rootView.findViewById(R.id.mSkip);
            mSkip.setMode(MainButton.ButtonColor.Disabled);
            mSkip.setText(getString(R.string.s_continue));
            mSkip.setEnabled(false);
            mSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens while the button is disabled or when no listener is set.
                    if(mSkip.isEnabled() && listener != null) listener.onContinue();
                }
            });

            TextView text1 = rootView.findViewById(R.id.text1);
            // FROM_HTML_MODE_COMPACT needs API 24 (N); older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                text1.setText(Html.fromHtml(getString(R.string.privacy_policy_text), Html.FROM_HTML_MODE_COMPACT));
            else
                text1.setText(Html.fromHtml(getString(R.string.privacy_policy_text)));
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "view" extra selects what ActivityTerms shows: 0 here, 1 for text2.
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 0));
                    // getActivity returns null once the fragment is detached, and the transition
                    // is then skipped.
                    try {
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignored) {
                    }
                }
            });

            TextView text2 = rootView.findViewById(R.id.text2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                text2.setText(Html.fromHtml(getString(R.string.data_policy_text), Html.FROM_HTML_MODE_COMPACT));
            else
                text2.setText(Html.fromHtml(getString(R.string.data_policy_text)));
            text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ActivityTerms.class).putExtra("view", 1));
                    try {
                        getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                    } catch (NullPointerException ignored) {
                    }
                }
            });

            AppCompatCheckBox checkbox1 = rootView.findViewById(R.id.checkbox1);
            // Check states live in fields, and refreshButton recomputes the button from both after
            // each change.
            checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    termsAccepted = isChecked;
                    refreshButton(mSkip);
                }
            });

            AppCompatCheckBox checkbox2 = rootView.findViewById(R.id.checkbox2);
            checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    privacyAccepted = isChecked;
                    refreshButton(mSkip);
                }
            });
            return rootView;
        }

        /**
         * Both flags true gives a green, enabled button; anything else reverts it to disabled.
         */
        public void refreshButton(MainButton mButton) {
            if (termsAccepted && privacyAccepted) {
                mButton.setMode(MainButton.ButtonColor.Green);
                mButton.setEnabled(true);
            } else {
                mButton.setMode(MainButton.ButtonColor.Disabled);
                mButton.setEnabled(false);
            }
        }

        public interface PolicyListener {
            void onContinue();
        }
    }
}
