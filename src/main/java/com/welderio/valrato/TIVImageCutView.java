/*
 * Shows a bitmap scaled to fit inside the view and centred, then draws a red rectangle over it
 * that marks cut margins given as percentages of each bitmap side, plus a blue vertical centre
 * line when the bitmap is wider than tall. Both setImageBitmap and onSizeChanged call
 * layoutBitmap, which computes the scale, the offsets and the right/bottom edges and builds the
 * image matrix. onDraw reads those shared fields and draws the frame only after layoutBitmap has
 * set ready. setMargin replaces the percentages and redraws.
 */
package com.welderio.valrato;

import androidx.appcompat.widget.AppCompatImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TIVImageCutView extends AppCompatImageView {
  public Bitmap bitmap = null;

  public float scale;

  public int offsetX, offsetY;

  public boolean ready;

  public Paint paint;

  public int[] margins = {0, 0, 0, 0};

  public boolean landscape = false;

  public int right, bottom;

  public TIVImageCutView(Context context, AttributeSet attrs) {
    super(context, attrs);
    new DashPathEffect(new float[]{10, 10}, 1);
    ready = false;
    // The MATRIX scale type is what makes the matrix set in layoutBitmap take effect.
    setScaleType(ImageView.ScaleType.MATRIX);
  }

  public final void layoutBitmap() {
    if (bitmap == null) {
      ready = false;
      return;
    }

    int viewW = getWidth();
    int viewH = getHeight();

    if (viewW == 0 || viewH == 0) {
      ready = false;
      return;
    }

    landscape = (bitmap.getWidth() > bitmap.getHeight());

    float scalex = (float) viewW / (float) bitmap.getWidth();
    float scaley = (float) viewH / (float) bitmap.getHeight();
    // The smaller factor keeps the whole bitmap visible; for a 2000x1000 bitmap in a 1000x1000
    // view, scalex is 0.5 and scaley is 1.0, so scale is 0.5, the image becomes 1000x500, offsetY
    // is 250 and bottom is 750.
    scale = (scalex > scaley) ? scaley : scalex;

    int bttmWidth = (int) (bitmap.getWidth() * scale);
    int bttmHeight = (int) (bitmap.getHeight() * scale);

    // When the scaled image fills the width, right is pulled in to viewW - 1 so the right frame
    // line stays inside the view.
    if (bttmWidth >= viewW) {
      offsetX = 0;
      right = viewW - 1;
      if (right < 0)
        right = 0;
    }
    else {
      offsetX = (viewW - bttmWidth) / 2;
      right = offsetX + bttmWidth;
    }

    if (bttmHeight >= viewH) {
      offsetY = 0;
      bottom = viewH - 1;
      if (bottom < 0)
        bottom = 0;
    }
    else {
      offsetY = (viewH - bttmHeight) / 2;
      bottom = offsetY + bttmHeight;
    }

    super.setImageBitmap(bitmap);

    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    matrix.postTranslate(offsetX, offsetY);
    this.setImageMatrix(matrix);

    paint = new Paint();
    paint.setStrokeWidth(2);

    ready = true;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // A recycled bitmap skips all drawing, and any exception from the parent draw is swallowed so
    // the frame below is still drawn.
    try {
      if (bitmap != null && bitmap.isRecycled())
        return;
       super.onDraw(canvas);
     }
     catch (Exception e) {
     }
     
    if (bitmap == null || ready == false)
      return;

    paint.setColor(0xFFFF0000);

    // Integer arithmetic takes the percentage of the bitmap width first, then scales it; a 2000 px
    // width with margin 10 gives 200, then 100 view pixels at scale 0.5.
    int leftPos = (int)((bitmap.getWidth() * margins[0] / 100) * scale);
    int rightPos = (int)((bitmap.getWidth() * margins[1] / 100) * scale);
    int topPos = (int)((bitmap.getHeight() * margins[2] / 100) * scale);
    int bottomPos = (int)((bitmap.getHeight() * margins[3] / 100) * scale);

    canvas.drawLine(offsetX + leftPos, offsetY + topPos, offsetX + leftPos, bottom - bottomPos, paint);
    canvas.drawLine(right - rightPos, offsetY + topPos, right - rightPos, bottom - bottomPos, paint);
    canvas.drawLine(offsetX + leftPos, offsetY + topPos, right - rightPos, offsetY + topPos, paint);
    canvas.drawLine(offsetX + leftPos, bottom - bottomPos, right - rightPos, bottom - bottomPos, paint);

    if (landscape) {
      paint.setColor(0xFF0000FF);
      // centerPos is the width of the framed area, so half of it from the left frame line gives
      // its midpoint.
      int centerPos = (right - rightPos) - (offsetX + leftPos);
      canvas.drawLine(offsetX + leftPos + centerPos / 2, offsetY + topPos, offsetX + leftPos + centerPos / 2, bottom - bottomPos, paint);
    }

  }

  /**
   * Called when size changed.
   */
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    layoutBitmap();
  }

  /**
   * Set image bitmap
   * @param value Bitmap
   */
  @Override
  public void setImageBitmap(Bitmap value) {
    // A recycled bitmap is treated like null, so layoutBitmap clears ready and onDraw draws no
    // frame.
    if (value == null || value.isRecycled()) {
      bitmap = null;
      super.setImageBitmap(null);
    }
    else
      bitmap = value;

    layoutBitmap();
  }

  /**
   * Set cut margins
   * @param value int[] {left, right, top, bottom}
   */
  public void setMargin(int[] value) {
    // The array is kept by reference in the order left, right, top, bottom, and a redraw is
    // requested only when a bitmap exists.
    margins = value;
    if (bitmap != null)
      invalidate();
  }
}
