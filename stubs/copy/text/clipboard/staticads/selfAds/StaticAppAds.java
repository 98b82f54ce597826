package copy.text.clipboard.staticads.selfAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Plain stand-in for the house-ad service: no ad is fetched; the row is the layout as the app
 * ships it.
 */
public class StaticAppAds {

    public static View create(Context context, int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
