/*
 * Draws an image, then overlays one line of text and a red guide line at each positive margin.
 * Text and guide lines appear only after updateFontMetrics has built the Paint and the baseline;
 * before that, onDraw draws just the image. setMargins and setTextColor call invalidate, while the
 * other setters only store values for the next redraw, and setUseSystemFont takes effect at the
 * next updateFontMetrics call.
 */
package com.welderio.valrato;

import androidx.appcompat.widget.AppCompatImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class ThemeImageView extends AppCompatImageView
{
	public String text = "";
	
	public int textColor = 0xffffffff;
	public int topMargin = 0;
	public int bottomMargin = 0;
	public int leftMargin = 0;
	public int rightMargin = 0;
	
	public int textOffsetY = 0;
	public int textOffsetX = 0;
	
	public ThemeImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ThemeImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The offsets are added to the text's draw point in onDraw; there is no invalidate here, so
     * they show on the next redraw.
     */
    public void setTextOffset(int y, int up, int x, int right) {
    	this.textOffsetY = y;
    	this.textOffsetX = x;
    }
    
    public void setMargins(int top, int bottom, int left, int right) {
    	this.topMargin = top;
    	this.bottomMargin = bottom;
    	this.leftMargin = left;
    	this.rightMargin = right;
    	invalidate();
    }

    @Override
    public void onDraw(Canvas cv)
    {
        super.onDraw(cv);

        // paint stays null until updateFontMetrics runs, so this return also skips the guide
        // lines.
        if (paint == null)
        	return;
        
        if (text != null && !text.isEmpty()) {
        	paint.setColor(textColor);
            // y is the baseline pushed down by the top margin, a fixed 5 and the offset: baseline
            // 20, topMargin 10 and textOffsetY 0 draw at y = 35.
            cv.drawText(text, leftMargin + textOffsetX, baseline + topMargin + 5 + textOffsetY, paint);
        }
        
        // Red guide lines mark each non-zero margin
        paint.setColor(0xffff0000);
        if (topMargin > 0)
        	cv.drawLine(0, topMargin, getWidth(), topMargin, paint);
        // Bottom and right lines are measured in from the far edge: height 400 with bottomMargin
        // 30 puts the line at y = 370.
        if (bottomMargin > 0)
        	cv.drawLine(0, getHeight() - bottomMargin, getWidth(), getHeight() - bottomMargin, paint);
        if (leftMargin > 0)
        	cv.drawLine(leftMargin, 0, leftMargin, getHeight(), paint);
        if (rightMargin > 0)
        	cv.drawLine(getWidth() - rightMargin, 0, getWidth() - rightMargin, getHeight(), paint);
    }
    
    public void setString(String s) {
    	text = s;
    }
    
    public void setTextColor(int color) {
    	textColor = color;
    	invalidate();
    }
    
    public Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
    public int textSize = 16;
    public Paint paint = null;
    public int baseline = 0;
    
    public boolean useSystemFont = false;
    
    public void setUseSystemFont(boolean flag) {
    	useSystemFont = flag;
    }
    
    /**
     * The baseline is the pixel height of a fixed mixed-script sample measured with the new Paint,
     * scaled by adjY + 1 and truncated: a bounds height of 20 with adjY 0.5 gives 30.
     */
    public void updateFontMetrics(int textSize, double adjY) {
    	this.textSize = textSize;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        
        // With useSystemFont set, the Paint keeps its default typeface instead of the monospace
        // one.
        if (!useSystemFont)
        	paint.setTypeface(typeface);
        
        Rect bounds = new Rect();
        paint.getTextBounds("한9韓day", 0, 6, bounds);
        this.baseline = (int) (bounds.height() * (adjY + 1));
    }
}
