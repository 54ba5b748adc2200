/*
 * Shrinks a view while it nudges 60 px down, then moves up until its bottom edge reaches the
 * parent's top. It fades only after the midpoint.
 */
package com.daimajia.a.a.k;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class e extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
        ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "translationY", 0, 60, -view.getBottom()));
  }
}
