/*
 * Shows one onboarding slide in an AppIntro flow, using the title, description and image resource
 * ids that newInstance stores as arguments. Slides made with the accessibility check flag block
 * moving forward until the accessibility_active preference is true. isPolicyRespected reads that
 * preference, onUserIllegallyRequestedNextPage shows a toast, and a button opens the accessibility
 * settings. onResume re-reads the preference when the slide returns to the foreground and swaps
 * the button for a done icon.
 */
package text.clipboard.professionalcopy.onboarding;

import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.appintro.SlidePolicy;
import com.google.android.material.button.MaterialButton;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.Utils;

public class OnboardingFragment extends Fragment implements SlidePolicy {

    /**
     * Set only in onViewCreated from the arguments. Until then, isPolicyRespected returns true.
     */
    public boolean accessibilityRequired = false;
    /**
     * This button and doneIcon stay null on slides without the accessibility check, so onResume
     * checks them for null.
     */
    public MaterialButton checkAccessibilityButton;
    public ImageView doneIcon;

    @Override
    public boolean isPolicyRespected() {
        // getActivity is null while the fragment is detached, and the policy then counts as
        // respected.
        if (accessibilityRequired && getActivity() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults to false when the key was never written, so the slide stays blocked until
            // the preference is set.
            return sharedPreferences.getBoolean("accessibility_active", false);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.onboarding_fragment, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only hides the button once the preference is true. Nothing shows it again if the
        // preference later turns false.
        if (isPolicyRespected() && accessibilityRequired) {
            if (checkAccessibilityButton != null)
                checkAccessibilityButton.setVisibility(View.GONE);
            if (doneIcon != null)
                doneIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        if (accessibilityRequired)
            Toast.makeText(getActivity(), R.string.onboarding_accessibility_activate_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Requires the arguments bundle from newInstance. A fragment created without arguments
        // fails here with a NullPointerException.
        int description = getArguments().getInt("description");
        int title = getArguments().getInt("title");
        int image = getArguments().getInt("image");

        ((TextView) view.findViewById(R.id.description_text)).setText(description);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(image);

        if (getArguments().getBoolean("accessibility_check")) {
            accessibilityRequired = true;

            checkAccessibilityButton = view.findViewById(R.id.check_accessibility_button);

            // Read once so that the button and the done icon start in opposite states.
            boolean accessibilityRespected = isPolicyRespected();
            checkAccessibilityButton.setVisibility(accessibilityRespected ? View.GONE : View.VISIBLE);
            checkAccessibilityButton.setOnClickListener(new AccessibilitySettingsClickListener());

            doneIcon = view.findViewById(R.id.check_done);
            doneIcon.setVisibility(accessibilityRespected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * title, description and image are resource ids. The keys written here are the same ones
     * onViewCreated reads.
     */
    public static OnboardingFragment newInstance(int title, int description, int image, boolean accessibilityCheck) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("description", description);
        bundle.putInt("image", image);
        bundle.putBoolean("accessibility_check", accessibilityCheck);

        OnboardingFragment fragment = new OnboardingFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * An inner class, so it can reach the fragment's context, activity and resources.
     */
    public class AccessibilitySettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                Utils.openAccessibilitySettings(OnboardingFragment.this.getContext());
            } catch (ActivityNotFoundException e) {
                Toast.makeText(OnboardingFragment.this.getActivity(), OnboardingFragment.this.getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
