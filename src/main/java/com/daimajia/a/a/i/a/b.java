package com.daimajia.a.a.i.a;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

public class b extends a_2 {
  @Override protected void a(View view) {
    // Scale shrinks from 1.5 to 1 while alpha rises from 0 to 1, all three eased with
    // QuintEaseOut.
    c().a(Glider.glide(Skill.QuintEaseOut, b(),
        i.a(view, "scaleX", 1.5f, 1)),
        Glider.glide(Skill.QuintEaseOut, b(),
            i.a(view, "scaleY", 1.5f, 1)),
        Glider.glide(Skill.QuintEaseOut, b(),
            i.a(view, "alpha", 0, 1)));
  }
}
