/*
 * Draws a board cell kept square by measuring its height from the width spec. It then strokes red
 * lines over its children for each completed line the cell belongs to. The four flags and the
 * stroke width are fixed at construction, so a cell whose lines change must be built again.
 */
package com.game.sibin.bingomultiplayer.add;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * A square board cell holding the cell's text. A line of strokeWidth is drawn through the cell for
 * each completed line it belongs to: across (row), down (column), "/" (antiDiagonal) and "\"
 * (diagonal).
 */
public class SquareView extends LinearLayout {
    private final boolean row, column, antiDiagonal, diagonal;
    private final Paint paint = new Paint();

    public SquareView(Context context, boolean row, boolean column, boolean antiDiagonal, boolean diagonal, int strokeWidth) {
        super(context);
        this.row = row;
        this.column = column;
        this.antiDiagonal = antiDiagonal;
        this.diagonal = diagonal;
        paint.setColor(Color.RED);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the cell as tall as it is wide: a cell
        // given 120 px of width is 120 px high too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the lines sit on top of the cell's text rather than
        // under it.
        super.dispatchDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (row) canvas.drawLine(0, h / 2f, w, h / 2f, paint);
        if (column) canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
        if (antiDiagonal) canvas.drawLine(0, h, w, 0, paint);
        if (diagonal) canvas.drawLine(0, 0, w, h, paint);
    }
}
