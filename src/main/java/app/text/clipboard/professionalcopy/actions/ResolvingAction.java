/*
 * Adds intent-based launching and lazy label and icon lookup to text actions. Subclasses supply
 * createIntent. launch starts that intent and, when closeAfterLaunch is set, asks the hosting
 * CopyActivity to animate out, so the context must then be a CopyActivity. getLabel and getIcon
 * fill missing values on first use through resolveDefaults, which calls resolveTarget with a
 * sample text to find the app that would handle the intent.
 */
package app.text.clipboard.professionalcopy.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import java.util.Iterator;
import java.util.List;

public abstract class ResolvingAction extends TextAction {
    public String action;
    public String preferredPackage;
    public String label;
    /**
     * Read in launch right after createIntent. TranslateAction rewrites it inside createIntent, so
     * the value used is the one set for that launch.
     */
    public boolean closeAfterLaunch = true;

    public ResolvingAction(String key) {
        super(key);
    }

    public abstract Intent createIntent(Context context, String text, boolean flag);

    @Override
    public String getLabel(Context context) {
        // A labelResId of zero means no resource. The label then comes from the resolved app, is
        // loaded once and is cached in label. A null context with no cached label gives null, and
        // negative ids also give null.
        int resId = this.labelResId;
        if (resId == 0) {
            if (this.label == null && context != null) {
                resolveDefaults(context);
            }
            return this.label;
        } else if (resId > 0) {
            return context.getString(resId);
        } else {
            return null;
        }
    }

    @Override
    public Drawable getIcon(Context context) {
        // Once icon is set it is reused. resolveDefaults fills only the fields that are still
        // null.
        if (this.icon == null) {
            resolveDefaults(context);
        }
        return this.icon;
    }

    @Override
    public void launch(Context context, String text, boolean flag) {
        try {
            Intent intent = createIntent(context, text, flag);
            // setFlags replaces any flags that createIntent had set, leaving only NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (this.closeAfterLaunch) {
                ((CopyActivity) context).animateOut(false, null);
            }
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, only this toast is shown. The overlay stays open
            // because animateOut is never reached.
            Toast.makeText(context, R.string.error_no_package_found, Toast.LENGTH_SHORT).show();
        }
    }

    public void resolveDefaults(Context context) {
        // Resolves with empty text. BrowserAction overrides this with a real URL so that its
        // intent resolves to a browser.
        resolveTarget(context, "");
    }

    // Loads icon and label of the app handling the intent; without a default handler the
    // preferred package's activity or else the first match is used.
    public final void resolveTarget(Context context, String sampleText) {
        Intent intent = createIntent(context, sampleText, false);
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = null;
        if (intent != null) {
            ResolveInfo resolveActivity = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            resolveInfo = resolveActivity;
            // When several apps match and none is the default, resolveActivity returns the system
            // chooser from the "android" package. In that case, and when nothing resolves, the
            // candidate list is queried instead.
            if (resolveActivity == null || "android".equals(resolveActivity.activityInfo.packageName)) {
                List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (queryIntentActivities.size() > 0) {
                    // The first match is the fallback. A match from preferredPackage replaces it;
                    // for example, MapsAction prefers its maps package over other geo handlers.
                    resolveInfo = queryIntentActivities.get(0);
                    String preferred = this.preferredPackage;
                    if (preferred != null) {
                        Iterator<ResolveInfo> iterator = queryIntentActivities.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            ResolveInfo next = iterator.next();
                            ActivityInfo activityInfo = next.activityInfo;
                            if (activityInfo != null && preferred.equals(activityInfo.packageName)) {
                                resolveInfo = next;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Values already set, by a subclass or by an earlier call, are kept. With no handler
        // found, a bundled drawable and the literal label are used.
        if (this.icon == null) {
            if (resolveInfo == null) {
                this.icon = AppCompatResources.getDrawable(context, R.drawable.googleg_disabled_color_18);
            } else {
                this.icon = resolveInfo.loadIcon(packageManager);
            }
        }
        if (this.label == null) {
            this.label = resolveInfo == null ? "UNKNOWN APP" : resolveInfo.loadLabel(packageManager).toString();
        }
    }
}
