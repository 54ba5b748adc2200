/*
 * Fades a view out while it shrinks to zero scale. At the middle keyframe it is already
 * transparent and at 0.3 scale.
 */
package com.daimajia.a.a.k;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class a extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 0, 0),
        ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f, 0),
        ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f, 0));
  }
}
