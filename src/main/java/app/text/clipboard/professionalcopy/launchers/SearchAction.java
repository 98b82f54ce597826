/*
 * Runs a web search by putting the text under the query extra of a WEB_SEARCH intent. Unlike
 * IntentAction, this class calls setAction without a null check.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.actions.ResolvingAction;

public final class SearchAction extends ResolvingAction {

    public SearchAction() {
        super("SEARCH");

        this.labelResId = R.string.launcher_search_action_title;
        this.action = "android.intent.action.WEB_SEARCH";
    }

    @Override
    public final Intent createIntent(Context context, String text, boolean flag) {
        Intent intent = new Intent();
        intent.setAction(this.action);
        intent.putExtra("query", text);
        return intent;
    }
}
