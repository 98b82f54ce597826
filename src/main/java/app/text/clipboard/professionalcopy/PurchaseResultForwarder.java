package app.text.clipboard.professionalcopy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import copy.text.clipboard.professionalcopy.CopyActivity;

import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;

public class PurchaseResultForwarder implements InAppPurchaseActivity.OnBooleanResult {

    public final @NonNull
    CopyActivity activity;
    public final @Nullable
    String text;
    public final @Nullable
    InAppPurchaseActivity.OnBooleanResult callback;

    public PurchaseResultForwarder(@NonNull final CopyActivity activity) {
        this(activity, null, null);
    }

    public PurchaseResultForwarder(@NonNull final CopyActivity activity, @Nullable final String text,
                                   @Nullable final InAppPurchaseActivity.OnBooleanResult callback) {
        this.activity = activity;
        this.text = text;
        this.callback = callback;
    }

    /**
     * Without a callback the purchase result goes straight to animateOut, with null as the second
     * argument. With one, the text is shared and the result passed on unchanged.
     */
    @Override
    public void onResult(boolean purchased) {
        if (callback == null) {
            activity.animateOut(purchased, null);
            return;
        }
        Utils.share(activity.getApplication(), activity, text);
        callback.onResult(purchased);
    }
}
