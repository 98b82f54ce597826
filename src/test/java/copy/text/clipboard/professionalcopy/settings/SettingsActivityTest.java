package copy.text.clipboard.professionalcopy.settings;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import copy.text.clipboard.professionalcopy.MaterialSwitchPreference;
import copy.text.clipboard.professionalcopy.R;
import text.clipboard.professionalcopy.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void launcherOpensSettingsListWithServiceSwitch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();

        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(fragment instanceof SettingsFragment);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            shown |= item instanceof MaterialSwitchPreference
                    && "service_active".equals(((Preference) item).getKey());
        }
        assertTrue(shown);
    }
}
