package com.daimajia.a.a.j;

import android.view.View;
import android.view.ViewGroup;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class e extends a_2 {
  @Override public void a(View view) {
    // Parent height minus top puts the view's top at the parent's bottom edge. This throws if the
    // parent is null or not a ViewGroup.
    int distance = ((ViewGroup)view.getParent()).getHeight() - view.getTop();

    c().a(
        i.a(view, "alpha", 0, 1, 1),
        i.a(view, "scaleX", 0.1f, 0.475f, 1),
        i.a(view, "scaleY", 0.1f, 0.475f, 1),
        i.a(view, "translationY", (float)distance, -60, 0));
  }
}
