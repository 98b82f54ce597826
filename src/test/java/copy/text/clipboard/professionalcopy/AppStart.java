/*
 * Builds the launcher intent for the app's own package, starts SettingsActivity with it through
 * Robolectric and drains the main looper. It then prints the activity title and walks the window's
 * view tree depth first. Each visible TextView with text is printed, indented two spaces per
 * level. Nothing is asserted, so the test only produces output to read.
 */
package copy.text.clipboard.professionalcopy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import copy.text.clipboard.professionalcopy.settings.SettingsActivity;

/**
 * Starts the app the way the launcher does and prints what the first screen shows.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The package manager's launch intent makes the activity start with the same intent that
        // opening the app from the home screen sends.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
        // Runs the main-thread work posted during setup, so views filled in afterwards show up in
        // the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree, because the child loop below is never
        // reached for a hidden or gone group.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a button, prints here, and an empty text prints no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
