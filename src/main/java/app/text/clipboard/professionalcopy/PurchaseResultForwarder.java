package app.text.clipboard.professionalcopy;

import androidx.annotation.NonNull;

import copy.text.clipboard.professionalcopy.CopyActivity;

import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;

public class PurchaseResultForwarder implements InAppPurchaseActivity.OnBooleanResult {

    public final @NonNull
    CopyActivity activity;

    public PurchaseResultForwarder(@NonNull final CopyActivity activity) {
        this.activity = activity;
    }

    /**
     * The purchase result goes straight to animateOut, with null as the second argument.
     */
    @Override
    public void onResult(boolean purchased) {
        activity.animateOut(purchased, null);
    }
}
