package com.daimajia.a.a.j;

import android.view.View;

import com.b.a.i;
import com.daimajia.a.a.a_2;

public class a extends a_2 {

  @Override
  public void a(View view) {
    // The view starts at 45% size and fully transparent, and ends at full size and opaque.
    c().a(i.a(view, "scaleX", 0.45f, 1),
        i.a(view, "scaleY", 0.45f, 1),
        i.a(view, "alpha", 0, 1));
  }
}
