package com.daimajia.a.a.i.a;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

public class a extends a_2 {
  /**
   * Top plus height is how far the view must rise so its bottom edge sits at the parent's top,
   * e.g. 100+50 starts at -150.
   */
  @Override protected void a(View view) {
    int distance = view.getTop() + view.getHeight();
    c().a(i.a(view, "alpha", 0, 1),
        Glider.glide(Skill.BounceEaseOut, b(),
            i.a(view, "translationY", -distance, 0)));
  }
}
