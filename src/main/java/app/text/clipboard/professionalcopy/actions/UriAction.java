/*
 * Builds intents whose data URI comes from a template with numbered placeholders. setUriTemplate
 * writes a template that holds the text as query parameter q plus further named parameters.
 * buildUri then replaces each placeholder with its URI-encoded value and parses the result.
 */
package app.text.clipboard.professionalcopy.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.text.clipboard.professionalcopy.faltu.ConcatUtils;

public class UriAction extends ResolvingAction {
    public String uriTemplate;

    public UriAction(String key) {
        super(key);
    }

    // Placeholder in the URI template that is replaced by the encoded value at this index.
    public static String paramName(int index) {
        return "PARAM_" + index;
    }

    @Override
    public Intent createIntent(Context context, String text, boolean flag) {
        return buildUri(text, null);
    }

    public final Intent buildUri(String text, String[] values) {
        Intent intent = new Intent();
        String intentAction = this.action;
        if (intentAction != null) {
            intent.setAction(intentAction);
        }
        // replaceAll treats its replacement as a replacement pattern. Uri.encode percent-encodes $
        // and \, so the value is inserted literally.
        String uri = this.uriTemplate.replaceAll(paramName(0), Uri.encode(text));
        if (values != null) {
            // values[i] fills PARAM_{i+1}, because PARAM_0 always holds the text.
            for (int index = 0; index < values.length; index++) {
                uri = uri.replaceAll(paramName(index + 1), Uri.encode(values[index]));
            }
        }
        intent.setData(Uri.parse(uri));
        return intent;
    }

    public final void setUriTemplate(String baseUri, String[] paramNames) {
        // For baseUri geo:0,0 with no names this gives geo:0,0?q=PARAM_0. With the names sl and tl
        // it appends &sl=PARAM_1&tl=PARAM_2.
        StringBuilder query = ConcatUtils.concatThree("?", "q", "=");
        query.append(paramName(0));
        if (paramNames != null) {
            for (int index = 0; index < paramNames.length; index++) {
                query.append("&");
                query.append(paramNames[index]);
                query.append("=");
                query.append(paramName(index + 1));
            }
        }
        this.uriTemplate = baseUri + query;
    }
}
