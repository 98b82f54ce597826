/*
 * Gives its subclasses remote config values. onCreate initializes Firebase and registers the
 * bundled XML defaults, getBoolean reads a key from the shared config instance, and
 * fetchAndActivate asks for fresh values.
 */
package app.text.clipboard.professionalcopy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import copy.text.clipboard.professionalcopy.R;

/** Base activity that reads the remote config, with the defaults the app ships. */
public abstract class RemoteConfigActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the defaults are set, since the getInstance call on the next line needs an
        // initialized app.
        FirebaseApp.initializeApp(getApplicationContext());
        // Until fetched values are activated, getBoolean answers from these defaults.
        getFirebaseRemoteConfig().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    public boolean getBoolean(String key) {
        return getFirebaseRemoteConfig().getBoolean(key);
    }

    public void fetchAndActivate() {
        getFirebaseRemoteConfig().fetchAndActivate();
    }
}
