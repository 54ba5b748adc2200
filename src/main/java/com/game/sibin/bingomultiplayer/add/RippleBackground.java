/*
 * A RelativeLayout with only the (Context, AttributeSet) constructor, so it can be inflated from
 * layout XML; it adds no behaviour of its own.
 */
package com.game.sibin.bingomultiplayer.add;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The area of the join screen around the phone icon where found groups are shown.
 */
public class RippleBackground extends RelativeLayout {
    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
