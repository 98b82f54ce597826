package copy.text.clipboard.professionalcopy;

import android.app.Application;
import android.content.Context;

/** The application; it keeps its context for code that has none of its own. */
public class MainApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getApplicationContext_() {
        return context;
    }
}
