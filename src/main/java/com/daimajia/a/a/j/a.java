/*
 * Fades a view in while X and Y scale grow together from 45 percent to full size. No easing curve
 * is set in this code.
 */
package com.daimajia.a.a.j;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class a extends BaseViewAnimator {

  @Override
  public void prepare(View view) {
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.45f, 1),
        ObjectAnimator.ofFloat(view, "scaleY", 0.45f, 1),
        ObjectAnimator.ofFloat(view, "alpha", 0, 1));
  }
}
