/*
 * Shows a first-run walkthrough built on the AppIntro library: an intro slide followed by five
 * numbered slides whose title, text and image resources are looked up by name at runtime, with
 * fade page transitions and no status bar. Pressing Done or Skip closes the activity.
 */
package copy.text.clipboard.professionalcopy.onboarding;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroPageTransformerType;

import copy.text.clipboard.professionalcopy.R;

import text.clipboard.professionalcopy.onboarding.OnboardingFragment;

public class OnboardingActivity extends AppIntro {
    /**
     * Builds a resource name from a prefix and an index and resolves it as a string resource, e.g.
     * ("onboarding_title", 3) looks up onboarding_title_3; a name with no matching resource yields
     * 0.
     */
    public final int getOnboardingResourceId(final String resourceNamePart, final int index) {
        return getResources().getIdentifier(resourceNamePart + "_" + index, "string", getPackageName());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setTransformer(AppIntroPageTransformerType.Fade.INSTANCE);
        showStatusBar(false);

        addSlide(OnboardingFragment.newInstance(R.string.onboarding_title_intro, R.string.onboarding_text_intro, R.drawable.onboarding_image_intro, false));
        // Adds slides 1 to 5; the last argument is true only for slide 1.
        for (int i = 1; i <= 5; i++) {
            addSlide(OnboardingFragment.newInstance(getOnboardingResourceId("onboarding_title", i), getOnboardingResourceId("onboarding_text", i),
                    getResources().getIdentifier("onboarding_image_" + i, "drawable", getPackageName()), i == 1));
        }
    }

    @Override
    public void onDonePressed(final Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onSkipPressed(final Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }
}
