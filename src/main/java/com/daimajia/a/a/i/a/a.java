/*
 * Fades a view in while it drops from above the parent's top edge to its laid-out position, with
 * bounce easing on the drop over the animator's duration.
 */
package com.daimajia.a.a.i.a;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

public class a extends BaseViewAnimator {
  @Override protected void prepare(View view) {
    // The start offset is top plus height, so the bottom edge begins at the parent's top. For
    // example, top 100 and height 50 give translationY -150.
    int distance = view.getTop() + view.getHeight();
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1),
        Glider.glide(Skill.BounceEaseOut, getDuration(),
            ObjectAnimator.ofFloat(view, "translationY", -distance, 0)));
  }
}
