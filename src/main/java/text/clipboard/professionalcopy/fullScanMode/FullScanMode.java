/*
 * Abstract activity base for full-scan mode. onCreate rebuilds the scan state from the launching
 * intent and preferences and creates the scan handler. After a 777 or 888 result, it checks the
 * overlay permission; when the permission is granted, it calls the subclass's animateOut with a
 * listener that rebroadcasts the current state for a new scan.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;

import text.clipboard.professionalcopy.percelable.SelectNode;
import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;

public abstract class FullScanMode extends InAppPurchaseActivity
{
    public FullScanModeHandler handler;

    public boolean autoScrollMode = true, selectAllMode = false, autoOrder = false;

    /**
     * Intent extras take precedence over preferences. Otherwise the preference must be stored as a
     * string and counts as true only when it equals "on". Example: no extra, no stored value, def
     * true gives "on", so true; a stored "yes" gives false.
     */
    public final boolean readBooleanPref(SharedPreferences sp, String key, String prefKey, boolean def)
    {
        if(getIntent().hasExtra(key))
            return getIntent().getBooleanExtra(key, def);
        else
            return sp.getString(prefKey, def ? "on" : "off").equals("on");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final ArrayList<SelectNode> prevNodes = getIntent().getParcelableArrayListExtra("previous_text");
        // A missing extra becomes an empty list, so the handler always receives a non-null list.
        final ArrayList<SelectNode> nodes = prevNodes != null ? prevNodes : new ArrayList<>();

        // Each of these four values is -1 when the intent has no such extra.
        final int currentScanStart = getIntent().getIntExtra("scanning_from_index", -1);
        final int currentScanEnd = getIntent().getIntExtra("scanning_to_index", -1);
        final int autoScrollCount = getIntent().getIntExtra("scroll_item_count", -1);
        final int autoScrollDirection = getIntent().getIntExtra("scroll_direction", -1);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        autoOrder = readBooleanPref(sp, "auto_order", "pref_auto_order", false);
        selectAllMode = readBooleanPref(sp, "selectall_mode", "pref_auto_select", false);
        autoScrollMode = readBooleanPref(sp, "autoscroll_mode", "pref_scroll_mode", true);

        // ocr_mode defaults to false when absent.
        handler = new FullScanModeHandler(getIntent().getBooleanExtra("ocr_mode", false), nodes,
                currentScanStart, currentScanEnd, autoScrollCount, autoScrollDirection);
    }

    /**
     * Any other request code goes to the superclass, the in-app purchase activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // 888 requests an OCR scan, 777 a regular one
        if(requestCode == 777 || requestCode == 888)
        {
            // Below API 23 the toast always shows; the short-circuit keeps canDrawOverlays, which
            // exists from API 23, from being called there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(this))
                Toast.makeText(this, R.string.allow_draw_permission, Toast.LENGTH_SHORT).show();
            else
                animateOut(false, new FullScanBroadcastListener(this, requestCode == 888));
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the listener that sends the rescan broadcast in its onAnimationEnd.
     */
    public abstract void animateOut(boolean shouldAnimate, AnimatorListenerAdapter listener);
}
