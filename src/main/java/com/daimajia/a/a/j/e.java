/*
 * Starts the view at 0.1 scale and transparent, with its top edge at the parent's bottom. It
 * overshoots 60 px above its place, then settles.
 */
package com.daimajia.a.a.j;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class e extends BaseViewAnimator {
  @Override public void prepare(View view) {
    // The view must be attached to a ViewGroup parent. For example, parent height 800 and top 300
    // give a start offset of 500.
    int distance = ((ViewGroup)view.getParent()).getHeight() - view.getTop();

    getAnimatorAgent().playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1),
        ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.475f, 1),
        ObjectAnimator.ofFloat(view, "translationY", (float)distance, -60, 0));
  }
}
