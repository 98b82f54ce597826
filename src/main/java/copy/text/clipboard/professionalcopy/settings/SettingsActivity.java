/*
 * Hosts the app's main screen: a bottom navigation bar that swaps the home settings, extra copy
 * settings and copy history fragments in one container, plus an options menu and purchase entry
 * points. onCreate checks whether the accessibility service is on, may launch onboarding, and
 * places the first fragment, either restored from saved state or a new home settings fragment.
 * Navigation taps replace the container's fragment and push a back stack entry. onBackStackChanged
 * then syncs the action bar title and checked tab with whichever tagged fragment is attached.
 * onSaveInstanceState and onCreate hand the current fragment across recreation under the
 * "current_fragment" key.
 */
package copy.text.clipboard.professionalcopy.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.rateus.RateUsDialog;

import copy.text.clipboard.professionalcopy.FAQActivity;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.UniversalCopyService;
import copy.text.clipboard.professionalcopy.billing.PurchaseActivity;
import copy.text.clipboard.professionalcopy.history.TextCopyHistory;
import copy.text.clipboard.professionalcopy.onboarding.OnboardingActivity;

import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;
import text.clipboard.professionalcopy.fragments.CopySettingsFragment;
import text.clipboard.professionalcopy.fragments.SettingsFragment;

public class SettingsActivity extends InAppPurchaseActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Set in onCreate after setContentView; the back and back stack handlers use it, so they rely
     * on onCreate having run first.
     */
    BottomNavigationView navView;
    /**
     * Each branch returns true when it handles a known tab, even if nothing changes, so the bar
     * still shows that tab as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.more:
                    Fragment currentHost = getFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    Log.e("CopySettingsFragment__1", String.valueOf(CopySettingsFragment.class.isInstance(currentHost)));
                    Log.e("CopySettingsFragment__2", String.valueOf(currentHost));
                    // Tapping the tab that is already showing does nothing, so no duplicate back
                    // stack entry is pushed.
                    if (currentHost != null && CopySettingsFragment.class.isInstance(currentHost))
                    {
                        return true;
                    }
                    Fragment copySettingsFragment = null;
                    FragmentTransaction transaction = null;
                    try
                    {
                        Log.e("CopySettingsFragment__3", String.valueOf(currentHost));
                        // The tag is read by reflection from a public static FRAGMENT_TAG field;
                        // get(null) works only because the field is static, and a missing field
                        // lands in the NoSuchFieldException handler below.
                        String tag = (String) (CopySettingsFragment.class.getField("FRAGMENT_TAG").get(null));
                        Log.e("CopySettingsFragment__4", String.valueOf(tag));
                        // Reuses a fragment already known to the manager under that tag, so only
                        // one instance is created.
                        copySettingsFragment = getFragmentManager().findFragmentByTag(tag);
                        Log.e("CopySettingsFragment__5", String.valueOf(copySettingsFragment));
                        if (null == copySettingsFragment)
                        {
                            try
                            {
                                // newInstance needs a public no-argument constructor; if it fails,
                                // the tap is logged and ignored with no transaction.
                                copySettingsFragment = CopySettingsFragment.class.newInstance();
                            }
                            catch (Exception e)
                            {
                                android.util.Log.e("professional_copy", "Instantiating a fragment failed !", e);
                                return true;
                            }
                        }
                        transaction = getFragmentManager().beginTransaction();

                        transaction.replace(R.id.nav_host_fragment, copySettingsFragment, tag);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        // The null-named back stack entry lets back undo this swap and show the
                        // previous fragment.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e)
                    {
                        e.printStackTrace();
                    }
                    // Reached even after a reflection failure, so the tab is marked selected
                    // although the container may not have changed.
                    return true;


                case R.id.home:
                    // Starts a fresh instance of this same activity rather than switching
                    // fragments.
                    startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));

                    return true;

                case R.id.history:
                    // Same flow as the "more" tab, applied to the history fragment and its own
                    // FRAGMENT_TAG.
                    Fragment host = getFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (host != null && TextCopyHistory.class.isInstance(host))
                    {
                        return true;
                    }
                    Fragment historyFragment = null;
                    FragmentTransaction historyTransaction = null;
                    try
                    {
                        String tag = (String) (TextCopyHistory.class.getField("FRAGMENT_TAG").get(null));
                        historyFragment = getFragmentManager().findFragmentByTag(tag);
                        if (null == historyFragment)
                        {
                            try
                            {
                                historyFragment = TextCopyHistory.class.newInstance();
                            }
                            catch (Exception e)
                            {
                                android.util.Log.e("professional_copy", "Instantiating a fragment failed !", e);
                                return true;
                            }
                        }
                        historyTransaction = getFragmentManager().beginTransaction();

                        historyTransaction.replace(R.id.nav_host_fragment, historyFragment, tag);
                        historyTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        historyTransaction.addToBackStack(null);
                        historyTransaction.commit();
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e)
                    {
                        e.printStackTrace();
                    }
                    return true;

                case R.id.premium:
                    // The inherited getBoolean flag gates the purchase screen; when it is false,
                    // the tap is still consumed and nothing opens.
                    if (getBoolean("IN_APP_BILLING"))
                    {
                        startActivity(new Intent(SettingsActivity.this, PurchaseActivity.class));
                    }
                    return true;

            }
            return false;
        }
    };

    /**
     * Forwards a purchase status change only to the fragment now in the container, and only if it
     * implements OnBooleanChange.
     */
    @Override
    public void updatePurchaseStatus(boolean purchaseStatus) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (fragment != null) {
            if (fragment instanceof InAppPurchaseActivity.OnBooleanChange) {
                ((InAppPurchaseActivity.OnBooleanChange) fragment).onChange(purchaseStatus);
            }
        }
    }
    Bundle savedState ;
    /**
     * The Boolean is three-valued: true or false on API 23 and above, where the power manager can
     * answer, and null below it, where the check does not exist.
     */
    public Boolean isBatteryOptimizationIgnored() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(this.getPackageName());
        } else {
            return null;
        }
    }





    @Override
    public void onBackPressed() {
        // popBackStack is asynchronous, so the count read just after it still includes the entry
        // being popped.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            // A count of 1 means the stack will be empty once the pop runs, so the home title and
            // tab are restored ahead of time.
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                getSupportActionBar().setTitle(R.string.app_name);
                navView.getMenu().findItem(R.id.home).setChecked(true);
            }

        } else {
            // With an empty stack, back leaves the activity through the default handling.
            navView.getMenu().findItem(R.id.home).setChecked(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // The up arrow shows only while there is something to pop; onOptionsItemSelected routes it
        // back to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getFragmentManager().getBackStackEntryCount() > 0);
        Log.e("homeFragment__", "normal");
        // Each of the three literal tags is checked in turn; if more than one fragment is
        // attached, the last match sets the title and checked tab.
        Fragment historyFragment = getFragmentManager().findFragmentByTag("other_text_copy_history");
        if (historyFragment != null && historyFragment.isAdded()) {
            Log.e("homeFragment__", "historyFragment");
            getSupportActionBar().setTitle("History");
            getSupportActionBar().setSubtitle(null);
            navView.getMenu().findItem(R.id.history).setChecked(true);
        }

        Fragment mainSettingsFragment = getFragmentManager().findFragmentByTag("main_settings_fragment");
        if (mainSettingsFragment != null && mainSettingsFragment.isAdded()) {
            Log.e("homeFragment__", "main_settings_fragment");

            getSupportActionBar().setTitle(R.string.app_name);
            navView.getMenu().findItem(R.id.home).setChecked(true);
        }

        Fragment copySettingsFragment = getFragmentManager().findFragmentByTag("other_copy_settings_fragment");
        if (copySettingsFragment != null && copySettingsFragment.isAdded()) {
            Log.e("homeFragment__", "additional_setting_fragment");
            getSupportActionBar().setTitle(R.string.more_options_actionbar_subtitle);
            getSupportActionBar().setSubtitle(null);
            navView.getMenu().findItem(R.id.more).setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept before super.onCreate, so the raw saved bundle is held even before fragments are
        // restored.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(getApplicationContext());
        // Runs right after Firebase is initialised, since it relies on the default app being set
        // up.
        fetchAndActivate();



        // Use SharedPreferences to detect first start and show the tutorial
        final boolean accessibilityWasReset;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Night mode is set before setContentView, so the first inflation already uses the chosen
        // theme.
        AppCompatDelegate.setDefaultNightMode(prefs.getBoolean("night_mode", false) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The service counts as active if either the stored flag says so or the system settings
        // list it as enabled.
        if (prefs.getBoolean("accessibility_active", false) || isAccessibilityServiceEnabled(this)) {
            accessibilityWasReset = false;
        } else {
            // Otherwise the service is deactivated and the reset is flagged; onboarding opens only
            // on the first such start, because tutorial_done is written before the launch.
            UniversalCopyService.deactivateService(this);
            accessibilityWasReset = true;
            if (!prefs.getBoolean("tutorial_done", false)) {
                prefs.edit().putBoolean("tutorial_done", true).apply();
                startActivity(new Intent(this, OnboardingActivity.class));
            }
        }



        // Registered before the first transaction so the title and tab sync also sees later stack
        // changes.
        getFragmentManager().addOnBackStackChangedListener(this);

        Fragment fragment = null;
        Bundle arguments = new Bundle();

        if (savedInstanceState != null) {
            // Restore the fragment saved in onSaveInstanceState
            Fragment currentFragment = getFragmentManager().getFragment(savedInstanceState, "current_fragment");
            if (currentFragment != null) {
                // The tabs other than home are created without arguments.
                if (currentFragment.getArguments() != null) {
                    // Any arguments the restored fragment already has are reused, so the reset
                    // flag below is added alongside them.
                    arguments = currentFragment.getArguments();
                }
                fragment = currentFragment;
            }

        }

        // Tell the fragment whether the accessibility service was reset
        arguments.putBoolean("accessibility_was_reset", accessibilityWasReset);

        // With no saved state, or nothing saved, the home settings fragment is the starting
        // screen.
        if (fragment == null) {
            fragment = new SettingsFragment();
            fragment.setArguments(arguments);
        }
        setContentView(R.layout.activity_main);



        navView = findViewById(R.id.bottomNavigationView);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // commitAllowingStateLoss does not throw if the state has already been saved; no back
        // stack entry is added, so the first fragment is the stack's base.
        getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commitAllowingStateLoss();
    }


    @Override
    public void onRequestPermissionsResult(int REQUEST_CODE, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(REQUEST_CODE,permissions,grantResults);
        // The array is concatenated directly, so the log shows its object reference, not the grant
        // values.
        Log.e("TAG", "onRequestPermissionsResult: grantResultsscscscsc  s"+grantResults);
        switch (REQUEST_CODE) {
            case 1011: {
                // An empty result array, as when the request is interrupted, is handled as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // commit writes synchronously, so the flag is stored before the notification
                    // is shown.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().
                            putBoolean("notification_active", true).commit();
                    UniversalCopyService.showForegroundServiceNotification(this);
                    Log.e("TAG", "onRequestPermissionsResult: ");

                } else {
                    Log.e("TAG", "onRequestPermissionsResult: 222");
                }
                return;
            }
        }
    }





    /**
     * Builds "package/canonical class name" and compares it without case against each
     * colon-separated entry of the system's enabled services list. For example,
     * "p/a.B:p/copy.text.clipboard.professionalcopy.UniversalCopyService" matches on its second
     * entry when the package is p. Only the fully qualified form of the name matches.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {
        final String anyService = getPackageName() + "/" + UniversalCopyService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // Check to make sure that the accessibility setting has been enabled. if not, return false
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            android.util.Log.v("professional_copy", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            android.util.Log.e("professional_copy", "Error finding setting, default accessibility to not found: " + e.getMessage());
            // A missing setting is handled as "not enabled" rather than as an error.
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

        // The services list is consulted only when the global accessibility switch reads exactly
        // 1.
        if (accessibilityEnabled == 1) {
            android.util.Log.v("professional_copy", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list, meaning no services are enabled, falls through to false.
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessibilityService = splitter.next();
                    android.util.Log.v("professional_copy", "-------------- > accessibilityService :: " + accessibilityService + " " + anyService);
                    if (accessibilityService.equalsIgnoreCase(anyService)) {
                        android.util.Log.v("professional_copy", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar up arrow, so it behaves just like the system back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.setting) {
            try {
                // The system accessibility settings screen may be missing on some devices; a toast
                // reports that case instead of a crash.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.help) {
            startActivity(new Intent(this, FAQActivity.class));
            return true;
        } else if (itemId == R.id.rate) {
            // The stored night mode preference is passed in so the dialog can follow the app
            // theme.
            RateUsDialog.showRateDialog(this, PreferenceManager.getDefaultSharedPreferences(this).getBoolean("night_mode", false));
            return true;
        } else if (itemId == R.id.donate) {
            if (getBoolean("IN_APP_BILLING")) {
                startActivity(new Intent(this, PurchaseActivity.class));
            }
            return true;
        } else {
            // Unknown items go to the superclass, which returns false if it does not handle them.
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (currentFragment != null) {
            // Only a reference is stored; the fragment manager restores the instance itself, and
            // onCreate reads it back under "current_fragment".
            getFragmentManager().putFragment(outState, "current_fragment", currentFragment);
        }

        // Called after putFragment, so the stored reference is part of the state the superclass
        // saves.
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


}
