/*
 * Turns raw MotionEvents into drag, fling and pinch callbacks on a TouchCallback. onTouchEvent
 * updates the shared pointer fields and the flags dragging, pinching and pinchStarted for each
 * action. Message 16385, sent with a 500 ms delay when a gesture starts with one finger, works as
 * a timer: if nothing removes it first, the handler cancels an active drag and resets every flag.
 * Movement past the thresholds or a second finger removes it. A pinch first records a baseline
 * distance, then reports bounded scale steps around the midpoint fixed when the second finger
 * landed.
 */
package app.core;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

/**
 * Handles complex touch gestures: Pinch and Drag
 */
public class GestureHandler {
    public TouchCallback listener;
    
    // Touch tracking state
    public boolean pinching = false;
    public boolean dragging = false;
    /**
     * startX/startY hold the drag origin, and -100 in both is a marker meaning the origin must be
     * taken again on the next one-finger move.
     */
    public float startX, startY;
    /**
     * x1/y1 hold the last point used for a move delta (or finger 0 during a pinch), x2/y2 hold
     * finger 1, and midX/midY hold the pinch centre, set once when the second finger lands.
     */
    public float x1, y1, x2, y2, midX, midY;
    /**
     * Finger distance at the previous accepted pinch step, used as the divisor for the next scale.
     */
    public double pinchDistance;
    public boolean pinchStarted = false;

    public GestureHandler(TouchCallback listener) {
        this.listener = listener;
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this object,
     * and it receives the delayed 16385 message.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Long-press timeout
            if (msg.what == 16385) {
                if (dragging) {
                    listener.clearGesture();
                    listener.onCancel();
                }
                pinching = false;
                dragging = false;
                pinchStarted = false;
            }
        }
    };

    /**
     * Euclidean distance between two points, e.g. (0,0) and (3,4) give 5.0.
     */
    public final double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(y1 - y2, 2.0d) + Math.pow(x1 - x2, 2.0d));
    }

    public void onTouchEvent(MotionEvent event) {
        try {
            // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
            // whichever finger caused them.
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A timer left over from an earlier gesture is removed first, and a new one
                    // starts only when the press begins with a single finger.
                    this.handler.removeMessages(16385);
                    if (event.getPointerCount() == 1) {
                        this.handler.sendEmptyMessageDelayed(16385, 500L);
                    }
                    
                    this.dragging = true;
                    this.x1 = event.getX();
                    this.y1 = event.getY();
                    this.startX = this.x1;
                    this.startY = this.y1;
                    
                    this.listener.onDragStart(this.x1, this.y1);
                    break;

                // Lifting the last finger reports onDragEnd only if the gesture was still a drag,
                // and the flags are reset in every case.
                case MotionEvent.ACTION_UP:
                    if (this.dragging) {
                        this.listener.clearGesture();
                        this.listener.onDragEnd(event.getX(), event.getY());
                        this.handler.removeMessages(16385);
                    }
                    this.pinching = false;
                    this.dragging = false;
                    this.pinchStarted = false;
                    break;

                // Only the second finger starts a pinch, with the baseline points, centre and
                // distance taken from pointers 0 and 1. A third finger landing changes nothing
                // here.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2) {
                        this.handler.removeMessages(16385);
                        this.pinching = true;
                        this.pinchStarted = true;
                        
                        this.x1 = event.getX(0);
                        this.y1 = event.getY(0);
                        this.x2 = event.getX(1);
                        this.y2 = event.getY(1);
                        
                        this.midX = (this.x1 + this.x2) / 2.0f;
                        this.midY = (this.y1 + this.y2) / 2.0f;
                        this.pinchDistance = distance(this.x1, this.y1, this.x2, this.y2);
                    }
                    break;

                // During POINTER_UP the count still includes the lifting finger, so 2 means one
                // finger remains: the pinch stops and startX/startY get the -100 marker. With 3,
                // two fingers stay and the pinch restarts from a fresh baseline on the next move.
                case MotionEvent.ACTION_POINTER_UP:
                    this.handler.removeMessages(16385);
                    if (event.getPointerCount() == 2) {
                        this.pinching = false;
                        this.pinchStarted = false;
                        this.startX = -100.0f;
                        this.startY = -100.0f;
                    } else if (event.getPointerCount() == 3) {
                        this.pinching = true;
                        this.pinchStarted = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2 && this.pinching) {
                        // Pinching Logic
                        double newDist;
                        
                        // The first move after a pinch starts or restarts only sets the baseline
                        // distance and reports nothing.
                        if (this.pinchStarted) {
                            this.x1 = event.getX(0);
                            this.y1 = event.getY(0);
                            this.x2 = event.getX(1);
                            this.y2 = event.getY(1);
                            newDist = distance(this.x1, this.y1, this.x2, this.y2);
                            
                            float scale = (float) (newDist / this.pinchDistance);
                            // A zero, infinite or NaN ratio, such as from a zero baseline when the
                            // fingers touched, skips the event without updating the baseline.
                            if (scale == 0.0f || Float.isInfinite(scale) || Float.isNaN(scale)) break;
                            
                            this.pinchDistance = newDist;
                            this.pinchStarted = false;
                        } else {
                            this.x1 = event.getX(0);
                            this.y1 = event.getY(0);
                            this.x2 = event.getX(1);
                            this.y2 = event.getY(1);
                            newDist = distance(this.x1, this.y1, this.x2, this.y2);
                            
                            float scale = (float) (newDist / this.pinchDistance);
                            if (scale == 0.0f || Float.isInfinite(scale) || Float.isNaN(scale)) break;
                            
                            // Limit the zoom step per move event
                            if (scale > 1.2d) scale = 1.2f;
                            else if (scale < 0.8d) scale = 0.8f;
                            
                            this.handler.removeMessages(16385);
                            this.listener.onDragMove(scale, this.midX, this.midY);
                            
                            // Once zooming has started the gesture is no longer a drag, so a later
                            // ACTION_UP won't call onDragEnd.
                            if (this.dragging) {
                                this.listener.clearGesture();
                                this.dragging = false;
                            }
                            this.pinchDistance = newDist;
                        }
                    } else if (event.getPointerCount() == 1) {
                        // Drag Move
                        if (this.startX == -100.0f && this.startY == -100.0f) {
                             this.startX = event.getX();
                             this.startY = event.getY();
                             this.x1 = this.startX;
                             this.y1 = this.startY;
                        }
                        
                        if (this.dragging) {
                            float dx = event.getX() - this.startX;
                            float dy = event.getY() - this.startY;
                            
                            // While it is still a drag, the offset is measured from the origin and
                            // must exceed 20 px on an axis. The drag ends only when onFling2
                            // accepts it, and x1/y1 then become the base for per-move deltas.
                            if (Math.abs(dx) > 20.0f || Math.abs(dy) > 20.0f) {
                                this.handler.removeMessages(16385);
                                if (this.listener.onFling2(dx, dy)) {
                                    this.listener.clearGesture();
                                    this.dragging = false;
                                    this.x1 = event.getX();
                                    this.y1 = event.getY();
                                }
                            }
                        } else {
                            // Without a drag, each move of more than 1 px on an axis is sent as a
                            // delta from the last reported point, e.g. x going from 10 to 14 gives
                            // dx 4 and x1 becomes 14.
                            float dx = event.getX() - this.x1;
                            float dy = event.getY() - this.y1;
                            
                            if (Math.abs(dx) > 1.0f || Math.abs(dy) > 1.0f) {
                                this.handler.removeMessages(16385);
                                this.listener.onFling2(dx, dy);
                                this.x1 = event.getX();
                                this.y1 = event.getY();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
