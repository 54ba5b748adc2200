/*
 * Starts the view at 0.1 scale and transparent, shifted right by its width plus its right padding.
 * It overshoots 48 px to the left, then settles in place.
 */
package com.daimajia.a.a.j;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class d extends BaseViewAnimator {
  @Override public void prepare(View view) {

    // Alpha reaches 1 at the middle keyframe, so the last third of the motion happens fully
    // opaque.
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "translationX", view.getWidth() + view.getPaddingRight(), -48, 0),
        ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1));
  }
}
