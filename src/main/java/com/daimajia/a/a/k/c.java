/*
 * Shrinks a view toward 0.1 scale while it nudges 42 px right, then slides left until its right
 * edge reaches the parent's left edge. It fades only after the midpoint.
 */
package com.daimajia.a.a.k;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class c extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
        ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "translationX", 0, 42, -view.getRight()));
  }
}
