/*
 * A TextView that always draws its text in the default bold typeface. The typeface is set on the
 * paint just before each draw, so it overrides any typeface applied earlier. The one-argument
 * constructor skips init(), while the other two call it.
 */
package com.welderio.valrato;

import androidx.appcompat.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class StrokeTextView extends AppCompatTextView {
    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Set on every draw, so a setTypeface call made on this view does not survive to the
        // screen.
        getPaint().setTypeface(Typeface.DEFAULT_BOLD);
        super.onDraw(canvas);
    }

    public void setShowStroke(boolean showStroke) {
    }

    public void setStrokeWidth(float width) {
    }

    public void setStrokeColor(int color) {
    }
}
