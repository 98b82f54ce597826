/*
 * Builds a plain Intent from two optional fields: the action string inherited from
 * ResolvingAction, and extraKey, under which the text is stored. Either one is skipped when it is
 * null, so with both unset the intent is empty.
 */
package app.text.clipboard.professionalcopy.actions;

import android.content.Context;
import android.content.Intent;

public abstract class IntentAction extends ResolvingAction {
    public String extraKey;

    public IntentAction(String key) {
        super(key);
    }

    @Override
    public Intent createIntent(Context context, String text, boolean flag) {
        Intent intent = new Intent();
        String intentAction = this.action;
        if (intentAction != null) {
            intent.setAction(intentAction);
        }
        String extra = this.extraKey;
        if (extra != null) {
            intent.putExtra(extra, text);
        }
        return intent;
    }
}
