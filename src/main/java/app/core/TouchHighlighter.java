/*
 * Gives a view pressed, active and normal colours for its background and, for TextViews, for its
 * text. The constructor installs the object as the view's touch listener. setBackgroundColors and
 * setTextColors each supply a colour triple and turn on that part, and setActive holds the view in
 * its active colours. Touches show the pressed colours on down and restore the normal ones on up
 * or cancel, but they are ignored while active.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch Highlighter - handles touch highlighting for views
 */
public class TouchHighlighter implements View.OnTouchListener {
    public int activeColor = 0;
    public int normalColor = 0;
    public int pressedBackgroundColor = 0;
    public int activeTextColor = 0;
    public int normalTextColor = 0;
    public int pressedTextColor = 0;
    /**
     * Each part is applied only after its set...Colors call has turned on this flag.
     */
    public boolean hasBackground = false;
    public boolean hasTextColor = false;
    public boolean active = false;
    public View view = null;

    public TouchHighlighter(View tg) {
        this.view = tg;
        // Registering here replaces any touch listener already set on the view.
        this.view.setOnTouchListener(this);
    }

    /**
     * Call after the colour setters, because a part that is not yet enabled is left untouched.
     */
    public void setActive(boolean b) {
        this.active = b;
        if (hasBackground) {
            this.view.setBackgroundColor(this.active ? this.activeColor : this.normalColor);
        }
        // Text colours assume the view is a TextView, and the cast throws otherwise.
        if (hasTextColor) {
            ((TextView) this.view).setTextColor(this.active ? this.activeTextColor : this.normalTextColor);
        }
    }

    public void setBackgroundColors(int pressed, int active, int normal) {
        this.pressedBackgroundColor = pressed;
        this.activeColor = active;
        this.normalColor = normal;
        this.hasBackground = true;
    }

    public void setTextColors(int pressed, int active, int normal) {
        this.pressedTextColor = pressed;
        this.activeTextColor = active;
        this.normalTextColor = normal;
        this.hasTextColor = true;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // An active view keeps its active colours and ignores presses.
        if (this.active) return false;

        // getAction is compared unmasked, so a second finger's pointer events match none of these
        // cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hasBackground) {
                    v.setBackgroundColor(this.pressedBackgroundColor);
                }
                if (hasTextColor) {
                    ((TextView) v).setTextColor(this.pressedTextColor);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hasBackground) {
                    // active is always false here because of the early return, so this restores
                    // the normal colours.
                    v.setBackgroundColor(this.active ? this.activeColor : this.normalColor);
                }
                if (hasTextColor) {
                    ((TextView) v).setTextColor(this.active ? this.activeTextColor : this.normalTextColor);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
