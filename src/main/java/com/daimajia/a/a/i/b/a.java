/*
 * Fades a view out while it grows from normal size to 1.5 times its size. All three animators
 * share the quint ease-out curve and the duration, so the view reaches full transparency at its
 * largest.
 */
package com.daimajia.a.a.i.b;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

public class a extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    getAnimatorAgent().playTogether(Glider.glide(Skill.QuintEaseOut, getDuration(),
        ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f)),
        Glider.glide(Skill.QuintEaseOut, getDuration(),
            ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f )),
        Glider.glide(Skill.QuintEaseOut, getDuration(),
            ObjectAnimator.ofFloat(view, "alpha", 1, 0)));
  }
}
