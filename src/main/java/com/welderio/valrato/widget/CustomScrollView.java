/*
 * A ScrollView that tracks whether a fling is running and tells the editor text field, through the
 * registered listener, when a fling starts and ends. fling sets the flag, passes it to the field,
 * notifies the listener and hides the keyboard; onScrollChanged clears the flag once scrolling
 * nearly stops or reaches either end.
 */
package com.welderio.valrato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.welderio.valrato.TIVTextEditActivity;

public class CustomScrollView extends ScrollView {

	/**
	 * 스크롤뷰의 플링 상태를 전달받는 리스너
	 */
	public interface FlingListener {
		boolean onFling();
	}
	
	public boolean flinging = false;
	
	public FlingListener onFlingListener = null;

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context) {
		super(context);
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);

		// Only the first fling of a run notifies; later flings before the flag clears do nothing
		// extra.
		if (!flinging) {
			flinging = true;
			if (onFlingListener != null) {
				// 플링 상태를 에디트 텍스트에 전달
				((TIVTextEditActivity.EditorFlingListener)onFlingListener).activity.editText.setFling(flinging);
				onFlingListener.onFling();

				// 플링 중에는 키보드를 숨김
				try {
					if (((TIVTextEditActivity.EditorFlingListener)onFlingListener).activity.editText != null) {
						InputMethodManager mgr = ((InputMethodManager)((TIVTextEditActivity.EditorFlingListener)onFlingListener).activity
								.getSystemService(Context.INPUT_METHOD_SERVICE));
						mgr.hideSoftInputFromWindow(((TIVTextEditActivity.EditorFlingListener)onFlingListener).activity.editText.getWindowToken(), 0);
					}
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (flinging) {
			// A fling is treated as over when the step is at most 1 px, t reaches the measured
			// height, or the view is back at the top.
			if (Math.abs(t - oldt) <= 1 || t >= this.getMeasuredHeight()  || t == 0) {
				flinging = false;		// flinging 설정
				if (onFlingListener != null) {
					// 플링 상태를 에디트 텍스트에 전달
					((TIVTextEditActivity.EditorFlingListener)onFlingListener).activity.editText.setFling(flinging);
				}
			}
		}
	}

	public void setOnFlingListener(FlingListener listener) {
		onFlingListener = listener;
	}
}
