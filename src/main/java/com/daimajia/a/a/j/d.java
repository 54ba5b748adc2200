package com.daimajia.a.a.j;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class d extends a_2 {
  @Override public void a(View view) {

    // The view enters from the right, starting its width plus right padding over, then passes -48
    // and settles at 0.
    c().a(i.a(view, "scaleX", 0.1f, 0.475f, 1),
        i.a(view, "scaleY", 0.1f, 0.475f, 1),
        i.a(view, "translationX", view.getWidth() + view.getPaddingRight(), -48, 0),
        i.a(view, "alpha", 0, 1, 1));
  }
}
