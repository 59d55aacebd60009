/*
 * Shows a bitmap fitted to the view's width and lets the user drag it with one finger and
 * pinch-zoom it with two, keeping the translation inside bounds derived from the scaled size.
 * onLayout forces a fit, which sets minScale to the width ratio, maxScale to six times that, and
 * the offset limits. onTouchEvent snapshots the matrix into savedMatrix on each down and rebuilds
 * imageMatrix from that snapshot on every move. touchMode persists across events and records a
 * drag (1), zoom (2) or fling (3). When a horizontal drag is held against an edge, the view stops
 * blocking its parent from intercepting.
 */
package com.welderio.valrato.pdf;

import task.PdfLoadTask;

import gesture.GestureListener;

import android.content.Context;
import android.graphics.Bitmap;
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

public class PdfView extends v_2 {


	/**
	 * Translation limits are set by fitImageToView. lastOffsetX is the clamped X from the previous
	 * drag step and is used to detect a drag held against an edge.
	 */
	public float   maxOffsetX, minOffsetX, maxOffsetY, minOffsetY, lastOffsetX;
	public float   minScale, maxScale;

	public Bitmap bitmap;
	public ColorMatrixColorFilter reverseFilter;

	public Matrix imageMatrix;
	public final Matrix savedMatrix;


	/**
	 * fitImageToView does nothing unless this is true, and it clears the flag. Callers must set it
	 * before any fit that needs to recompute the bounds.
	 */
	public boolean needsFit;

	public float startDistance;
	public final PointF startPoint, midPoint;

	public final float[] matrixValues;
	public final float[] savedMatrixValues;
	// touch modes: 0 none, 1 drag, 2 zoom, 3 fling
	public int touchMode;

	public int pointerCount;
	public float startX;
	public float startY;
	public long startTime;
	public int lastFlingX;
	public final PdfLoadTask loadTask = new PdfLoadTask(29, this);

	public final GestureDetector gestureDetector;
	public final Scroller scroller;
	public final Handler handler;



	public PdfView(Context context, AttributeSet attrs) {
		super( context, attrs, 0);
		this.setScaleType(ScaleType.MATRIX);

		imageMatrix = new Matrix();
		savedMatrix = new Matrix();

		startPoint = new PointF();
		midPoint = new PointF();
		matrixValues = new float[9];
		savedMatrixValues = new float[9];
		scroller = new Scroller(this.getContext());
		handler = new Handler();

		gestureDetector = new GestureDetector(this.getContext(), new GestureListener( this, 1 ) );

	}

	/**
	 * Returns the Euclidean distance between pointers 0 and 1, so the event must carry at least
	 * two pointers. For example, points (0,0) and (3,4) give 5.
	 */
	public static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * With bForce, the scale is reset to minScale and the translation to the top-left bound.
	 * Without it, the current scale is kept and only the limits are recomputed. Example: a
	 * 1080x1920 view and a 540x700 bitmap give minScale 2 and maxScale 12. The scaled image is
	 * 1080x1400, so X is pinned at 0 and Y at (1920-1400)/2 = 260, which centres it vertically.
	 */
	public final void fitImageToView(final Matrix matrix, boolean bForce ) {

		if ( needsFit && bitmap != null && !bitmap.isRecycled() && getWidth() > 0 && getHeight() > 0 ) {
			needsFit = false;
			float[] values = new float[9];

			matrix.getValues(values);
			minScale = (float) getWidth() / bitmap.getWidth();
			maxScale = minScale * 6;


			if (bForce) {
				values[Matrix.MSCALE_X] = minScale;
				values[Matrix.MSCALE_Y] = minScale;
			}

			float fWidth = values[Matrix.MSCALE_X] * bitmap.getWidth();
			float fHeight = values[Matrix.MSCALE_Y] * bitmap.getHeight();

			// center horizontal
			if (getWidth() > fWidth) {
				maxOffsetX = (getWidth() - fWidth)/2;
				minOffsetX = maxOffsetX;

			} else {
				maxOffsetX = 0;
				minOffsetX = getWidth() - fWidth;
			}
			if (getHeight() > fHeight) {
				maxOffsetY = (getHeight() - fHeight)/2;
				minOffsetY = maxOffsetY;
			} else {
				maxOffsetY = 0;
				minOffsetY = getHeight() - fHeight;
			}

			if (bForce) {
				imageMatrix.getValues(matrixValues);
				matrixValues[Matrix.MTRANS_X] = maxOffsetX;
				matrixValues[Matrix.MTRANS_Y] = maxOffsetY;
				matrixValues[Matrix.MSCALE_X] = minScale;
				matrixValues[Matrix.MSCALE_Y] = minScale;
				imageMatrix.setValues(matrixValues);
				this.setImageMatrix(imageMatrix);
			}
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.i("pdfview", "onLayout(" + this.getWidth() + " X " + this.getHeight());

		needsFit = true;
		fitImageToView(imageMatrix, true);

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		Log.i("pdfview", "onTouchEvent(" + touchMode + ") " + event.toString());
		if ((bitmap == null) || bitmap.isRecycled()) {
			return false;
		}
		// Any new touch stops a running fling, so the fling does not keep moving the image under
		// the finger.
		if (touchMode == 3) {
			touchMode = 0;
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
		}
		gestureDetector.onTouchEvent(event);

		fitImageToView(imageMatrix, false);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		boolean requestIntecept = false;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set( imageMatrix);
				// Each move computes its position from these saved values plus the total finger
				// delta, so error does not build up across events.
				savedMatrix.getValues(savedMatrixValues);
				lastOffsetX = savedMatrixValues[Matrix.MTRANS_X];
				startPoint.set(event.getX(), event.getY());

				touchMode = 1;
				requestIntecept = true;
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					float x = event.getX() - startPoint.x;
					float y = event.getY() - startPoint.y;
					imageMatrix.set( savedMatrix);
					float fUpdateX = savedMatrixValues[Matrix.MTRANS_X] + x;
					float fUpdateY = savedMatrixValues[Matrix.MTRANS_Y] + y;

					boolean notifyParent = false;
					if (fUpdateX > maxOffsetX) {
						fUpdateX = maxOffsetX;
						notifyParent = true;
					} else if (fUpdateX < minOffsetX) {
						fUpdateX = minOffsetX;
						notifyParent = true;
					}
					if (fUpdateY > maxOffsetY) {
						fUpdateY = maxOffsetY;
					} else if (fUpdateY < minOffsetY) {
						fUpdateY = minOffsetY;
					}

					// If X was clamped, did not change since the last step, and the move is mostly
					// horizontal, the drag is dropped and requestIntecept stays false. This lets
					// the parent intercept the swipe.
					if (notifyParent && (lastOffsetX==fUpdateX) && (Math.abs(x) > Math.abs(y))) {
						Log.i("pdfview", "%%%%%%%%%%%%%%%%%%%%%%%%");
						touchMode = 0;
					} else {
						requestIntecept = true;
					}
					lastOffsetX = fUpdateX;
					imageMatrix.getValues(matrixValues);
					matrixValues[Matrix.MTRANS_X] = fUpdateX;
					matrixValues[Matrix.MTRANS_Y] = fUpdateY;
					imageMatrix.setValues(matrixValues);
				}
				else if (touchMode == 2) {

					float distance = spacing(event);
					if (distance > 5f) {
						imageMatrix.set( savedMatrix);
						// The pinch ratio is capped so the resulting scale lands exactly on a
						// limit. With saved scale 2 and minScale 2, a ratio of 0.5 would give 1,
						// so the ratio becomes 2/2 = 1. With maxScale 12, a ratio of 10 would give
						// 20, so it becomes 12/2 = 6.
						float scale = distance / startDistance;
						imageMatrix.getValues(matrixValues);
						scale *= matrixValues[Matrix.MSCALE_X];

						if ( scale < minScale) {
							scale = minScale / matrixValues[Matrix.MSCALE_X];
						} else if ( scale > maxScale ) {
							scale = maxScale / matrixValues[Matrix.MSCALE_X];
						} else {
							scale = distance / startDistance;
						}

						Log.i("pdfview", "SCALE : " + scale);
						imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						// The new scale changes the scaled size, so the offset limits are
						// recomputed before the translation is clamped to them.
						needsFit = true;
						fitImageToView(imageMatrix, false);

						imageMatrix.getValues(matrixValues);
						float fUpdateX = matrixValues[Matrix.MTRANS_X];
						float fUpdateY = matrixValues[Matrix.MTRANS_Y];

						if (fUpdateX > maxOffsetX) {
							fUpdateX = maxOffsetX;
						} else if (fUpdateX < minOffsetX) {
							fUpdateX = minOffsetX;
						}
						if (fUpdateY > maxOffsetY) {
							fUpdateY = maxOffsetY;
						} else if (fUpdateY < minOffsetY) {
							fUpdateY = minOffsetY;
						}
						matrixValues[Matrix.MTRANS_X] = fUpdateX;
						matrixValues[Matrix.MTRANS_Y] = fUpdateY;
						imageMatrix.setValues(matrixValues);
						requestIntecept = true;
					}
				}

				getParent().requestDisallowInterceptTouchEvent(requestIntecept);
				this.setImageMatrix(imageMatrix);

				return true;

			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = spacing(event);
				// Zoom starts only when the fingers are more than 5 px apart, which keeps later
				// divisions by startDistance away from tiny values. midPoint is the fixed pivot
				// for the whole pinch.
				if (startDistance > 5f) {
					savedMatrix.set(imageMatrix);
					midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);

					touchMode = 2;
				}
				break;

			// After masking, this is the generic pointer-up action, so lifting any finger but the
			// last ends the drag or zoom. The remaining finger does nothing until a new down.
			case MotionEvent.ACTION_POINTER_1_UP:
				requestIntecept = (touchMode == 1);
				if (touchMode != 3) {
					touchMode = 0;
				}
				break;

			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_CANCEL:
				requestIntecept = (touchMode == 1);
				if (touchMode != 3) {
					touchMode = 0;
				}
				break;
		}

		getParent().requestDisallowInterceptTouchEvent(requestIntecept);
		this.setImageMatrix(imageMatrix);

		return true;
	}

	public void setColorReverse(boolean bReverse) {
		if ( bReverse ) {
			if ( reverseFilter == null ) {
				final float colorMatrix_Negative[] = {
						-1.0f,        0,        0,        0,        255,
						0,        -1.0f,        0,        0,        255,
						0,        0,        -1.0f,        0,        255,
						0,        0,        0,        1.0f,        0 };

				ColorMatrix colorMatrix = new ColorMatrix( colorMatrix_Negative );
				reverseFilter = new ColorMatrixColorFilter( colorMatrix );
			}
			setColorFilter( reverseFilter );
		}
		else {
			setColorFilter( null );
		}
	}


}
