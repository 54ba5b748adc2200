package com.daimajia.a.a.k;

import android.view.View;
import android.view.ViewGroup;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class b extends a_2 {
  @Override protected void a(View view) {
    // Parent height minus top means the final translationY puts the view's top at the parent's
    // bottom. This throws unless the parent is a ViewGroup.
    int distance = ((ViewGroup)view.getParent()).getHeight() - view.getTop();

    c().a(i.a(view, "alpha", 1, 1, 0),
        i.a(view, "scaleX", 1, 0.475f, 0.1f),
        i.a(view, "scaleY", 1, 0.475f, 0.1f),
        i.a(view, "translationY", 0, -60, distance));
  }
}
