/*
 * Runs a home-screen widget that shows whether the copy service is switched on and toggles it when
 * tapped. onUpdate draws each widget from the service_active preference and wires its image to a
 * broadcast carrying the toggle action back to this provider. onReceive handles that action by
 * flipping the preference, refreshing the widgets through sendWidgetUpdate and showing or
 * cancelling the status-bar notification. When accessibility_active is false, a tap changes
 * nothing and opens the system accessibility settings instead.
 */
package copy.text.clipboard.professionalcopy;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import text.clipboard.professionalcopy.fragments.SettingsFragment;

public class SwitchAppWidgetProvider extends AppWidgetProvider{

    /**
     * Redraws every placed widget of this provider. The explicit ACTION_APPWIDGET_UPDATE broadcast
     * carries all current ids, and AppWidgetProvider.onReceive routes it to onUpdate. With no
     * widgets placed there is nothing to redraw.
     */
    public static void sendWidgetUpdate(Context context) {
        Intent refreshIntent = new Intent(context, SwitchAppWidgetProvider.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        // get widget ids
        ComponentName componentName = new ComponentName(context, SwitchAppWidgetProvider.class);
        int [] ids = widgetManager.getAppWidgetIds(componentName);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(refreshIntent);
    }


    // Handle widget button click
    @Override
    public void onReceive(final Context context, final Intent intent){
        // Lets the base class route standard widget broadcasts, including the one from
        // sendWidgetUpdate, before the toggle action is checked.
        super.onReceive(context, intent);

        if ("professionalcopy.ACTION_TOGGLE_WIDGET".equals(intent.getAction())) {
            // Get previous state
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final boolean accessibilityActive = sharedPreferences.getBoolean("accessibility_active", false);
            final boolean isServiceActive = sharedPreferences.getBoolean("service_active", false);
            // Falls back to the system notification setting when no choice was stored.
            final boolean isNotificationActive = sharedPreferences.getBoolean("notification_active", SettingsFragment.isNotificationsEnabled(context));

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If accessibility enabled, just start / stop the service
            if (accessibilityActive) {
                // set value
                sharedPreferences.edit().putBoolean("service_active", !isServiceActive).commit();

                // The flipped value is committed before this call so onUpdate draws the new state.
                // Example: with service_active false, a tap stores true and every widget switches
                // to the on icon.
                sendWidgetUpdate(context);
                // update the notification in the status bar
                if (!isServiceActive && isNotificationActive) {
                    // isServiceActive was read before the toggle: the service is now on.
                    UniversalCopyService.showForegroundServiceNotification(context);
                } else {
                    // Covers both turning the service off and turning it on while notifications
                    // are off.
                    mNotificationManager.cancel(0);
                }
            } else {
                final Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // NEW_TASK is required because a receiver's context is not an Activity.
                accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // if accessibility settings not enabled, send user there and show toast instruction
                try
                {
                    context.startActivity(accessibilityIntent);
                    // The toast follows the start call, so it only appears when the settings
                    // screen actually opened.
                    Toast.makeText(
                            context,
                            context.getText(R.string.widget_toast_accessibility),
                            Toast.LENGTH_LONG).show();
                }
                catch (final ActivityNotFoundException e)
                {
                    Toast.makeText(context, context.getText(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    // Update widget on data change
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds){
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Update each widget
        for (int appWidgetId: appWidgetIds) {
            // Every widget gets the same views, because the state comes from one shared
            // preference.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget);
            final boolean isServiceActive =
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("service_active", false);
            int imageResource = R.drawable.ic_widget_off;
            if (isServiceActive)
                imageResource = R.drawable.ic_widget_on;
            // Set image and content description for on state
            views.setImageViewResource(R.id.image_view, imageResource);
            views.setContentDescription(R.id.image_view, "Professional Copy " + context.getText(isServiceActive ? R.string.active: R.string.disabled));

            // Initiate click
            Intent intent = new Intent(context, SwitchAppWidgetProvider.class);
            intent.setAction("professionalcopy.ACTION_TOGGLE_WIDGET");
            // Every widget ends up with an equal PendingIntent, since the intent, request code 0
            // and flags match. FLAG_IMMUTABLE stops the host from filling in the intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.image_view, pendingIntent);
            // Update with new data
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
