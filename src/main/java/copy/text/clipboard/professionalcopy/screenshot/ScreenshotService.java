/*
 * Foreground service that ScreenshotActivity starts on Android P and later while it captures the
 * screen, and stops when capture ends. It only posts a notification and refuses binding.
 */
package copy.text.clipboard.professionalcopy.screenshot;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import copy.text.clipboard.professionalcopy.R;

public class ScreenshotService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Notification.Builder builder = new Notification.Builder(this, "uc_copy_mode_channel")
                .setContentTitle(getText(R.string.ocr_pref_title))
                .setContentText(getText(R.string.ocr_pref_summary))
                .setSmallIcon(R.drawable.ocr_button_text)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ScreenshotActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .setTicker(getText(R.string.popup_title_ocr_mode));
        Notification notification = builder.build();

        // Android expects this call soon after startForegroundService in ScreenshotActivity, or it
        // stops the app.
        startForeground(109, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
