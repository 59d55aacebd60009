/*
 * A plain View that fills its whole canvas with one ARGB color, held in four public int fields.
 * setColor replaces all four and calls invalidate, so onDraw repaints with the new color.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ColorView extends View {
    public int alpha = 0;
    public int red = 0;
    public int green = 0;
    public int blue = 0;

    public ColorView(Context context, int a, int r, int g, int b) {
        super(context);
        alpha = a;
        red = r;
        green = g;
        blue = b;
    }

    public void setColor(int a, int r, int g, int b) {
        alpha = a;
        red = r;
        green = g;
        blue = b;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawARGB(alpha, red, green, blue);
    }
}
