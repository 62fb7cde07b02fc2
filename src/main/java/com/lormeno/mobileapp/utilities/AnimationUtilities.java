package com.lormeno.mobileapp.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Utility class that is used to aid in the animation of view classes.
 *
 */
public final class AnimationUtilities {

    /**
     * Duration of wait  (in milliseconds).
     */
    public static final int ANIMATION_DURATION = 500;

    /**
     * Used when switching from one Fragment to another.
     */
    public static boolean sDisableFragmentAnimations = false;

    /**
     * Cannot use the object.
     */
    private AnimationUtilities()
    {}

    /**
     * Fade in the given view.
     *
     * @param view  the view to animate
     */
    // Uses the new ViewPropertyAnimatorApi
    public static void fadeIn(final View view)
    {
        if (view != null) {
            // Alpha is reset to 0 before the view becomes visible, so it does not flash at full
            // opacity first.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            // A ViewPropertyAnimator keeps its listener between animations. Clearing it stops a
            // pending fadeOut callback from hiding the view again.
            view.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).setListener(null);
        }
    }

    /**
     * Fade out the given view.
     *
     * @param view  the view to animate
     */
    // Uses the new ViewPropertyAnimatorApi
    public static void fadeOut(final View view)
    {
        if (view != null) {
            // The view goes GONE only when the fade ends and keeps alpha 0. This is why fadeIn
            // resets alpha itself.
            view.animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Cross fade two views.
     * Fade in the first view and fade out the second view.
     *
     * @param viewToShow    the view fade in.
     * @param viewToHide    the view to fade out.
     */
    public static void crossFade(View viewToShow, View viewToHide)
    {
        // Neither fade runs unless both views are given.
        if ((viewToShow != null) && (viewToHide != null)) {
            fadeIn(viewToShow);
            fadeOut(viewToHide);
        }
    }

    /**
     * Create an empty animation to effectively turn off
     * the fragment transition animations.
     *
     * @return  an Animation with a duration of 0 and a listener to reset the
     *          sDisableFragmentAnimations back to false.
     */
    public static Animation disableTransitionAnimation() {

        // applyTransformation is not overridden, so this animation changes nothing visually.
        Animation animation = new Animation() {};

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The duration is forced to 0 at start, so the transition finishes at once.
                animation.setDuration(0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The flag is cleared after one use, so only the transition it was set for is
                // skipped.
                AnimationUtilities.sDisableFragmentAnimations = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do
            }
        });

        return animation;
    }

    public static void startViewEnterAnimation(Context context, View viewToAnimate, int animationResId)
    {
        // viewToAnimate and animationResId must be valid; there is no null check here, unlike the
        // fades.
        Animation animation = AnimationUtils.loadAnimation(context, animationResId);
        viewToAnimate.startAnimation(animation);
    }

    public static void startViewExitAnimation(Context context, int animationResId, View viewToAnimate)
    {
        Animation animation = AnimationUtils.loadAnimation(context, animationResId);
        viewToAnimate.startAnimation(animation);
    }
}
