/*
 * Fades a view in while it shrinks from 1.5 times its size to normal size. Each of the three
 * property animators gets the same quint ease-out curve and the same duration, so they end
 * together.
 */
package com.daimajia.a.a.i.a;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

public class b extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    // X and Y scale run as separate animators with equal values, so the view keeps its aspect
    // ratio throughout.
    getAnimatorAgent().playTogether(Glider.glide(Skill.QuintEaseOut, getDuration(),
        ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1)),
        Glider.glide(Skill.QuintEaseOut, getDuration(),
            ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1)),
        Glider.glide(Skill.QuintEaseOut, getDuration(),
            ObjectAnimator.ofFloat(view, "alpha", 0, 1)));
  }
}
