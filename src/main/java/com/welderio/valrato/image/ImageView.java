/*
 * A matrix-scaled image view that logs its size at each layout and returns false from every touch
 * event, so it consumes none of them. It can draw its drawable with inverted colours through a
 * color filter that is built on first use and cached in mReverseFilter. Turning reversal off
 * clears the filter.
 */
package com.welderio.valrato.image;

import task.PdfLoadTask;

import gesture.GestureListener;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import l.v_2;

public class ImageView extends v_2 {

	public static final int INITIAL_MODE = 0;

	public ColorMatrixColorFilter mReverseFilter;

	public final Matrix startMatrix;
	public final Matrix endMatrix;

	public final Scroller scroller;
	public final Handler handler;

	public float startX;
	public float startY;
	public int touchMode;

	public final float[] matrixValues;
	public int pointerCount;
	public long startTime;
	public final PdfLoadTask loadTask = new PdfLoadTask(22, this);

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// MATRIX scale type makes the view draw with its image matrix rather than a fitted scale.
		setScaleType(ScaleType.MATRIX);

		startMatrix = new Matrix();
		endMatrix = new Matrix();

		new PointF();
		new PointF();
		matrixValues = new float[9];
		scroller = new Scroller(this.getContext());
		handler = new Handler();

		GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureListener(this, 0));
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.i("imageview", "onLayout(" + this.getWidth() + " X " + this.getHeight());
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Each row of the negative matrix maps a colour channel c to 255 - c and keeps alpha, so red
	 * 200 becomes 55 while the pixel's opacity is unchanged. The cached filter object is reused on
	 * later calls.
	 */
	public void setColorReverse(boolean bReverse) {
		if ( bReverse ) {
			if ( mReverseFilter == null ) {
				final float colorMatrix_Negative[] = {
						-1.0f,        0,        0,        0,        255,
						0,        -1.0f,        0,        0,        255,
						0,        0,        -1.0f,        0,        255,
						0,        0,        0,        1.0f,        0 };

				ColorMatrix colorMatrix = new ColorMatrix( colorMatrix_Negative );
				mReverseFilter = new ColorMatrixColorFilter( colorMatrix );
			}
			setColorFilter( mReverseFilter );
		}
		else {
			setColorFilter( null );
		}
	}
}
