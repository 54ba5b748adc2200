/*
 * Builds a minus button, a centred value label and a plus button in code, reading its limits from
 * the layout attributes once, at construction. Only the buttons clamp: each click adds its step
 * and bounds the result to minValue..maxValue. setPickerValue stores whatever it is given, so
 * callers keep the value in range.
 */
package com.game.sibin.bingomultiplayer.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sibin.bingomultiplayer.R;

/**
 * A number picker: minus and plus change the value by 1, within the minValue and maxValue that
 * the layout gives.
 */
public class ClickNumberPickerView extends LinearLayout {
    private final float minValue, maxValue;
    private float value;
    private final TextView valueText;

    public ClickNumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickNumberPickerView);
        // Without these attributes the range is 0 to 100.
        minValue = a.getFloat(R.styleable.ClickNumberPickerView_minValue, 0);
        maxValue = a.getFloat(R.styleable.ClickNumberPickerView_maxValue, 100);
        a.recycle();
        setGravity(Gravity.CENTER);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        addView(stepButton("-", -1));
        // Zero width with weight 1 lets the label take all the space the two buttons leave.
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(stepButton("+", 1));
        setPickerValue(minValue);
    }

    private Button stepButton(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With maxValue 5 and value 5, plus gives min(5, 6) = 5, and max(minValue, 5)
                // keeps 5, so the value stays at the bound.
                setPickerValue(Math.max(minValue, Math.min(maxValue, value + step)));
            }
        });
        return button;
    }

    public void setPickerValue(float value) {
        this.value = value;
        // The label shows the value rounded to a whole number, so 2.5 reads 3 while getValue still
        // returns 2.5.
        valueText.setText(String.valueOf(Math.round(value)));
    }

    public float getValue() {
        return value;
    }
}
