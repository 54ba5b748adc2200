/*
 * Starts the view at 0.1 scale and transparent, with its right edge at the parent's left edge. It
 * overshoots 48 px to the right, then settles.
 */
package com.daimajia.a.a.j;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class c extends BaseViewAnimator {
  @Override public void prepare(View view) {

    // The start value -getRight() gives left plus translation equal to minus width, which puts the
    // right edge at x = 0.
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "translationX", -view.getRight(), 48, 0),
        ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1));
  }
}
