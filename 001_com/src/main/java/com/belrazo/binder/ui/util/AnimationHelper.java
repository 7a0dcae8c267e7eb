package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.view.View;

public class AnimationHelper {
    public static final int DURATION = 400;

    /**
     * Create animation to show and hide the view.
     *
     * @param view       The view.
     * @param distance   The distance of animation.
     * @param visibility The final visibility.
     */
    public static void translateX(final View view, int distance, int visibility) {
        // A null view is ignored.
        if (view == null)
            return;
        // Zero distance means no animation: the visibility is applied at once.
        if (distance != 0) {
            // Only GONE hides. Any other visibility slides the view back to 0 and shows it.
            if (visibility == View.GONE) {
                view.animate().translationX(distance).setDuration(DURATION);
                // The view becomes GONE only when the slide-out ends, so the movement stays
                // visible.
                view.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                view.animate().translationX(0).setDuration(DURATION);
                // The animator keeps its listener between animations. Clearing it stops an earlier
                // hide listener from setting GONE at the end of this slide-in.
                view.animate().setListener(null);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(visibility);
        }
    }

    /**
     * Create animation to show and hide the view.
     *
     * @param view       The view.
     * @param distance   The distance of animation.
     * @param visibility The final visibility.
     */
    public static void translateY(final View view, int distance, int visibility) {
        // Hides the view when the slide ends.
        translateY(view, distance, visibility, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Create animation to show and hide the view.
     *
     * @param view first parameter is the view
     * @param distance second parameter is the distance of animation
     * @param visibility third parameter is the final visibility
     * @param listener a listener for the hide animation events.
     */
    public static void translateY(final View view, int distance, int visibility, Animator.AnimatorListener listener) {
        if (view == null)
            return;
        // Unlike translateX, showing animates to the given distance, not to 0.
        if (visibility == View.GONE) {
            // With zero distance the view is hidden at once and the listener is never called.
            if (distance == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.animate().translationY(distance).setDuration(DURATION);
                // The listener alone decides what happens when the hide ends. It must set GONE
                // itself if the view should disappear.
                view.animate().setListener(listener);
            }
        } else {
            view.animate().translationY(distance).setDuration(DURATION);
            view.animate().setListener(null);
            view.setVisibility(View.VISIBLE);
        }
    }
}
