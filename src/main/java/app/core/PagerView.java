package app.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Class which handles most of the page view logic.
 *
 */
public class PagerView extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable {
    /**
     * Collection of displayed page views.
     */
    public final SparseArray<View> displayedViews = new SparseArray<>(3);
    /**
     * Stores recycled page views for later reuse.
     */
    public final LinkedList<View> recycledViews = new LinkedList<>();
    /**
     * Whether the view should scroll horizontally or vertically.
     */
    public boolean horizontal = false;
    /**
     * Index of the currently visible page.
     */
    public int displayedIndex;
    /**
     * Horizontal offset applied to all visible views.
     */
    public int offsetX;
    /**
     * Vertical offset applied to all visible views.
     */
    public int offsetY;
    /**
     * Current zoom scaling factor.
     */
    public float scaleFactor = 1.0f;
    /**
     * Gesture detector used to detect flings, long presses, etc.
     */
    public final GestureDetector gestureDetector;
    /**
     * Detector for scaling events.
     */
    public final ScaleGestureDetector scaleDetector;
    /**
     * Whether scaling is passed on to the page views; without it a pinch leaves the offsets alone.
     */
    public boolean zoomEnabled = false;
    /**
     * Whether the cache should be cleared the next time a reload is triggered.
     */
    public boolean clearOnReset = false;
    /**
     * Callback receiving the measured size of the view.
     */
    public OnValuesChangedListener sizeListener = null;
    /**
     * Whether we're currently scaling the view.
     */
    public boolean scaling;
    /**
     * Object which performs a scrolling animation.
     */
    public final Scroller scroller;
    /**
     * Schedules the steps of the scrolling animation.
     */
    public final FrameThrottle redrawer;
    /**
     * Whether search mode has been enabled.
     */
    public boolean searchMode = false;
    /**
     * Whether animations should be performed when scrolling through the pages.
     */
    public boolean pageAnimation = true;
    /**
     * Object used to populate the displayed view list.
     */
    public Adapter adapter;
    /**
     * Whether we're currently in the middle of a touch action.
     */
    public boolean touchDown;
    /**
     * Whether a view reload has been requested.
     */
    public boolean reloadPending;

    /**
     * Class constructor.
     *
     * @param context  Context to use.
     * @param listener Callback to call with the measured size on each measure pass.
     */
    public PagerView(Context context, OnValuesChangedListener listener) {
        // This view is the listener for both detectors, so every gesture callback below runs only
        // when onTouchEvent feeds them an event.
        super(context);
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        scroller = new Scroller(context);
        redrawer = new FrameThrottle(this, this);
        sizeListener = listener;
    }

    /**
     * Retrieve a recycled page view, if available.
     *
     * @return View instance if available, otherwise null.
     */
    private View getCached() {
        // Takes the oldest recycled view; null tells the adapter's getView to build a new one.
        if (recycledViews.size() == 0)
            return null;
        return recycledViews.removeFirst();
    }

    /**
     * Move to the next page.
     */
    public void showNext() {
        // Only a neighbour already held in displayedViews can be reached, and layout keeps only
        // index-1 to index+1 there.
        View next = displayedViews.get(displayedIndex + 1);
        if (next != null) {
            moveToView(next, displayedIndex + 1);
        }
    }

    /**
     * Move to the previous page.
     */
    public void showPrevious() {
        View prev = displayedViews.get(displayedIndex - 1);
        if (prev != null) {
            moveToView(prev, displayedIndex - 1);
        }
    }

    /**
     * Compute the offset between the view borders and the center of currently visible space.
     *
     * @param view View to compute the offset for.
     * @return Center offset.
     */
    public final Point centerOffset(View view) {
        // Per axis this is half the free space, never negative. Width 1080 with a page 800 wide
        // gives x 140; a page wider than the view gives 0.
        return new Point(Math.max((this.getWidth() - view.getMeasuredWidth()) / 2, 0),
                Math.max((this.getHeight() - view.getMeasuredHeight()) / 2, 0));
    }

    /**
     * Fetch the adapter this view is connected to.
     *
     * @return Adapter instance.
     */
    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * This method is not supported.
     *
     * @return Null.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Fetch the currently display page view.
     *
     * @return The view that is currently displayed.
     */
    public View getDisplayedView() {
        return displayedViews.get(displayedIndex);
    }

    /**
     * Retrieve the index of the currently displayed page's view.
     * @return View index as an integer >= 0.
     */
    public int getDisplayedViewIndex() {
        return displayedIndex;
    }

    /**
     * Event handler for a user pressing a finger onto the screen.
     *
     * @param e Event instance.
     *
     * @return Always true.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running fling or page animation so the finger takes over from the
        // current position.
        scroller.forceFinished(true);
        return true;
    }

    /**
     * Event handler for a fling motion.
     *
     * @param e1        Initial event instance.
     * @param e2        Secondary event instance.
     * @param velocityX Horizontal velocity.
     * @param velocityY Vertical velocity.
     *
     * @return Always true.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored while pinching so a zoom release does not turn into a page change.
        if (scaling)
            return true;
        View view = displayedViews.get(displayedIndex);
        if (view != null) {
            Rect bounds = getViewBounds(view);
            // Compute the direction of swipe.
            int direction;
            // Direction codes: 1 finger moved left, 2 right, 3 up, 4 down; 1 and 3 go forward, 2
            // and 4 go back.
            if (horizontal)
                direction = e1.getX() < e2.getX() ? 2 : 1;
            else
                direction = e1.getY() < e2.getY() ? 4 : 3;
            // Check if the fling action should move us to an adjacent page.
            switch (direction) {
                case 1:
                    // bounds.left >= 0 means the page's right edge is already inside the view, so
                    // nothing is left to pan and the fling turns the page.
                    if (horizontal && bounds.left >= 0) {
                        View next = displayedViews.get(displayedIndex + 1);
                        if (next != null) {
                            moveToView(next, displayedIndex + 1);
                            return true;
                        } else if (displayedViews.size() <= displayedIndex + 1) {
                            onEndReached();
                            return true;
                        }
                    }
                    break;
                case 2:
                    // bounds.right <= 0 means the page's left edge is at or right of the view's
                    // left border.
                    if (horizontal && bounds.right <= 0) {
                        View next = displayedViews.get(displayedIndex - 1);
                        if (next != null) {
                            moveToView(next, displayedIndex - 1);
                            return true;
                        } else if (displayedIndex <= 0) {
                            onStartReached();
                            return true;
                        }
                    }
                    break;
                case 3:
                    // Vertical counterparts: top >= 0 means the bottom edge is visible, bottom <=
                    // 0 that the top edge is.
                    if (!horizontal && bounds.top >= 0) {
                        View next = displayedViews.get(displayedIndex + 1);
                        if (next != null) {
                            moveToView(next, displayedIndex + 1);
                            return true;
                        } else if (displayedViews.size() <= displayedIndex + 1) {
                            onEndReached();
                            return true;
                        }
                    }
                    break;
                case 4:
                    if (!horizontal && bounds.bottom <= 0) {
                        View next = displayedViews.get(displayedIndex - 1);
                        if (next != null) {
                            moveToView(next, displayedIndex - 1);
                            return true;
                        } else if (displayedIndex <= 0) {
                            onStartReached();
                            return true;
                        }
                    }
                    break;
            }
            // The scroller starts at 0,0 and run() adds its position deltas to the offsets, so the
            // last position must restart at zero.
            lastScrollX = 0;
            lastScrollY = 0;
            Rect bigger = new Rect(bounds);
            // A 100 px margin around the allowed range: a fling starts only if the page is at most
            // that far past an edge.
            bigger.inset(-100, -100);
            int side;
            // An axis counts only when its speed is over twice the other's; otherwise side 0 means
            // diagonal. Velocity x 1200, y 500 gives side 2.
            if (Math.abs(velocityX) > Math.abs(velocityY) * 2.0f) {
                side = velocityX > 0 ? 2 : 1;
            } else if (Math.abs(velocityY) > Math.abs(velocityX) * 2.0f) {
                side = velocityY > 0 ? 4 : 3;
            } else {
                side = 0;
            }
            boolean doFling;
            switch (side) {
                case 0:
                    // Rect.contains is false for an empty rect, so in the diagonal case a page
                    // that fits the view on either axis never flings.
                    doFling = bounds.contains(0, 0);
                    break;
                case 1:
                    // Each side flings only if the page still has content outside the view in that
                    // direction.
                    doFling = bounds.left <= 0;
                    break;
                case 2:
                    doFling = bounds.right >= 0;
                    break;
                case 3:
                    doFling = bounds.top <= 0;
                    break;
                case 4:
                    doFling = bounds.bottom >= 0;
                    break;
                default:
                    // Unreachable: side is always 0 to 4 above.
                    throw new NoSuchElementException();
            }
            if (doFling) {
                // The fling limits are the allowed offset range, so the scroller stops where a
                // page edge meets the view border.
                if (bigger.contains(0, 0))
                    scroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right,
                            bounds.top, bounds.bottom);
                else
                    return true;
                // Schedules the animation steps that move the offsets along the fling.
                redrawer.schedule();
            }
        }
        return true;
    }

    /**
     * Called when the user presses a finger down and holds, but doesn't move.
     *
     * @param e Event instance.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Handles mouse wheel scrolling and passes the motion events to other Android components.
     *
     * @param e Event instance.
     *
     * @return Result of the parent implementation.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_SCROLL) {
            // A positive AXIS_VSCROLL is the wheel rolled up; it goes to the previous page, or
            // backward in search mode.
            boolean down = e.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f;
            if (searchMode)
                onSearchStep(!down);
            else {
                if (down)
                    showPrevious();
                else {
                    int index = getDisplayedViewIndex();
                    // Needs the adapter set; at the last page the wheel reports onEndReached
                    // instead of moving.
                    if (adapter.getCount() > index + 1)
                        showNext();
                    else
                        onEndReached();
                }
            }
        }
        // The parent's result is returned even after a wheel step was handled.
        return super.onGenericMotionEvent(e);
    }

    /**
     * Callback called when a layout pass is performed.
     *
     * @param changed True if the view size has changed.
     * @param l       Left edge of the view.
     * @param t       Top edge of the view.
     * @param r       Right edge of the view.
     * @param b       Bottom edge of the view.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The layout editor has no adapter, so only the parent layout runs there.
        if (isInEditMode())
            return;
        View displayedView = displayedViews.get(displayedIndex);
        if (reloadPending) {
            // A reload recycles every child and lets the code below rebuild the three-page window
            // around displayedIndex from scratch.
            reloadPending = false;
            offsetX = 0;
            offsetY = 0;
            // Recycle currently visible views.
            int count = displayedViews.size();
            for (int i = 0; i < count; ++i) {
                View dispView = displayedViews.valueAt(i);
                onViewDetached();
                recycledViews.add(dispView);
                removeViewInLayout(dispView);
            }
            displayedViews.clear();
            if (clearOnReset) {
                clearOnReset = false;
                // Dropping the pool makes the adapter build every view anew instead of reusing
                // one.
                recycledViews.clear();
            }
            redrawer.schedule();
        } else if (displayedView != null && !touchDown) {
            // Automatic switching happens only while no finger is down, i.e. during a fling or
            // page animation; release is handled in onTouchEvent with other thresholds.
            Point offset = centerOffset(displayedView);
            // Forward switch once the current page's trailing edge, including the pending offset,
            // is left of or above the view's midpoint.
            boolean switchedNext = horizontal ?
                    displayedView.getLeft() + displayedView.getMeasuredWidth() + offset.x + offsetX <
                            this.getWidth() / 2 :
                    displayedView.getTop() + displayedView.getMeasuredHeight() + offset.y + offsetY <
                            this.getHeight() / 2;
            // Check if the view has been switched to next page.
            if (switchedNext && displayedIndex + 1 < adapter.getCount()) {
                // onPageLeaving runs before the index changes and onPageSelected after; the frame
                // loop is kept going.
                post(new ViewRefreshEndTask(this, displayedView));
                redrawer.schedule();
                onPageLeaving();
                ++displayedIndex;
                onPageSelected(displayedIndex);
            }
            // Backward switch once the leading edge passes the midpoint. Both tests use the page
            // that was current on entry.
            boolean switchedPrev = horizontal ?
                    displayedView.getLeft() - offset.x + offsetX >= this.getWidth() / 2 :
                    displayedView.getTop() - offset.y + offsetY >= this.getHeight() / 2;
            // Check if the view has been switched to previous page.
            if (switchedPrev && displayedIndex > 0) {
                post(new ViewRefreshEndTask(this, displayedView));
                redrawer.schedule();
                onPageLeaving();
                --displayedIndex;
                onPageSelected(displayedIndex);
            }
        }
        // Recycle views outside the current page and its neighbours.
        int count = displayedViews.size();
        // Keys are copied first because removing from a SparseArray while walking its positions
        // would skip entries.
        int[] keys = new int[count];
        for (int i = 0; i < count; ++i) {
            keys[i] = displayedViews.keyAt(i);
        }
        for (int i = 0; i < count; ++i) {
            // Only the current page and its two neighbours stay attached; everything else returns
            // to the recycle pool.
            if (keys[i] >= displayedIndex - 1 && keys[i] <= displayedIndex + 1)
                continue;
            View view = displayedViews.get(keys[i]);
            onViewDetached();
            recycledViews.add(view);
            removeViewInLayout(view);
            displayedViews.remove(keys[i]);
        }
        // Whether the current view has to be created.
        boolean newView = displayedViews.get(displayedIndex) == null;
        // Retrieve currently visible page view.
        View view = obtainView(displayedIndex);
        // Position view inside the layout.
        Point offset = centerOffset(view);
        int left;
        int top;
        int right;
        int bottom;
        // A freshly created page starts centred; an existing one keeps its place plus the offsets
        // gathered since the last layout.
        if (newView) {
            left = offset.x;
            top = offset.y;
        } else {
            left = view.getLeft() + offsetX;
            top = view.getTop() + offsetY;
        }
        // Offsets are consumed here, so they only ever hold movement since the previous layout.
        offsetX = offsetY = 0;
        right = left + view.getMeasuredWidth();
        bottom = top + view.getMeasuredHeight();
        // Check if the page view does not need to be constrained to layout limits.
        if (touchDown || !scroller.isFinished()) {
            if (!horizontal || view.getMeasuredHeight() > this.getHeight()) {
                if (!horizontal && view.getMeasuredWidth() <= this.getWidth()) {
                    Rect limit = computeBounds(left, top, right, bottom);
                    Point set = clampToRect(limit);
                    left += set.x;
                    right += set.x;
                }
            } else {
                Rect limit = computeBounds(left, top, right, bottom);
                Point set = clampToRect(limit);
                top += set.y;
                bottom += set.y;
            }
        } else {
            // At rest the page is pulled fully into the allowed range on both axes.
            Rect limit = computeBounds(left, top, right, bottom);
            Point set = clampToRect(limit);
            left += set.x;
            right += set.x;
            top += set.y;
            bottom += set.y;
        }
        view.layout(left, top, right, bottom);
        // Try to retrieve previous page view.
        if (displayedIndex > 0) {
            View prevView = obtainView(displayedIndex - 1);
            // The gap is the sum of both pages' centring offsets, so either page sits centred once
            // scrolled into place. Across the paging axis the neighbour is centred on the current
            // page: current 0..1000 and a neighbour 800 high gives 100..900.
            Point offset1 = centerOffset(prevView);
            if (horizontal) {
                int gap = offset1.x + 0 + offset.x;
                int sumY = bottom + top;
                prevView.layout(left - prevView.getMeasuredWidth() - gap,
                        (sumY - prevView.getMeasuredHeight()) / 2, left - gap,
                        (prevView.getMeasuredHeight() + sumY) / 2);
            } else {
                int gap = offset1.y + 0 + offset.y;
                int sumX = left + right;
                prevView.layout((sumX - prevView.getMeasuredWidth()) / 2,
                        top - prevView.getMeasuredHeight() - gap,
                        (prevView.getMeasuredWidth() + sumX) / 2, top - gap);
            }
        }
        // Try to retrieve next page view.
        if (displayedIndex + 1 < adapter.getCount()) {
            // The next page is placed after the current one the same way, only when the adapter
            // has it.
            View nextView = obtainView(displayedIndex + 1);
            Point offset1 = centerOffset(nextView);
            if (horizontal) {
                int gap = offset.x + 0 + offset1.x;
                int sumY = bottom + top;
                nextView.layout(right + gap, (sumY - nextView.getMeasuredHeight()) / 2,
                        nextView.getMeasuredWidth() + right + gap, (nextView.getMeasuredHeight() + sumY) / 2);
            } else {
                int gap = offset.y + 0 + offset1.y;
                int sumX = left + right;
                nextView.layout((sumX - nextView.getMeasuredWidth()) / 2, bottom + gap,
                        (nextView.getMeasuredWidth() + sumX) / 2, nextView.getMeasuredHeight() + bottom + gap);
            }
        }
        // Repaint with the new child positions.
        this.invalidate();
    }

    /**
     * Callback called when a measurement pass is performed.
     *
     * @param widthMeasureSpec  Measured width spec.
     * @param heightMeasureSpec Measured height spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = this.getChildCount();
        // measureView uses getWidth and getHeight, the size from the last layout, not the size
        // just measured.
        for (int i = 0; i < count; ++i)
            measureView(this.getChildAt(i));
        // Called on every measure pass, possibly with unchanged values; a null listener is
        // skipped.
        if (sizeListener != null)
            sizeListener.onValuesChanged(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Callback method called when a scaling operation is performed.
     *
     * @param detector ScaleGestureDetector instance.
     *
     * @return Always returns true.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The range is 1 to 5 normally and 0.5 to 2.5 with zoomEnabled. Example: 4.5 times a pinch
        // of 1.2 gives 5.4, clamped to 5.
        scaleFactor = Math.min(Math.max(scaleFactor * detector.getScaleFactor(), 1.0f * (zoomEnabled ? 0.5f : 1.0f)),
                5.0f * (zoomEnabled ? 0.5f : 1.0f));
        if (zoomEnabled) {
            View view = displayedViews.get(displayedIndex);
            if (view != null) {
                // In zoom mode the offsets are untouched; subclasses react through
                // onLayoutChanged.
                onLayoutChanged();
            }
        }
        // Without zoom mode the offsets stay: measureView keeps every page at this view's size.
        return true;
    }

    /**
     * Callback method called when a scaling action starts.
     *
     * @param detector ScaleGestureDetector instance.
     *
     * @return Always returns true.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        // Drops pending drag movement; scaling blocks onFling and onScroll until onScaleEnd.
        offsetX = offsetY = 0;
        return true;
    }

    /**
     * Callback method called when a scaling action is finished.
     *
     * @param detector ScaleGestureDetector instance.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (zoomEnabled) {
            // refreshViews calls this view's onLayoutChanged once per displayed page.
            refreshViews(new ScaleRefresher(this));
        }
        scaling = false;
    }

    /**
     * Callback method called when user starts scrolling the surface.
     *
     * @param e1        Initial event instance.
     * @param e2        Secondary event instance.
     * @param distanceX Horizontal scroll distance.
     * @param distanceY Vertical scroll distance.
     *
     * @return Always returns true.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (pageAnimation && !scaling) {
            // GestureDetector distances are previous minus current position, hence the
            // subtraction; the compound assignment truncates each float to int.
            offsetX -= distanceX;
            offsetY -= distanceY;
            this.requestLayout();
        }
        return true;
    }

    /**
     * Called when the user presses down but has not moved or released yet. Does nothing.
     *
     * @param e Event instance.
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Callback method called when user raises the finger after performing a click.
     *
     * @param e MotionEvent instance.
     *
     * @return Always false.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps past the view's middle on the paging axis go forward, others back; at an end the
        // start or end callback fires instead.
        if (horizontal ? e.getX() > this.getWidth() / 2 : e.getY() > this.getHeight() / 2) {
            View next = displayedViews.get(displayedIndex + 1);
            if (next != null) {
                moveToView(next, displayedIndex + 1);
            } else if (displayedViews.size() <= displayedIndex + 1) {
                onEndReached();
            }
        } else {
            View next = displayedViews.get(displayedIndex - 1);
            if (next != null) {
                moveToView(next, displayedIndex - 1);
            } else if (displayedIndex <= 0) {
                onStartReached();
            }
        }
        // onTouchEvent does not use the detector's result.
        return false;
    }

    /**
     * Event handler called when user presses or releases a finger.
     *
     * @param e MotionEvent instance.
     *
     * @return False in search mode, otherwise true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // In search mode touches go to the parent and neither detector sees them.
        if (searchMode)
            return false;
        // The scale detector runs first so the scaling flag is set before gesture callbacks read
        // it. Without animation only those callbacks act; the drag snapping below is skipped.
        scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
        // Check if the page should switch in non-animation mode.
        if (!pageAnimation)
            return true;
        boolean needNext = false, needPrev = false;
        int newIndex = displayedIndex;
        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            touchDown = true;
        }
        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            touchDown = false;
            if (scroller.isFinished()) {
                View view = displayedViews.get(displayedIndex);
                if (view != null) {
                    Point offset = centerOffset(view);
                    boolean switchedPrev, switchedNext;
                    // Release thresholds are looser than onLayout's midpoint: horizontally the
                    // trailing edge must be left of two thirds of the width (600 of 900),
                    // vertically above four fifths.
                    switchedNext = horizontal ?
                            view.getLeft() + view.getMeasuredWidth() + offset.x + offsetX <
                                    this.getWidth() - this.getWidth() / 3 :
                            view.getTop() + view.getMeasuredHeight() + offset.y + offsetY <
                                    this.getHeight() - this.getHeight() / 5;
                    // Check if the view has been switched to next page.
                    if (switchedNext && displayedIndex + 1 < adapter.getCount()) {
                        ++newIndex;
                    } else if (switchedNext && displayedIndex + 1 >= adapter.getCount())
                        needNext = true;
                    // Leading edge past one third horizontally or one fifth vertically. A page
                    // small enough to meet both tests gets ++ and -- and keeps its index.
                    switchedPrev = horizontal ?
                            view.getLeft() - offset.x + offsetX >= this.getWidth() / 3 :
                            view.getTop() - offset.y + offsetY >= this.getHeight() / 5;
                    // Check if the view has been switched to previous page.
                    if (switchedPrev && displayedIndex > 0) {
                        --newIndex;
                    } else if (switchedPrev && displayedIndex <= 0)
                        needPrev = true;
                    // Past an end, the start or end callback fires instead of a page change.
                    if (newIndex != displayedIndex) {
                        onPageLeaving();
                        displayedIndex = newIndex;
                        onPageSelected(displayedIndex);
                    } else if (needNext)
                        onEndReached();
                    else if (needPrev)
                        onStartReached();
                }
            }
            View view = displayedViews.get(displayedIndex);
            if (view != null) {
                // Snaps the possibly new current page into place; if no snap was needed the
                // scroller stays finished and the page is refreshed now, otherwise run() posts the
                // refresh when the animation ends.
                if (scroller.isFinished())
                    moveToView(view, displayedIndex);
                if (scroller.isFinished()) {
                    post(new ViewRefreshTask(this, view));
                }
            }
        }
        // Every event relayouts so offsets from onScroll take effect.
        this.requestLayout();
        return true;
    }

    /**
     * Last scroller position, used to compute the movement since the previous step.
     */
    public int lastScrollX;
    public int lastScrollY;

    /**
     * One animation step: applies the scroller's movement since the last step to the offsets and
     * schedules the next step until it finishes.
     */
    @Override
    public void run() {
        if (!scroller.isFinished()) {
            // Compute the index of next view position.
            scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            offsetX += x - lastScrollX;
            offsetY += y - lastScrollY;
            lastScrollX = x;
            lastScrollY = y;
            requestLayout();
            redrawer.schedule();
        } else {
            // The refresh is skipped while a finger is down; ACTION_UP posts it then.
            if (!touchDown) {
                View view = displayedViews.get(displayedIndex);
                if (view != null)
                    post(new ViewRefreshTask(this, view));
            }
        }
    }

    /**
     * Changes the adapter associated with this view.
     *
     * @param adapter Adapter instance.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        this.requestLayout();
    }

    /**
     * Method unsupported due to how this view handles page indices.
     *
     * @param pos Ignored.
     */
    @Override
    public void setSelection(int pos) {
    }

    /**
     * Update the current visible page index.
     *
     * @param index New page index.
     */
    public void setDisplayedViewIndex(int index) {
        // Out-of-range indices are ignored; the adapter must be set.
        if (index < 0 || index >= adapter.getCount())
            return;
        onPageLeaving();
        displayedIndex = index;
        onPageSelected(displayedIndex);
        // A jump rebuilds all views on the next layout instead of animating.
        reloadPending = true;
        requestLayout();
    }

    /**
     * Change the way the view is scrolling.
     *
     * @param value True to scroll horizontally, false to scroll vertically.
     */
    public void setHorizontalMode(boolean value) {
        // Takes effect at the next layout; no layout is requested here.
        horizontal = value;
    }

    /**
     * Set whether this view should scroll using animations.
     *
     * @param value True to enable animations, false to disable them.
     */
    public void setPageAnimation(boolean value) {
        pageAnimation = value;
    }

    /**
     * Update the view mode.
     *
     * @param value True to enable search mode, false to disable it.
     */
    public void setSearchMode(boolean value) {
        searchMode = value;
    }

    /**
     * Notify the refresher's owner of a layout change once for every displayed view.
     *
     * @param refresher Refresher holding the owner view.
     */
    public void refreshViews(LayoutObserver refresher) {
        // The argument must be a ScaleRefresher or the cast throws ClassCastException; its owner's
        // onLayoutChanged runs once per displayed page.
        for (int i = 0; i < displayedViews.size(); ++i) {
            View view = displayedViews.valueAt(i);
            ((ScaleRefresher) refresher).owner.onLayoutChanged();
        }
    }

    /**
     * Request the layout parameters of a view that's currently displayed.
     * @param view View instance to measure.
     */
    public final void measureView(View view) {
        // The first call passes spec 0, UNSPECIFIED with size 0; the second fixes the view at
        // exactly this view's laid-out size.
        view.measure(0, 0);
        view.measure(View.MeasureSpec.EXACTLY | getWidth(),
                View.MeasureSpec.EXACTLY | getHeight());
    }

    /**
     * Create or recycle a view instance.
     *
     * @param index View index.
     *
     * @return View instance.
     */
    public final View obtainView(int index) {
        View view = displayedViews.get(index);
        if (view == null) {
            // A recycled view is offered as convertView; the adapter may reuse or ignore it.
            view = adapter.getView(index, getCached(), this);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null)
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            // addViewInLayout avoids requesting another layout, since this runs inside onLayout;
            // index 0 puts the new page first in drawing order.
            this.addViewInLayout(view, 0, params, true);
            displayedViews.append(index, view);
            measureView(view);
            onViewAttached(index, view);
            // Subclasses are told only after the view is attached and measured.
            onLayoutChanged();
        }
        return view;
    }

    /**
     * Override this to be notified when a page view is created or the scale changes.
     */
    public void onLayoutChanged() {
    }

    /**
     * Compute bounds which will be used to restrict the view offsets.
     *
     * @param left   View's left coordinate.
     * @param top    View's top coordinate.
     * @param right  View's right coordinate.
     * @param bottom View's bottom coordinate.
     *
     * @return Rect object with the adjusted offsets.
     */
    public final Rect computeBounds(int left, int top, int right, int bottom) {
        // Returns the shifts that keep the page covering the view: Rect left and right bound x,
        // top and bottom bound y. View 1000 wide, page at -200..1300: x may move -300..200.
        right = getWidth() - right;
        left = -left;
        bottom = getHeight() - bottom;
        top = -top;
        // A view smaller than the layout is kept centered.
        if (right > left) {
            // A page narrower than the view gets one allowed shift, the one that centres it: page
            // 100..700 in 1000 gives 100.
            right = (right + left) / 2;
            left = right;
        }
        if (bottom > top) {
            bottom = (bottom + top) / 2;
            top = bottom;
        }
        return new Rect(right, bottom, left, top);
    }

    /**
     * Compute bounds of the view which will be used to restrict the view offsets.
     *
     * @param view View instance to compute bounds for.
     *
     * @return Rect object with the adjusted offsets.
     */
    public final Rect getViewBounds(View view) {
        int left, top, right, bottom;
        // Like computeBounds, but includes the offsets layout has not applied yet.
        left = view.getLeft() + offsetX;
        top = view.getTop() + offsetY;
        right = view.getLeft() + view.getMeasuredWidth() + offsetX;
        bottom = view.getTop() + view.getMeasuredHeight() + offsetY;
        return computeBounds(left, top, right, bottom);
    }

    /**
     * Restrict the view offset Point by using Rect.
     *
     * @param limit Rect to restrict the offset by.
     *
     * @return Restricted Point instance.
     */
    public final Point clampToRect(Rect limit) {
        int dx, dy;
        // The smallest shift that brings 0 into the range: -300..200 gives 0, 100..100 gives 100.
        dx = Math.min(Math.max(0, limit.left), limit.right);
        dy = Math.min(Math.max(0, limit.top), limit.bottom);
        return new Point(dx, dy);
    }

    /**
     * Move the view to the specified view instance.
     *
     * @param view View to move to.
     * @param index Index of the view.
     */
    public final void moveToView(View view, int index) {
        // Without animation a move is an immediate jump through setDisplayedViewIndex.
        if (!pageAnimation) {
            setDisplayedViewIndex(index);
            return;
        }
        Rect bounds = getViewBounds(view);
        Point offset = clampToRect(bounds);
        if (offset.x != 0 || offset.y != 0) {
            lastScrollX = 0;
            lastScrollY = 0;
            // Scrolls over 300 ms; displayedIndex follows in onLayout when the current page passes
            // the midpoint. No needed shift means no animation.
            scroller.startScroll(0, 0, offset.x, offset.y, 300);
            redrawer.schedule();
        }
    }

    /**
     * Base class of the objects passed to refreshViews.
     */
    public static abstract class LayoutObserver {}

    /**
     * Observer used to refresh all child views when a zoom operation ends.
     */
    public static class ScaleRefresher extends LayoutObserver {
        /**
         * Owner PagerView instance.
         */
        private final PagerView owner;

        /**
         * Class constructor.
         *
         * @param owner PagerView to store.
         */
        public ScaleRefresher(PagerView owner) {
            this.owner = owner;
        }
    }

    /**
     * Simple callback to notify subclasses whenever a page view becomes visible on screen.
     * @param index Index of the currently displayed view.
     */
    public void onPageSelected(int index) {

    }

    /**
     * Subclass this method to handle adding the view to some internal store.
     * @param index View index.
     * @param view View that has been added.
     */
    public void onViewAttached(int index, View view) {}

    /**
     * Subclass this method to be notified before a view is recycled.
     */
    public void onViewDetached() {}

    /**
     * Subclass this method to handle switching between pages in search mode.
     * @param forward True if we're scrolling forward.
     */
    public void onSearchStep(boolean forward) {}

    /**
     * Called when moving back from the first page.
     */
    public void onStartReached() {}

    /**
     * Called when moving forward from the last page.
     */
    public void onEndReached() {}

    /**
     * Called just before displayedIndex changes; onPageSelected follows.
     */
    public void onPageLeaving() {}

    public void onScrollStart() {}
    public void onScrollEnd() {}
}
