package com.daimajia.a.a.k;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class e extends a_2 {
  @Override protected void a(View view) {
    // The view dips 60 down first, then ends with its bottom edge at the parent's top.
    c().a(i.a(view, "alpha", 1, 1, 0),
        i.a(view, "scaleX", 1, 0.475f, 0.1f),
        i.a(view, "scaleY", 1, 0.475f, 0.1f),
        i.a(view, "translationY", 0, 60, -view.getBottom()));
  }
}
