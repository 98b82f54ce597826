/*
 * A view laid over one CopyNode that lets the user pick it by touch. Selection lives in checked
 * and is mirrored into copyNode.selectNode.index: the next SelectNode.counter value when checked,
 * -1 when not. A single tap toggles the selection. A double tap asks the controller to copy, and a
 * long press toggles and asks it to edit. The background shows the state with a 150 ms colour
 * fade, and accessibility reports the view as a checkable item.
 */
package app.text.clipboard.professionalcopy;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import text.clipboard.professionalcopy.percelable.SelectNode;

public class CopyOverlayView extends View {
    public CopyNode copyNode;
    public boolean checked;
    /**
     * Shared by every overlay view. Changing it affects only views created or toggled afterwards,
     * because the setter does not repaint existing views.
     */
    public static boolean previewModeEnabled;
    public GestureDetectorCompat gestureDetector;

    /**
     * The stored callback is cast to CopyActivity.OverlayActionListener, so the object passed in
     * must also implement that interface or a ClassCastException follows.
     */
    public class LongPressListener implements OnLongClickListener {
        public final CopyActivity.OverlayCallback callback;

        public LongPressListener(CopyActivity.OverlayCallback callback) {
            this.callback = callback;
        }

        /**
         * The toggle comes before onSelectionChanged, so the controller already sees the new
         * state. Returning true marks the long press as handled.
         */
        public boolean onLongClick(View selectedClone) {
            //toggle selection
            setActiveState(!CopyOverlayView.this.checked);
            //notify the controller
            ((CopyActivity.OverlayActionListener) this.callback).onSelectionChanged((CopyOverlayView) selectedClone);
            //handle action
            ((CopyActivity.OverlayActionListener) this.callback).handleAction("shortcut_longpress", "edit", (CopyOverlayView) selectedClone);
            return true;
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public final CopyActivity.OverlayCallback callback;

        public GestureListener(CopyActivity.OverlayCallback callback) {
            this.callback = callback;
        }

        /**
         * GestureDetector calls this on the lift of the first tap even when a second tap follows.
         * A double tap therefore toggles the selection once before onDoubleTap runs.
         */
        public boolean onSingleTapUp(MotionEvent ev) {
            //toggle selection
            CopyOverlayView.this.setActiveState(!CopyOverlayView.this.checked);
            //notify the controller
            ((CopyActivity.OverlayActionListener) this.callback).onSelectionChanged(CopyOverlayView.this);
            return true;
        }

        /**
         * This runs only after the double-tap timeout passes with no second tap, so the menu
         * refresh comes later than the toggle in onSingleTapUp.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            this.callback.refreshMenu();
            return true;
        }

        public boolean onDoubleTap(MotionEvent e) {
            //double tap - map to the copy action
            ((CopyActivity.OverlayActionListener) this.callback).handleAction("shortcut_doubletap", "copy", CopyOverlayView.this);
            return true;
        }
    }

    public static void setIsPreviewModeEnabled(boolean enabled) {
        previewModeEnabled = enabled;
    }

    public CopyOverlayView(Context context, CopyNode copyNode, CopyActivity.OverlayCallback callback) {
        super(context);
        this.copyNode = copyNode;
        // When selectNode.hasIndex() is true, the view starts checked and painted with highlight
        // directly, with no fade. Otherwise it gets first_highlight only in preview mode and keeps
        // its default background outside it. selectNode must already be set, or this line throws.
        this.checked = copyNode.selectNode.hasIndex();
        if (this.checked) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.highlight));
        } else if (previewModeEnabled) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.first_highlight));
        }
        setContentDescription(copyNode.text);
        setOnLongClickListener(new LongPressListener(callback));
        this.gestureDetector = new GestureDetectorCompat(context, new GestureListener(callback));
    }

    public void updateActiveState(boolean active, boolean notifyAccessibility) {
        this.checked = active;

        if (active) {
            // Activating a view that is already checked still takes a fresh counter value, so the
            // index follows the latest activation.
            this.copyNode.selectNode.index = ++SelectNode.counter;
        } else {
            this.copyNode.selectNode.index = -1;
        }

        int highlightColor = ContextCompat.getColor(getContext(), R.color.highlight);

        int firstColor;
        if (previewModeEnabled) {
            firstColor = ContextCompat.getColor(getContext(), R.color.first_highlight);
        } else {
            firstColor = Color.TRANSPARENT;
        }

        int startColor;
        int endColor;

        // The idle colour is fixed rather than read from the current background. For example,
        // activating with preview off fades from transparent to highlight, and deactivating fades
        // back.
        if (checked) {
            startColor = firstColor;
            endColor = highlightColor;
        } else {
            startColor = highlightColor;
            endColor = firstColor;
        }

        // The "backgroundColor" property drives setBackgroundColor. ArgbEvaluator blends each ARGB
        // channel separately, and the accelerate interpolator puts most of the change near the end
        // of the 150 ms.
        ObjectAnimator colorFade = ObjectAnimator.ofObject(this, "backgroundColor",
                new ArgbEvaluator(), startColor, endColor);
        colorFade.setInterpolator(new AccelerateInterpolator());
        colorFade.setDuration(150).start();

        // updateActiveState(x, false) updates state and colour without announcing a click to
        // accessibility services.
        if (notifyAccessibility && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
        invalidate();
    }

    public CopyNode getCopyNode() {
        return this.copyNode;
    }

    public void setActiveState(boolean selected) {
        updateActiveState(selected, true);
    }

    public CharSequence getText() {
        return this.copyNode.text;
    }

    /**
     * The checked flag is copied into both the event and the node info, so a screen reader can
     * announce the item as selected or not.
     */
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setChecked(this.checked);
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(this.checked);
    }

    /**
     * The gesture detector sees every event, but its result is ignored. super.onTouchEvent decides
     * consumption and drives the long-click listener.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
