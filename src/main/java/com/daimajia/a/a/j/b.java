/*
 * Starts the view at 0.1 scale and transparent, with its bottom edge at the parent's top. It
 * overshoots 60 px below its place, then settles.
 */
package com.daimajia.a.a.j;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class b extends BaseViewAnimator {
  @Override public void prepare(View view) {
    // Middle keyframe: scale 0.475, alpha already 1, and the view 60 px lower than its resting
    // position.
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "translationY", -view.getBottom(), 60, 0),
        ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1));
  }
}
