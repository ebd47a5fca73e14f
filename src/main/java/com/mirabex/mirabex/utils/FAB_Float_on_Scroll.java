/*
 * A CoordinatorLayout behavior that slides a FloatingActionButton down out of view while content
 * scrolls down and slides it back when content scrolls up. Both onStartNestedScroll overloads
 * accept only purely vertical scrolls, so the onNestedScroll overloads run only for those. Each
 * onNestedScroll overload calls the base behavior first, then animates translationY.
 * resetTranslation, which is also callable statically, returns the button to its resting place.
 */
package com.mirabex.mirabex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FAB_Float_on_Scroll extends FloatingActionButton.Behavior {
    public FAB_Float_on_Scroll(Context context, AttributeSet attrs) {
        super();
        // Auto-hide stays on in the base behavior, in addition to the scroll animation below.
        setAutoHideEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                        FloatingActionButton child, View directTargetChild,
                        View target, int nestedScrollAxes) {
        // This is an equality test, not a bit test, so a nested scroll that reports both axes at
        // once is rejected.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child, View directTargetChild,
                               View target, int nestedScrollAxes, int type) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);
        if (dyConsumed > 0) {
            // The cast assumes the button's layout params are CoordinatorLayout params, as they
            // are for a view with this behavior attached.
            int margin = (((CoordinatorLayout.LayoutParams) child
                    .getLayoutParams())).bottomMargin;
            // The button moves by its height plus its bottom margin to clear the edge fully; for
            // example, height 56 px and margin 16 px give translationY 72. When dyConsumed is 0,
            // the button stays where it is.
            child.animate().translationY(child.getHeight() + margin)
                    .setInterpolator(new LinearInterpolator()).start();
        } else if (dyConsumed < 0) {
            resetTranslation(child);
        }
    }

    /**
     * This newer overload carries the scroll type and the consumed array, and its logic mirrors
     * the older overload.
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                                     int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
                                     int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                type, consumed);
        if (dyConsumed > 0) {
            int margin = (((CoordinatorLayout.LayoutParams) child
                    .getLayoutParams())).bottomMargin;
            child.animate().translationY(child.getHeight() + margin)
                    .setInterpolator(new LinearInterpolator()).start();
        } else if (dyConsumed < 0) {
            resetTranslation(child);
        }
    }

    /**
     * Animating to 0 undoes the slide-out from any current offset, using the same linear timing as
     * the hide.
     */
    public static void resetTranslation(FloatingActionButton fab) {
        fab
                .animate()
                .translationY(0f)
                .setInterpolator(new LinearInterpolator())
                .start();
    }
}
