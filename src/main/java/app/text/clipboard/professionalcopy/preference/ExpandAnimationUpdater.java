/*
 * Drives a card's expand animation: each animated integer becomes the description panel's height,
 * while the toggle icon turns from 0 toward 90 degrees.
 */
package app.text.clipboard.professionalcopy.preference;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class ExpandAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
   
   public final ExpandableCardView card;

   public ExpandAnimationUpdater(ExpandableCardView cardView) {
      this.card = cardView;
   }

   public void onAnimationUpdate(ValueAnimator valueAnimator) {
      int value = ((Integer)valueAnimator.getAnimatedValue()).intValue();
      ViewGroup.LayoutParams params = this.card.descriptionPanel.getLayoutParams();
      params.height = value;
      card.descriptionPanel.setLayoutParams(params);
      // Mirror of the collapse rotation: fraction 0.5 gives 45 degrees and 1 gives 90.
      card.toggleIcon.setRotation(90.0f * valueAnimator.getAnimatedFraction());
   }
}
