/*
 * A TextView built in code; it has no AttributeSet constructor, so it cannot be inflated from
 * layout XML.
 */
package com.game.sibin.bingomultiplayer.add;

import android.content.Context;
import android.widget.TextView;

/**
 * The text of a board cell.
 */
public class CellTextView extends TextView {
    public CellTextView(Context context) {
        super(context);
    }
}
