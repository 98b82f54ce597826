/*
 * A card whose title row shows or hides a description panel and an optional action button. The
 * construction context must also implement OnExpandListener, which hears each animated expansion.
 * The open height is measured once at first layout, then a posted runnable applies the starting
 * visibility. setExpanded animates between zero and that height. A custom click action can take
 * over the title row instead of the toggle.
 */
package app.text.clipboard.professionalcopy.preference;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.Utils;

public class ExpandableCardView extends CardView
{
    public boolean hasButton = false;
    public boolean expanded = false;
    /**
     * Height of the open panel in pixels, measured in onLayout; zero or less means it is not
     * measured yet.
     */
    public int expandedHeight = 0;

    public CharSequence title;
    public CharSequence description;
    public int cardId;

    public LinearLayout descriptionPanel;
    public AppCompatButton actionButton;
    public ImageView toggleIcon;
    public View.OnClickListener customClickAction;

    public interface OnExpandListener
    {
        void onExpandChanged(ExpandableCardView sender);
    }

    public ExpandableCardView(OnExpandListener listener, CharSequence title, CharSequence description, int id)
    {
        // The listener is cast to Context, so it must be a Context such as an Activity, or a
        // ClassCastException is thrown.
        super((Context) listener, null);
        Context context = (Context) listener;

        this.title = title;
        this.description = description;
        this.cardId = id;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.faq_cardview, this);
        // Called by hand because the card itself is not created by the inflater. It binds the
        // child views and texts, and the later setters rely on those fields.
        onFinishInflate();
    }

    /**
     * hasButton affects the measured height only if it is set before the first layout.
     */
    public void setButton(@StringRes int stringResource, View.OnClickListener listener)
    {
        this.hasButton = true;
        this.actionButton.setText(stringResource);
        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setOnClickListener(listener);
    }

    public void setPrice(CharSequence newTitle)
    {
        TextView price = this.findViewById(R.id.price);
        price.setText(newTitle);
        price.setVisibility(View.VISIBLE);

        Context context = this.getContext();

        TextView title = this.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTypeface(null, Typeface.BOLD);

        TextView description = this.findViewById(R.id.description);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        ((LinearLayout.LayoutParams)(description.getLayoutParams())).leftMargin = Utils.dpToPx(context, 5);
    }

    @Override
    public int getId()
    {
        // Returns the id given to the constructor, not one set through setId.
        return this.cardId;
    }

    public void setExpanded(boolean newState, boolean animate)
    {
        ValueAnimator animator;

        // Without animation only the expanded flag changes; this method does not touch the panel's
        // visibility.
        if (animate)
        {
            if (newState)
            {
                animator = ValueAnimator.ofInt(0, expandedHeight);
                animator.addUpdateListener(new ExpandAnimationUpdater(this));
                animator.addListener(new ExpandStartListener(this));
                animator.setDuration(300);
                animator.start();
            }
            else
            {
                animator = ValueAnimator.ofInt(expandedHeight, 0);
                animator.addUpdateListener(new CollapseAnimationUpdater(this));
                animator.setDuration(300);
                animator.start();
            }
        }

        // Only an animated expansion notifies the listener, through getContext cast to
        // OnExpandListener. Collapsing never notifies it.
        if (newState && animate)
        {
            ((OnExpandListener) getContext()).onExpandChanged(this);
        }

        expanded = newState;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        TextView t = this.findViewById(R.id.description);
        t.setText(this.description);
        t.setMovementMethod(LinkMovementMethod.getInstance());

        descriptionPanel = this.findViewById(R.id.descriptionPanel);
        toggleIcon = ExpandableCardView.this.findViewById(R.id.toggle);

        actionButton = this.findViewById(R.id.button);

        t = this.findViewById(R.id.title);
        t.setText(this.title);

        View expandablePanel = this.findViewById(R.id.expandableTitlePanel);
        expandablePanel.setOnClickListener(new TitleClickListener());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (expandedHeight <= 0)
        {
            // Without a button, the button's height is taken off the panel height because the
            // runnable hides the button afterwards. Example: a 240 px panel with a 48 px button
            // gives 192.
            expandedHeight = descriptionPanel.getHeight() - (hasButton ? 0 : actionButton.getHeight());
            // Visibility is applied after this layout pass, once the height is known. If the
            // measure comes out at 0 or less, the next layout measures and posts again.
            post(new LayoutStateRunnable());
        }
    }

    public void setCustomClickAction(View.OnClickListener toggleClickAction)
    {
        this.customClickAction = toggleClickAction;
    }

    public void setToggleViewIcon(int resourceId)
    {
        this.toggleIcon.setImageResource(resourceId);
    }

    public class TitleClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // A custom action replaces the toggle completely; the card then never expands or
            // collapses on its own.
            if (customClickAction != null)
            {
                customClickAction.onClick(v);
            }
            else
            {
                setExpanded(!expanded, true);
            }
        }
    }

    public class LayoutStateRunnable implements Runnable
    {
        @Override
        public void run()
        {
            descriptionPanel.setVisibility(expanded ? VISIBLE : GONE);
            actionButton.setVisibility(hasButton ? VISIBLE : GONE);

            if (expanded)
            {
                // Only an open card gets the rotated toggle icon; a closed card keeps its default
                // rotation.
                toggleIcon.setRotation(90);
            }
        }
    }
}
