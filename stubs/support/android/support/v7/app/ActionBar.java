// Stand-in for the support library's ActionBar: the three calls the screens make, handed on to the
// platform's action bar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Concrete here, whereas the library's ActionBar is abstract.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setHomeAsUpIndicator(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }
}
