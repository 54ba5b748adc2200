package com.daimajia.a.a.k;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class a extends a_2 {
  @Override protected void a(View view) {
    // Every property ends at 0, leaving the view invisible and zero-sized.
    c().a(i.a(view, "alpha", 1, 0, 0),
        i.a(view, "scaleX", 1, 0.3f, 0),
        i.a(view, "scaleY", 1, 0.3f, 0));
  }
}
