/*
 * Recolors a view while it is pressed and restores it on release or cancel. Background and text
 * color are each changed only when their flag is on. On release, useAlt picks the alt colors over
 * the normal ones. The last touched view is remembered so that a later setNormalBackground
 * repaints it at once.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 터치하였을때 Background, Foreground 색갈을 변경해준다. 
 *
 */
public class TouchHighlightListener implements View.OnTouchListener {
    /**
     * Both background setters turn this on.
     */
    public boolean applyBackground;
    /**
     * No setter here turns this on, so it must be set directly. Once it is on, the touched view
     * must be a TextView for the cast to succeed.
     */
    public boolean applyTextColor;
    public int normalBackground;
    public int altBackground;
    public int pressedBackground;
    public int normalTextColor;
    public int altTextColor;
    public int pressedTextColor;
    public boolean useAlt;
    public View touchedView;
    
    /**
     * All colors start at 0, which is transparent, and both effects start off, so touches change
     * nothing until a setter or flag enables them.
     */
    public TouchHighlightListener() {
        normalBackground = 0;
        altBackground = 0;
        pressedBackground = 0;
        altTextColor = 0;
        normalTextColor = 0;
        pressedTextColor = 0;
        applyBackground = false;
        applyTextColor = false;
        useAlt = false;
        touchedView = null;
    }
    
    public void setNormalBackground(int value) {
        this.normalBackground = value;
        applyBackground = true;
        if (touchedView != null)
            touchedView.setBackgroundColor(normalBackground);
    }

    public void setPressedBackground(int value) {
        this.pressedBackground = value;
        applyBackground = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        touchedView = view;
        if (action == MotionEvent.ACTION_DOWN) {
            if (applyBackground)
              view.setBackgroundColor(pressedBackground);
            if (applyTextColor)
              ((TextView)view).setTextColor(pressedTextColor);
        }
        else if ((action == MotionEvent.ACTION_UP)
                || (action == MotionEvent.ACTION_CANCEL)) {
            if (applyBackground)
              view.setBackgroundColor(useAlt ? altBackground : normalBackground);
            if (applyTextColor)
              ((TextView)view).setTextColor(useAlt ? altTextColor : normalTextColor);
        }
        // Returning false leaves the event unconsumed, so the view's own click and touch handling
        // still runs.
        return false;
    }
}
