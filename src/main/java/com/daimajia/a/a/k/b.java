/*
 * Shrinks a view toward 0.1 scale while it rises 60 px, then drops until its top edge reaches the
 * parent's bottom. Alpha stays 1 until the midpoint, then fades.
 */
package com.daimajia.a.a.k;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;

public class b extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    // The view needs a ViewGroup parent. For example, parent height 800 and top 300 give a final
    // offset of 500.
    int distance = ((ViewGroup)view.getParent()).getHeight() - view.getTop();

    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1, 0),
        ObjectAnimator.ofFloat(view, "scaleX", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "scaleY", 1, 0.475f, 0.1f),
        ObjectAnimator.ofFloat(view, "translationY", 0, -60, distance));
  }
}
