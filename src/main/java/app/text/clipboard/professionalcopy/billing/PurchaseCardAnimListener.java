/*
 * Makes the purchase card visible as soon as an animation starts. When the animation ends, it sets
 * the card's height back to wrap content, so the card sizes to its contents rather than to the
 * last animated height.
 */
package app.text.clipboard.professionalcopy.billing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import copy.text.clipboard.professionalcopy.billing.PurchaseActivity;

public class PurchaseCardAnimListener extends AnimatorListenerAdapter {

    public final PurchaseActivity activity;

    public PurchaseCardAnimListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.purchaseCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ViewGroup.LayoutParams lp = activity.purchaseCard.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        activity.purchaseCard.setLayoutParams(lp);
    }
}
