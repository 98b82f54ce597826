/*
 * Makes the card's description panel visible when the expand animation starts, so the growing
 * height set on each frame is actually shown.
 */
package app.text.clipboard.professionalcopy.preference;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ExpandStartListener extends AnimatorListenerAdapter {
   public final ExpandableCardView card;

   public ExpandStartListener(ExpandableCardView cardView) {
      this.card = cardView;
   }

   public void onAnimationStart(Animator animator) {
      this.card.descriptionPanel.setVisibility(View.VISIBLE);
   }
}
