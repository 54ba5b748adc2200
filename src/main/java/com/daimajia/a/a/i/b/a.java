package com.daimajia.a.a.i.b;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

public class a extends a_2 {
  @Override protected void a(View view) {
    // This is the reverse of the scale-in: the view grows from 1 to 1.5 while alpha drops to 0.
    c().a(Glider.glide(Skill.QuintEaseOut, b(),
        i.a(view, "scaleX", 1f, 1.5f)),
        Glider.glide(Skill.QuintEaseOut, b(),
            i.a(view, "scaleY", 1f, 1.5f )),
        Glider.glide(Skill.QuintEaseOut, b(),
            i.a(view, "alpha", 1, 0)));
  }
}
