/*
 * Renders a page of text laid out by a ViewerState and moves it in response to input. Drags, wheel
 * steps and non-animated page turns call layout.scrollByPixels directly. Flings and animated page
 * turns run a Scroller instead, and run(), scheduled through updater, feeds it to scrollByPixels
 * one frame at a time. After each successful move the view redraws and calls clickListener with a
 * null view as a change signal. ViewerState holds all scroll and layout state; this view only
 * reads it while drawing.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Draws a ViewerState page and turns drags, flings, wheel and taps into pixel scrolls. It is its own
 * Runnable, so FrameThrottle can step animated scrolls frame by frame.
 */
public class PageView extends View 
	implements GestureDetector.OnGestureListener, Runnable{

	public GestureDetector gestureDetector;
	public int lastScrollY;
	/**
	 * Bounds a fling's travel in pixels; the constructor sets it to twice the larger screen side,
	 * e.g. 1080x1920 gives 3840.
	 */
	public int maxFlingRange = 10000;
	public Scroller scroller;
	/**
	 * Set when a touch stops a running fling, so the tap that ends the gesture does not also turn
	 * a page.
	 */
	public boolean skipTap = false;
	public boolean flinging = false;
	public View.OnClickListener clickListener;
	public OnValuesChangedListener pageListener;
	public boolean pageAnimation = true;
	public boolean searchMode = false;
	public boolean singleTabAllow = true;
	public FrameThrottle updater;
	public Context context;
	public ViewerState layout;
	
	/**
	 * Moves to the line and signals a change only when goToIndex reports a move.
	 */
	public void scrollToLine(int line){
		if (layout.goToIndex(line)){
			invalidate();
			clickListener.onClick(null);
		}
	}
	
	public void showPage(int page){
		if (layout.goToPage(page)){
			invalidate();
			clickListener.onClick(null);
		}
	}
	
	public PageView(
			Context mContext, final ViewerState _p, 
			boolean support_single_tab,
			OnValuesChangedListener pageListener,
			View.OnClickListener clickListener){
		super(mContext);
		this.layout = _p;
		this.singleTabAllow = support_single_tab;
		this.pageListener = pageListener;
		this.clickListener = clickListener;
		final DisplayMetrics metrics = new DisplayMetrics();
		((AppCompatActivity)mContext).getWindowManager()
			.getDefaultDisplay().getMetrics(metrics);
		this.context = mContext;
		this.scroller = new Scroller(mContext);
		this.updater = new FrameThrottle(this, this);
		this.gestureDetector = new GestureDetector(mContext, this);
		
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
		maxFlingRange = screenHeight>screenWidth 
				? screenHeight : screenWidth;
		maxFlingRange *= 2;
	}
	
	@TargetApi(13)
	private int getScreenWidth(){
		final Display defined=((AppCompatActivity)this.context)
			.getWindowManager().getDefaultDisplay();
		final Point sz = new Point();
		defined.getSize(sz);
		return sz.x;
	}
	
	@TargetApi(13)
	private int getScreenHeight(){
		final Display defined=((AppCompatActivity)this.context)
			.getWindowManager().getDefaultDisplay();
		final Point sz = new Point();
		defined.getSize(sz);
		return sz.y;
	}
	
	public void setPageAnimation(boolean pageAnimation){
		this.pageAnimation = pageAnimation;
	}
	
	public void setSearchMode(boolean searchMode){
		this.searchMode = searchMode;
	}
	
	public void setSingleTabAllow(boolean singleTabAllow){
		this.singleTabAllow = singleTabAllow;
	}
	
	public void onLastPage(){}
	public void onFirstPage(){}
	
	/**
	 * Returns false and calls onLastPage when already at maxScrollIndex. The distance is scrollPos
	 * plus the pixel span of currentIndex + linesPerPage lines; e.g. scrollPos -1000, index 20, 30
	 * lines of 50px gives 1500.
	 */
	public boolean nextPage(){
		flinging = false;
		lastScrollY = 0;
		if (!scroller.isFinished()){
			scroller.forceFinished(true);
		}
		boolean isLastPage = (layout.currentIndex == layout.maxScrollIndex);
		if (isLastPage){ this.onLastPage(); return false; }
		
		long min_scrolled = layout.
				scrollPos
				+ ((long)(layout.currentIndex + layout.linesPerPage)*layout.lineHeight);
		
		if (pageAnimation){
			// The Scroller runs from 0 to -min_scrolled over 400ms, and run() turns the falling Y
			// into positive pixel steps that add up to min_scrolled.
			scroller.startScroll(
					0, 0, 0, -((int)min_scrolled), 400);
			updater.schedule();
		}else{
			if (layout.scrollByPixels((int)min_scrolled)){
				invalidate();
				clickListener.onClick(null);
			}
		}
		return true;
	}
	/**
	 * Works like nextPage but goes back by linesPerPage lines; e.g. index 10 with 30 lines per
	 * page is clamped to 0 before scrollPos is added.
	 */
	public void previousPage(){
		flinging = false;
		lastScrollY = 0;
		if (!scroller.isFinished()){
			scroller.forceFinished(true);
		}
		boolean isFirstPage = (layout.currentIndex <= 0);
		if (isFirstPage){ this.onFirstPage(); return; }
		long percentage = (long)(layout.
				currentIndex
				- layout.linesPerPage)
				* layout.lineHeight;
		
		if (percentage < 0){ percentage = 0; }
		percentage += layout.scrollPos;
		
		if (pageAnimation){
			scroller.startScroll(0, 0, 
					0, -((int)percentage), 400);
			updater.schedule();
		}else{
			if (layout.scrollByPixels((int)percentage)){
				invalidate();
				clickListener.onClick(null);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		long percentage = layout.scrollPos;
		int min_scrolled = layout.currentIndex;
		if (scroller.isFinished()){
			skipTap = false;
		}else{
			this.scroller.forceFinished(true);
			if (flinging){ skipTap = true; }
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until the layout reports it is ready.
		if (!layout.layoutReady){ return; }
		char[] charAt = new char[1024];
		// A nonzero remainder means a line is only partly on screen, so drawing starts one line
		// earlier and two extra lines are drawn to fill the gaps.
		boolean dummyVisible = ((layout.scrollPos % layout.lineHeight)!=0);
		int firstEntry = layout.currentIndex;
		if (dummyVisible){ firstEntry -= 1; }
		firstEntry = firstEntry<0 ? 0 : firstEntry;
		final int firstEntryPos = (int)(
				firstEntry*layout.lineHeight + layout.scrollPos);
		layout.paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(layout.pageRect, layout.paint);
		if (layout.searchActive){ layout.drawHighlights(canvas, firstEntry); }
		layout.paint.setTextSize(layout.textSize);
		layout.paint.setTextAlign(Paint.Align.LEFT);
		layout.paint.setColor(layout.theme.textColor);
		for (int i=0; i<layout.linesPerPage + (dummyVisible ? 2 : 0); i++){
			// Stops at the end of lineOffsets; the last line ends at textLength instead of at a
			// following offset.
			if (!(layout.lineOffsets.size() >= firstEntry+i+1)){ break; }
			int currentOffset = layout.lineOffsets.get(firstEntry+i);
			int nextOffset = (layout.lineOffsets.size() == firstEntry+i+1)
					? layout.textLength : layout.lineOffsets.get(firstEntry+i+1);
			String sz = null;
			int numRead = nextOffset - currentOffset;
			try{
				if (numRead > charAt.length){ charAt = new char[numRead]; }
				System.arraycopy(layout.text, currentOffset, 
						charAt, 0, numRead);
				int firstRead = -1;
				// Line breaks become spaces, and the text is drawn from the first character that
				// is neither a line break nor '\b', so leading ones are dropped.
				for (int s=0;s<numRead;s++){
					if (charAt[s]=='\r' || charAt[s]=='\n'){
						charAt[s] = ' ';
					}else if (firstRead==-1 && charAt[s]!='\b'){
						firstRead = s;
					}
				}
				firstRead = firstRead<0 ? 0 : firstRead;
				sz = new String(charAt, firstRead, numRead-firstRead);
			}catch(Exception e){}
			// The baseline of line i sits lineHeight*(i+1) below firstEntryPos, shifted down by
			// padding[0] plus 5px; padding[2] is the left inset.
			canvas.drawText(sz, 
					layout.padding[2],
					firstEntryPos + 5 + layout.padding[0] + (layout.lineHeight*(i+1)), 
					layout.paint);
		}
		// The page's top and bottom padding bands, padding[0] and padding[1], are painted only
		// when at least one of them is positive.
		if (layout.padding[0] <= 0 && layout.padding[1] <= 0){ return; }
		layout.paint.setColor(Color.TRANSPARENT);
		Rect r = new Rect(layout.pageRect.left, 0, layout.pageRect.right, 
				layout.padding[0]);
		canvas.drawRect(r, layout.paint);
		r.top = layout.pageRect.bottom - layout.padding[1];
		r.bottom = layout.pageRect.bottom;
		canvas.drawRect(r, layout.paint);
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		lastScrollY = 0;
		if (!scroller.isFinished()){
			scroller.forceFinished(true);
		}
		flinging = true;
		// A fling runs on Y only, starting at 0 and clamped to ±maxFlingRange; run() applies it
		// frame by frame.
		scroller.fling(0, 0, 
				0, (int)velocityY, 
				0, 0, 
				-maxFlingRange, maxFlingRange);
		updater.schedule();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		// The vertical distance is passed straight to scrollByPixels, one call per drag event.
		if (layout.scrollByPixels((int)arg3)){
			invalidate();
			clickListener.onClick(null);
		}
		return true;
	}

	// Mouse wheel scrolling
	@Override
	public boolean onGenericMotionEvent(MotionEvent event){
		if (event.getAction()==MotionEvent.ACTION_SCROLL){
			// One wheel notch moves one line, with the sign flipped; e.g. lineHeight 40 and an
			// axis value of 1.0 scroll by -40px.
			float withValue = layout.lineHeight;
			withValue *= event.getAxisValue(MotionEvent.AXIS_VSCROLL);
			int intVal = (int)(withValue * -1);
			if (intVal!=0){
		    	if (layout.scrollByPixels(intVal)){
			    	invalidate();
			    	clickListener.onClick(null);
		    	}
			}
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		if (skipTap){ skipTap = false; return true; }
		if (!singleTabAllow){ return true; }
		float y = arg0.getY();
		if (y >= (getHeight()/2)){
			this.nextPage();
		}else{
			this.previousPage();
		}
		return true;
	}

	@Override
	public void onSizeChanged(int arg0, int arg1, int arg2, int arg3) {
		super.onSizeChanged(arg0, arg1, arg2, arg3);
		// Passes the new width and height on to the page listener.
		pageListener.onValuesChanged(arg0, arg1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In search mode every touch is consumed without reaching the gesture detector.
		if (searchMode){ return true; }
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void run() {
		if (!scroller.isFinished()){
			scroller.computeScrollOffset();
			int currentY = scroller.getCurrY();
			int scrolled = lastScrollY - currentY;
			if (layout.scrollByPixels(scrolled)){
				invalidate();
				clickListener.onClick(null);
				lastScrollY = currentY;
				updater.schedule();
			}else{
				scroller.forceFinished(true);
			}
		}
	}
}
