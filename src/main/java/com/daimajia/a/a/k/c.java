package com.daimajia.a.a.k;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class c extends a_2 {
  @Override protected void a(View view) {
    // The view moves 42 right first, then ends with its right edge at the parent's left.
    c().a(i.a(view, "alpha", 1, 1, 0),
        i.a(view, "scaleX", 1, 0.475f, 0.1f),
        i.a(view, "scaleY", 1, 0.475f, 0.1f),
        i.a(view, "translationX", 0, 42, -view.getRight()));
  }
}
