package com.daimajia.a.a.k;

import android.view.View;
import android.view.ViewGroup;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class d extends a_2 {
  @Override protected void a(View view) {
    ViewGroup parent = ((ViewGroup)view.getParent());
    // The distance uses the parent's own width and left, not the view's, e.g. 400 and 0 end at
    // +400.
    int distance = parent.getWidth() - parent.getLeft();

    c().a(i.a(view, "alpha", 1, 1, 0),
        i.a(view, "scaleX", 1, 0.475f, 0.1f),
        i.a(view, "scaleY", 1, 0.475f, 0.1f),
        i.a(view, "translationX", 0, -42, distance));
  }
}
