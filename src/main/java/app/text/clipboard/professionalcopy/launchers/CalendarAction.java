/*
 * Opens a new calendar event editor through the INSERT action on the events content URI. extraKey
 * is null, so the parent sets only the action, and the text is added separately as the dtstart
 * extra.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.actions.IntentAction;

public final class CalendarAction extends IntentAction {
    public CalendarAction() {
        super("CALENDAR");
        this.labelResId = R.string.launcher_cal_action_title;
        this.action = "android.intent.action.INSERT";
    }

    @Override
    public final Intent createIntent(Context context, String text, boolean flag) {
        Intent intent = super.createIntent(context, text, flag);
        // setType alone would clear the data URI, so both are set together.
        intent.setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.dir/event");
        // The raw text is stored under dtstart as a string. No date parsing happens here.
        intent.putExtra("dtstart", text);
        return intent;
    }
}
