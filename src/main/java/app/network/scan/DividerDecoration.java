/*
 * Draws solid dividers between RecyclerView rows. getItemOffsets reserves dividerHeight pixels
 * above every row. onDraw then paints a rectangle of that height, in dividerPaint's color, just
 * below each laid-out child except the last, spanning the parent's width inside its left and right
 * padding.
 */
package app.network.scan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public int dividerHeight;
    public Paint dividerPaint;

    public DividerDecoration(int dividerHeight, int color) {
        // A zero or negative height is raised to 1 pixel so a divider is always drawn; for example
        // -3 becomes 1.
        this.dividerHeight = dividerHeight <= 0 ? 1 : dividerHeight;
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(color);
        this.dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = this.dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops one short of childCount, so no divider is painted below the last visible child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + this.dividerHeight, this.dividerPaint);
        }
    }
}
