/*
 * An EditText that hides its cursor while a finger is down and shows it again on release, unless
 * setFling has marked a scroll fling in progress.
 */
package com.welderio.valrato.widget;

import androidx.appcompat.widget.AppCompatEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomEditText extends AppCompatEditText {

	public boolean flinging = false;	// 스크롤뷰가 플링 중일 때 true로 설정됨

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
  	    switch(event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		setCursorVisible(false);
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		// While flinging the cursor stays hidden until an ACTION_UP after setFling(false);
	    		// every event still reaches the superclass.
	    		if (!flinging) {
	    			setCursorVisible(true);
	    		}
	    		break;
	    }
  	    return super.onTouchEvent(event);
    }

    public void setFling(boolean fling) {
		flinging = fling;
	}
}
