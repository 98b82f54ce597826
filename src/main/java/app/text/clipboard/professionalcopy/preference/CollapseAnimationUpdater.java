/*
 * Drives a card's collapse animation frame by frame: each animated integer becomes the description
 * panel's layout height, and the toggle icon turns back toward zero degrees.
 */
package app.text.clipboard.professionalcopy.preference;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class CollapseAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
   
   public final ExpandableCardView card;

   public CollapseAnimationUpdater(ExpandableCardView cardView) {
      card = cardView;
   }

   public void onAnimationUpdate(ValueAnimator valueAnimator) {
      int value = ((Integer)valueAnimator.getAnimatedValue()).intValue();
      ViewGroup.LayoutParams params = card.descriptionPanel.getLayoutParams();
      params.height = value;
      card.descriptionPanel.setLayoutParams(params);
      // Fraction 0 gives 90 degrees and 1 gives 0; halfway, at 0.5, the icon sits at 45.
      card.toggleIcon.setRotation(90.0f - valueAnimator.getAnimatedFraction() * 90.0f);
   }
}
