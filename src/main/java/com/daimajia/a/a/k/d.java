/*
 * Shrinks a view while it nudges 42 px left, then slides right by the parent's width minus the
 * parent's own left offset. It fades only after the midpoint.
 */
package com.daimajia.a.a.k;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class d extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    ViewGroup parent = ((ViewGroup)view.getParent());
    // Uses the parent's position inside its own parent, not the view's position. For example,
    // parent width 400 and left 20 give 380 px.
    int distance = parent.getWidth() - parent.getLeft();

    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
        ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "translationX", 0, -42, distance));
  }
}
