/*
 * Helpers that start attention animations on ad views: a looping scale pulse, a rotate-and-pause
 * wobble run together with a second scale pulse, and a lighting effect started once after layout.
 * The class keeps no fields, so all state lives on the view passed in. The wobble restarts itself
 * from its end listener and stops once the view is no longer attached, while both scale pulses use
 * an infinite repeat that runs until the view's animation is cleared.
 */
package com.elravo.adn.huichuan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.elravo.adn.huichuan.view.interstital.LightingAnimationView;
import com.elravo.adn.base.utils.DisplayUtil;

public class AnimationUtil {

    /**
     * A null view is ignored; otherwise one pulsing scale animation is wrapped in a set and
     * started on the view.
     */
    public static void startBounceAnimation(View view) {
        if (view == null) {
            return;
        }
        AnimationSet animationSet = new AnimationSet(true);
        // Scales from 80% to full size about the view's centre, because the pivot is 0.5 of the
        // view's own width and height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8F, 1F, 0.8F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        animationSet.addAnimation(scaleAnimation);
        // This is a legacy view Animation, so only the drawing is scaled and the view's layout
        // bounds stay as they are.
        view.startAnimation(animationSet);
    }

    public static void startShakeAnimation(final View view) {
        if (view == null) {
            return;
        }

        // Each set rotates out to the angle and back twice; a negative angle turns
        // counter-clockwise, so the view tilts left first and then right.
        final AnimatorSet leftAnimatorSet = createRotateAnimatorSet(view, -8f);
        final AnimatorSet rightAnimatorSet = createRotateAnimatorSet(view, 8f);

        // Animating 0 to 0 changes nothing and only holds 1000 ms of stillness, so one full cycle
        // is 480 + 480 + 1000 = 1960 ms.
        ValueAnimator pauseAnimator = ValueAnimator.ofFloat(0, 0).setDuration(1000);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(leftAnimatorSet, rightAnimatorSet, pauseAnimator);
        // Set on the AnimatorSet, this interpolator is applied to every child, so each rotation
        // step moves at a steady speed.
        animatorSet.setInterpolator(new LinearInterpolator());

        //监听动画结束的时候，播放动画。
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only while the view is on screen; a closed screen ends the loop.
                if (view.isAttachedToWindow()) {
                    animatorSet.start();
                }
            }
        });
        animatorSet.start();

        // The second pulse runs alongside the rotation loop in the legacy animation system, from
        // 85% to full size over 1100 ms. Its period does not divide the 1960 ms wobble cycle, so
        // the two drift against each other.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.85F, 1F, 0.85F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(1100);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scaleAnimation);
    }

    public static void showLightingAnimation(Context context, final LightingAnimationView lightingView) {
        if (lightingView == null) {
            return;
        }

        // The corner radius is 10 dp converted to pixels for the current screen density.
        lightingView.setRadius(DisplayUtil.dip2px(context, 10F));
        lightingView.setVisibility(View.VISIBLE);

        // The effect has to wait for a layout pass so the view has a size. The listener removes
        // itself first, so later layout passes do not start the effect again.
        lightingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lightingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                lightingView.startLighting();
            }
        });
    }

    /**
     * Four 120 ms steps (out, back, out, back) fill 480 ms. setDuration on the set overrides each
     * child's duration, so it is the step's 120 ms.
     */
    public static AnimatorSet createRotateAnimatorSet(View view, float angle) {
        // These are property animators on "rotation", so the view's real rotation value changes,
        // and it ends at 0 after the back step.
        final ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, angle);
        leftAnimator.setDuration(120);

        final ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(view, "rotation", angle, 0f);
        rightAnimator.setDuration(120);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(leftAnimator, rightAnimator, leftAnimator.clone(), rightAnimator.clone());
        animatorSet.setDuration(120);
        return animatorSet;
    }
}
