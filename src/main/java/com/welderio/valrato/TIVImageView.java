/*
 * Shows one page bitmap scaled to fit the view, and can split a wide page into two halves shown
 * one after the other. It also handles pinch zoom, drag and fling panning, and a vertical
 * scrolling mode with a scroll bar that hides itself. calcFitScale chooses the layout mode and the
 * fit scale. setScale works out the offset limits and the crop-adjusted origins for a scale.
 * getPagePoint picks the origin for the half being shown, and each change rebuilds the image
 * matrix from scale and offsetX/offsetY. Gestures come from GestureDetector callbacks and from
 * GestureHandler through the TouchCallback methods, and each fling step runs in run() whenever
 * FrameThrottle schedules it.
 */
package com.welderio.valrato;

import androidx.appcompat.widget.AppCompatImageView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import app.core.ReaderSettings;
import app.core.FrameThrottle;
import app.core.animation.AnimatedFrames;
import app.core.PageSource;
import app.core.GestureHandler;
import app.core.TouchCallback;
import android.widget.Toast;

public class TIVImageView extends AppCompatImageView implements GestureDetector.OnGestureListener, Runnable, TouchCallback {
    public TIVImageViewerActivity activity;
    public Bitmap bitmap;
    public PageSource pageSource;
    public boolean touchEnabled = false;
    /**
     * Translation in view pixels, applied after scaling; setScale, onScroll and run keep it within
     * the min/max offset limits.
     */
    public int offsetX, offsetY;
    /**
     * Set by onDown when a touch stopped a running fling, so that the following onSingleTapUp is
     * swallowed instead of turning a page.
     */
    public boolean dragFlag = false;
    /**
     * Current image-to-view scale. Zero means there is no previous scale, and setScale then does
     * not try to keep the previous centre or focus point.
     */
    public float scale;
    public int imageWidth, imageHeight;
    /**
     * The max offset is the centring offset when the scaled image is smaller than the view,
     * otherwise 0. The min offset is the view size minus the scaled size when the image is larger,
     * otherwise equal to the max, so a small image cannot move.
     */
    public int maxOffsetX, maxOffsetY, minOffsetX, minOffsetY;
    /**
     * 0 shows no arrow, 1 the left arrow and 2 the right arrow, as onDraw reads it.
     */
    public int arrowSide, viewWidth, viewHeight, screenWidth, screenHeight;
    public boolean landscapeView = true;
    public boolean dragDisabled = false;
    public boolean zoomed = false;
    public boolean pageReverse = false;
    /**
     * Drag distance pulled past the bottom limit in vertical mode. onDraw turns it into the alpha
     * of a bar along the bottom edge, and release, long press, tap and pinch reset it.
     */
    public int overscrollDistance = 0;
    public Scroller scroller;
    public FrameThrottle flingHelper;
    /**
     * Last scroller position read by run. Each fling starts the scroller at 0,0, so only the
     * change since the previous step is added to the offsets.
     */
    public int flingLastX;
    public int flingLastY;
    public GestureDetector gestureDetector;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public TIVImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public GestureHandler touchHelper = new GestureHandler(this);
    // 0x10000 hides the scroll bar, 0x10001 shows the next animation frame
    public android.os.Handler handler = new android.os.Handler() {
        // Code 0x10000 clears needsRedraw, so the next draw leaves out the scroll bar. Code
        // 0x10001 is the same value as the 65537 used elsewhere; it reposts itself with each
        // frame's delay, so the loop ends when a delay is not positive or when setImage removes
        // pending messages.
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0x10000:
                        needsRedraw = false;
                        invalidate();
                        break;
                    case 0x10001: {
                        // The index wraps with the modulo: with frameCount 4, index 3 advances to
                        // 0.
                        animatedFrames.frameIndex = (animatedFrames.frameIndex + 1) % animatedFrames.frameCount;
                        Bitmap frame = animatedFrames.getCurrentFrame();
                        int delay = animatedFrames.getCurrentDelay();
                        // A redraw is requested only when the advanced frame is available.
                        if (frame != null) {
                            invalidate();
                        }
                        if (delay > 0) {
                            handler.sendEmptyMessageDelayed(65537, delay);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * True while the second page of a split image is shown. getPagePoint sets it for page 2, and
     * turnPage and setPageReverse change it.
     */
    public boolean splitFlag = false;
    /**
     * X offset that brings the right half into view: minus half the scaled width, but never past
     * minOffsetX, so the right edge cannot leave the view.
     */
    public int pageOffsetX_int;
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Same as pageOffsetX_int but measured from cropOffsetX_int and clamped to
     * cropClampOffsetX_int, used only while cropRatios is set.
     */
    public int cropPageOffsetX_int;
    /**
     * Offsets that hide the trimmed left and top margins and centre the cropped area when it is
     * smaller than the view.
     */
    public int cropOffsetX_int;
    public int cropOffsetY_int;
    public float fitScale;
    /**
     * Upper zoom limit: 6, or minScale when the fit scale is already larger, as recomputed after
     * each fit.
     */
    public float maxScale = (float) 6;
    public float minScale;
    public int lastWidth = 0, lastHeight = 0;
    /**
     * Lower bound for the fling range; init sets it to twice the larger screen dimension.
     */
    public int maxFlingRangeInt = 10000;
    /**
     * Cropped-image counterpart of minOffsetX: the offset that lines up the right edge of the
     * cropped area with the view.
     */
    public int cropClampOffsetX_int;
    /**
     * Four percentages: indexes 0 and 1 are taken off the width and 2 and 3 off the height, and
     * indexes 0 and 2 also shift the image left and up. Null means no cropping.
     */
    public int[] cropRatios;
    /**
     * While true in vertical mode, onDraw draws the scroll bar; each movement sets it, and handler
     * code 0x10000 clears it 500 ms after the last movement.
     */
    public boolean needsRedraw = false;
    public boolean animating = false;
    /**
     * A page is split in two when its width is more than its height times this value; init
     * replaces the default with the stored setting.
     */
    public float aspectThreshold = (float) 1.1;
    public AnimatedFrames animatedFrames = null;
    public Bitmap leftArrowBitmap;

    /**
     * Replaced in init by 50 dp in pixels, and added to the view height when not full screen.
     */
    public int navBarHeight = 72;

    public boolean showEmptyText = false;
    public boolean landscapeAutoSplit = true;
    public boolean portraitAutoSplit = true;
    public float getScaleMin() { return minScale; }
    public boolean showArrows = true;
    public boolean webtoonMode = false;
    /**
     * Set when the bitmap is more than five times taller than wide. In vertical mode onDraw then
     * draws the visible slice itself instead of using the image matrix.
     */
    public boolean longImage = false;
    public Bitmap rightArrowBitmap;
    public boolean colorReversed = false;
    public boolean autoStart = false;
    /**
     * Scroll bar thickness, e.g. 3 dp is 6 px at density 2.
     */
    public int scrollbarWidth = dpToPx(3);
    public ColorMatrixColorFilter reverseColorFilter;
    public TIVImageView(Context context) {
        super(context);
    }

    public TIVImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero, e.g. 3 dp at
     * density 2.625 gives 7.
     */
    public final int dpToPx(int x) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics());
    }

    /**
     * Sets layoutMode (1 whole page, 2 split) and fitScale. It returns fitScale in vertical or
     * animated mode, and otherwise the scale for the uncropped image, while fitScale takes the
     * crop into account. Vertical mode fits the width only, and animation fits the whole image
     * inside the view.
     */
    public final float calcFitScale(int imgWidth, int imgHeight, int viewWidth, int viewHeight) {
        float retval = 1;
        layoutMode = 1;
        if (webtoonMode) { fitScale = (float) viewWidth / imgWidth; return fitScale; }
        else if (animating) { fitScale = Math.min((float) viewWidth / imgWidth, (float) viewHeight / imgHeight); return fitScale; }
        else {
            // Split test, e.g. with threshold 1.1 an image of 1600x1000 splits, since 1000 * 1.1 =
            // 1100 < 1600. Each orientation has its own switch.
            if (viewHeight > viewWidth) { if (portraitAutoSplit && imgHeight * aspectThreshold < imgWidth) { layoutMode = 2; } }
            else { if (landscapeAutoSplit && imgHeight * aspectThreshold < imgWidth) { layoutMode = 2; } }
            // An image so narrow that six times its width still fits is never split, e.g. 100 px
            // wide in a 600 px view.
            if (layoutMode >= 2) { if (imgWidth * 6.0F <= viewWidth) { layoutMode = 1; } }

            // With landscape splitting off, both orientations use the same rule: fit by height
            // when the shown part fits, otherwise fit by width.
            if (!landscapeAutoSplit) {
                float ratioWidth = (float) viewWidth / imgWidth, ratioHeight = (float) viewHeight / imgHeight;
                // Split pages fit by height when half the scaled width fits. Otherwise half the
                // image fills the width. E.g. view 1080x1920 and image 2000x1400: the height ratio
                // 1.371 gives a half width of 1371 > 1080, so the ratio becomes 0.54 * 2 = 1.08.
                if (layoutMode == 2) { if ((int) (imgWidth * ratioHeight) / 2 <= viewWidth) { } else { ratioHeight = ratioWidth * 2; } }
                else { if (ratioWidth > ratioHeight) { } else { ratioHeight = ratioWidth; } }
                if (ratioHeight > maxScale) { ratioHeight = maxScale; }
                retval = ratioHeight;
                if (cropRatios == null) { fitScale = ratioHeight; }
                else {
                    // Cropped size in pixels, e.g. width 1000 with left 5 and right 10 gives
                    // (100000 - 15000) / 100 = 850; the other ratios are then taken from that
                    // size.
                    int cropWidth = (imgWidth * 100 - (cropRatios[0]+cropRatios[1]) * imgWidth) / 100, cropHeight = (imgHeight * 100 - (cropRatios[2]+cropRatios[3]) * imgHeight) / 100;
                    ratioWidth = (float) viewWidth / cropWidth; ratioHeight = (float) viewHeight / cropHeight;
                    if (layoutMode == 2) { if ((int) (cropWidth * ratioHeight) / 2 <= viewWidth) { fitScale = ratioHeight; } else { fitScale = ratioWidth * 2; } }
                    else { if (ratioWidth > ratioHeight) { fitScale = ratioHeight; } else { fitScale = ratioWidth; } }
                    if (fitScale > maxScale) { fitScale = maxScale; }
                }
            } else {
                // In portrait the rules match the branch above. In landscape the width always
                // fills the view (doubled when split), so a tall page overflows and is scrolled
                // vertically.
                float ratioWidth = 0, ratioHeight;
                if (viewHeight > viewWidth) {
                    ratioWidth = (float) viewWidth / imgWidth; ratioHeight = (float) viewHeight / imgHeight;
                    if (layoutMode == 2) { if ((int) (imgWidth * ratioHeight) / 2 > viewWidth) { ratioHeight = ratioWidth * 2; } }
                    else { if (ratioWidth > ratioHeight) { } else { ratioHeight = ratioWidth; } }
                    if (ratioHeight > maxScale) { ratioHeight = maxScale; }
                } else {
                    // E.g. view 1920 wide and image 2000 wide gives 0.96, or 1.92 when split so
                    // that one half fills the width.
                    ratioHeight = (float) viewWidth / imgWidth;
                    if (layoutMode == 2) { ratioHeight *= 2; }
                    if (ratioHeight > maxScale) { ratioHeight = maxScale; }
                }
                retval = ratioHeight;

                if (cropRatios == null) { fitScale = ratioHeight; }
                else {
                    int cropWidth = (imgWidth * 100 - (cropRatios[0]+cropRatios[1]) * imgWidth) / 100, cropHeight = (imgHeight * 100 - (cropRatios[2]+cropRatios[3]) * imgHeight) / 100;
                    if (viewHeight > viewWidth) {
                        ratioWidth = (float) viewWidth / cropWidth; ratioHeight = (float) viewHeight / cropHeight;
                        if (layoutMode == 2) { if ((int) (cropWidth * ratioHeight) / 2 <= viewWidth) { fitScale = ratioHeight; } else { fitScale = ratioWidth * 2; } }
                        else { if (ratioWidth > ratioHeight) { fitScale = ratioHeight; } else { fitScale = ratioWidth; } }
                        if (fitScale > maxScale) { fitScale = maxScale; }
                    } else {
                        ratioHeight = (float) viewWidth / cropWidth;
                        if (layoutMode == 2) { fitScale = ratioHeight * 2; } else { fitScale = ratioHeight; }
                        if (fitScale > maxScale) { fitScale = maxScale; }
                    }
                }
            }
            // Callers store this in minScale, while setScale is given fitScale, so with cropping
            // the zoom limit and the initial scale differ.
            return retval;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getScreenWidth() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point.x;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getScreenHeight() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * Stores the new scale and recomputes the offset limits, split and crop origins. When a
     * previous scale existed it moves the offsets so the centre, or the focus point, stays in
     * place, then clamps them. It always returns null.
     */
    public final Bitmap setScale(float imgscale, float focusx, float focusy) {
        float oldScale = scale;
        int layoutMode_view, layoutMode_view1;
        if (scale > 0) {
            // Scaled size before the change; it stays 0 when no previous scale exists, which skips
            // the offset adjustment below.
            layoutMode_view = (int) (imageWidth * scale); layoutMode_view1 = (int) (imageHeight * scale);
        } else { layoutMode_view = 0; layoutMode_view1 = 0; }
        scale = imgscale;

        // With no bitmap only the scale is stored, and needsRedraw is left unchanged.
        if (bitmap == null) { return null; } else {
            int imageWidth_int = (int) (imageWidth  * imgscale), imageHeight_int = (int) (imageHeight * imgscale);
            // E.g. view 1080 and scaled width 800 gives max and min 140, centred and fixed. A
            // width of 2000 gives max 0 and min -920, and the split offset -1000 is clamped to
            // -920.
            maxOffsetX = 0; if (imageWidth_int < viewWidth) { maxOffsetX = (viewWidth - imageWidth_int) / 2; }
            if (imageWidth_int > viewWidth) {
                minOffsetX = viewWidth - imageWidth_int;
                if (layoutMode >= 2) { pageOffsetX_int = - (imageWidth_int / 2); if (minOffsetX > pageOffsetX_int) { pageOffsetX_int = minOffsetX; } }
            } else { minOffsetX = maxOffsetX; }
            // Whole pages use the left-limit origin, which is the centring offset or 0.
            if (layoutMode <= 1) { pageOffsetX_int = maxOffsetX; }
            maxOffsetY = 0;
            if (imageHeight_int < viewHeight) { maxOffsetY = (viewHeight - imageHeight_int) / 2; }
            if (imageHeight_int > viewHeight) { minOffsetY = viewHeight - imageHeight_int; } else { minOffsetY = maxOffsetY; }


            if (cropRatios != null) {
                // E.g. imageWidth 1000, left crop 5, scale 1: cropOffsetX_int = -50, which hides
                // the trimmed margin. Integer division happens before scaling, so the pixel margin
                // is truncated first.
                int cimageWidth = (imageWidth * 100 - (cropRatios[0]+cropRatios[1]) * imageWidth) / 100, cimageHeight = (imageHeight * 100 - (cropRatios[2]+cropRatios[3]) * imageHeight) / 100;
                int cimageWidth_int = (int) (cimageWidth * imgscale), cimageHeight_int = (int) (cimageHeight * imgscale);
                cropOffsetX_int = (int) (- imageWidth * cropRatios[0]/100 * imgscale);

                if (cimageWidth_int < viewWidth) { cropOffsetX_int = cropOffsetX_int + (viewWidth - cimageWidth_int) / 2; }
                if (cimageWidth_int > viewWidth) {
                    cropClampOffsetX_int = cropOffsetX_int + viewWidth - cimageWidth_int;
                    if (layoutMode >= 2) { cropPageOffsetX_int = cropOffsetX_int - (cimageWidth_int / 2); if (cropClampOffsetX_int > cropPageOffsetX_int) { cropPageOffsetX_int = cropClampOffsetX_int; } }
                } else { cropClampOffsetX_int = cropOffsetX_int; }
                if (layoutMode <= 1) { cropPageOffsetX_int = cropOffsetX_int; }
                cropOffsetY_int = (int) (- imageHeight * cropRatios[2]/100 * imgscale);

                // Only horizontal crop offsets get a clamp; vertically only centring is applied
                // when the cropped height fits.
                if (cimageHeight_int < viewHeight) { cropOffsetY_int = cropOffsetY_int + (viewHeight - cimageHeight_int) / 2; }
            }

            if (layoutMode_view > 0 && layoutMode_view1 > 0) {
                // Without a focus the size change is split evenly, e.g. growing from 800 to 1000
                // px wide moves offsetX by -100.
                if (focusx == 0 && focusy == 0) { offsetX = offsetX + (layoutMode_view - imageWidth_int) / 2; offsetY = offsetY + (layoutMode_view1 - imageHeight_int) / 2; }
                else {
                    // Keeps the image point under the focus fixed, e.g. focus 500, offset 0, ratio
                    // 2 gives offsetX = -(1000 - 500) = -500.
                    float ratio = imgscale / oldScale;
                    offsetX = (int)(((focusx - offsetX) * ratio - focusx) * -1);
                    offsetY = (int)(((focusy - offsetY) * ratio - focusy) * -1);
                }
                if (offsetX < minOffsetX) { offsetX = minOffsetX; } else if (offsetX > maxOffsetX) { offsetX = maxOffsetX; }
                if (offsetY < minOffsetY) { offsetY = minOffsetY; } else if (offsetY > maxOffsetY) { offsetY = maxOffsetY; }
            }
        }
        needsRedraw = true;
        // Shows the bar and pushes its hiding 500 ms into the future, replacing any earlier
        // pending hide.
        if (webtoonMode) { handler.removeMessages(0x10000); handler.sendEmptyMessageDelayed(0x10000, 500); }
        return null;
    }
    /**
     * A known layout height wins. Otherwise the height comes from the screen height adjusted by
     * ReaderSettings values, plus navBarHeight when not full screen.
     */
    public void updateViewHeight() {
        if (lastHeight > 0) { viewHeight = lastHeight; }
        else {
            int realScreenHeight = getScreenHeight();
            if(ReaderSettings.isAnnunciationSupported(activity)) { viewHeight = realScreenHeight - ReaderSettings.cachedFlags; }
            else { viewHeight = realScreenHeight - ReaderSettings.cachedFlags + ReaderSettings.defaultLimit; }
            if (!fullScreen) { viewHeight = viewHeight + navBarHeight; }
        }
    }

    public boolean fullScreen = true;

    /**
     * Must run before setImage or any gesture, since it creates the scroller, fling scheduler and
     * detector and sets activity. The context has to be a TIVImageViewerActivity, or the cast
     * throws ClassCastException.
     */
    public void init(Context context, PageSource pageSource, boolean fullScreen, boolean autoStart) {
        scroller = new Scroller(context);
        flingHelper = new FrameThrottle(this, this);
        gestureDetector = new GestureDetector(context, this);
        setScaleType(ScaleType.MATRIX);
        this.pageSource = pageSource;
        this.autoStart = autoStart;

        aspectThreshold = TIVEasterEggActivity.getImageSplitRate(context);

        paint.setTypeface(typeface); paint.setColor(Color.GRAY); paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(30);

        overlayPaint.setARGB(0, 50, 147, 205);
        // Maps each colour channel c to 255 - c and keeps alpha, which setColorReverse applies as
        // a negative image.
        ColorMatrix negativeMatrix = new ColorMatrix(new float[] { -1,0,0,0,255, 0,-1,0,0,255, 0,0,-1,0,255, 0,0,0,1,0 });
        reverseColorFilter = new ColorMatrixColorFilter(negativeMatrix);
        this.fullScreen = fullScreen;

        activity = (TIVImageViewerActivity) context;
        leftArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.valrato_arrow_left);
        rightArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.valrato_arrow_right);
        arrowSide = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics(); activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        navBarHeight = (int) (50 * displayMetrics.density);

        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        // Before layout lastWidth is 0, so the screen width stands in for the view width.
        if (lastWidth > 0) { viewWidth = lastWidth; } else { viewWidth = screenWidth; }
        updateViewHeight();
        landscapeView = (viewWidth < viewHeight);
        // E.g. 1080x1920 gives a minimum fling range of 3840.
        maxFlingRangeInt = (screenHeight > screenWidth ? screenHeight : screenWidth) * 2;
    }

    /**
     * Does nothing unless paging is forced or the size changed, and re-fits only when the
     * width-under-height flag flips or paging is forced. The re-fit keeps the half that splitFlag
     * records.
     */
    public final void updateViewSize(boolean isPaging, int width, int height) {
        if (bitmap == null) { return; }
        if (isPaging || (width != lastWidth || height != lastHeight)) {
            lastWidth = width; lastHeight = height;
            if (lastWidth > 0) { viewWidth = lastWidth; } else { viewWidth = getScreenWidth(); }
            updateViewHeight(); boolean landscape = (viewWidth < viewHeight);
            if((landscape != landscapeView) || isPaging) {
                landscapeView = landscape;
                minScale = calcFitScale(imageWidth, imageHeight, viewWidth, viewHeight); maxScale = (minScale > (float)6) ? minScale : (float)6;
                setScale(fitScale, 0, 0);
                if (splitFlag) { Point point = getPagePoint(2); offsetX = point.x; offsetY = point.y; } else { Point point = getPagePoint(1); offsetX = point.x; offsetY = point.y; }
                // Scaling first and translating second keeps offsetX/offsetY in view pixels,
                // matching the limits from setScale.
                Matrix matrix = new Matrix(); matrix.postScale(scale, scale); matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
            }
        }
    }

    /**
     * Forces a re-fit using the current laid-out size.
     */
    public void refreshLayout(boolean force) { updateViewSize(force, getWidth(), getHeight()); }
    public int[] getDrawSize() { return new int[]{ viewWidth, viewHeight }; }
    public void setShowArrowImage(boolean shouldShow) { showArrows = shouldShow; }
    public int layoutMode;

    /**
     * The ratios apply at once only when isLoadOperation is set and an image is shown; otherwise
     * they take effect at the next fit.
     */
    public void setCropRatios(int[] ratios, boolean isLoadOperation) {
        cropRatios = ratios;
        if (isLoadOperation && bitmap != null) {
            minScale = calcFitScale(imageWidth, imageHeight, viewWidth, viewHeight); maxScale = (minScale > (float)6) ? minScale : (float)6;
            setScale(fitScale, 0, 0);
            if (splitFlag) { Point point = getPagePoint(2); offsetX = point.x; offsetY = point.y; } else { Point point = getPagePoint(1); offsetX = point.x; offsetY = point.y; }
            Matrix matrix = new Matrix(); matrix.postScale(scale, scale); matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
        }
    }

    /**
     * Resets position, split and long-image state for a new page, optionally starting animation
     * from pageSource. It fits the scale, keeps a carried-over zoom when zooming is enabled, and
     * positions the view at the half PageNum asks for.
     */
    public void setImage(Bitmap spare_bitmap1, int PageNum, boolean isPageExist, boolean shouldPlayAnim)
    {
        int spare_imagewidth = 0, spare_imageheight = 0;
        // Removing pending frame messages ends any earlier animation loop before another can
        // start.
        animatedFrames = null; handler.removeMessages(65537); animating = false;
        if (shouldPlayAnim == true && pageSource.animatedFrames != null) {
            AnimatedFrames animatedFrames = pageSource.animatedFrames;
            animatedFrames.frameIndex = (animatedFrames.frameIndex + 1) % animatedFrames.frameCount;
            Bitmap bitmap1 = animatedFrames.getCurrentFrame();
            int delay = pageSource.animatedFrames.getCurrentDelay();
            // Animation starts only when the advanced frame exists and has a positive delay; that
            // frame then replaces the bitmap passed in.
            if (bitmap1 != null && delay > 0) { animating = true; this.animatedFrames = pageSource.animatedFrames; handler.sendEmptyMessageDelayed(65537, delay); spare_bitmap1 = bitmap1; }
        }
        arrowSide = 0;
        offsetX = offsetY = 0;
        splitFlag = false;
        layoutMode = 1;
        minScale = (float)1;
        pageOffsetX_int = 0;
        longImage = false;
        if (spare_bitmap1 != null) { if (spare_bitmap1.getHeight() > spare_bitmap1.getWidth() * 5) { longImage = true; } }
        // A zero scale stops setScale from carrying over the previous page's position and makes
        // the fit scale apply below.
        if (ReaderSettings.isZoomEnabled(activity) == false) { scale = (float)0; }
        imageHeight = imageWidth = 0;
        bitmap = spare_bitmap1;
        showEmptyText = isPageExist;
        // Before the view is laid out, getWidth/getHeight are 0 and the sizes from init are kept.
        lastWidth = getWidth(); lastHeight = getHeight();
        if (lastWidth > 0 && lastHeight > 0) { viewWidth = lastWidth; viewHeight = lastHeight; }
        // A page that exists but produced no bitmap shows a short toast built from the page name.
        if (spare_bitmap1 == null && isPageExist == true && pageSource.getPageCount() >= 1) {
            String darktonestring = String.format("%s를 표시하지 못합니다\n다른 페이지로 이동해주세요.", pageSource.getCurrentName());
            BaseActivity baseActivity = activity;
            if (baseActivity != null) { baseActivity.showTextToastFor(darktonestring, Toast.LENGTH_SHORT); }
        }
        if (bitmap != null) {
            BaseActivity baseActivity = activity;
            if (baseActivity != null) { baseActivity.cancelToast(); }

            spare_imageheight = bitmap.getHeight();
            spare_imagewidth = bitmap.getWidth();
            imageWidth = spare_imagewidth;
            imageHeight = spare_imageheight;
            minScale = calcFitScale(spare_imagewidth, spare_imageheight, viewWidth, viewHeight); maxScale = (minScale > (float)6) ? minScale : (float)6;
            if (webtoonMode) { zoomed = false; setScale(fitScale, 0, 0); }
            else {
                if (ReaderSettings.isZoomEnabled(activity) == false || animating) {
                    zoomed = false; setScale(fitScale, 0, 0);
                } else {
                    // A zoom carried over from the previous page is clamped into [minScale,
                    // maxScale]; zoomed is cleared only when it lands exactly on minScale.
                    if (scale < minScale) { scale = minScale; } if (scale > maxScale) { scale = maxScale; } if (scale == minScale) { zoomed = false; }
                    setScale(scale, 0, 0);
                }
            }
            Point point = getPagePoint(PageNum);
            offsetX = point.x; offsetY = point.y;
            // The setImageBitmap override clears animating, so the flag is saved and restored
            // around the call.
            boolean bool = animating;
            setImageBitmap(bitmap);
            animating = bool;
            Matrix matrix = new Matrix(); matrix.postScale(scale, scale); matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
            needsRedraw = true; if (webtoonMode) { handler.removeMessages(0x10000); handler.sendEmptyMessageDelayed(0x10000, 500); }
        }
        else { setImageBitmap(null); }
    }

    public void setLandscapeAutoSplit(boolean split) { landscapeAutoSplit = split; }
    public void setPortraitAutoSplit(boolean split) { portraitAutoSplit = split; }
    public void setWebtoonMode(boolean enable) { webtoonMode = enable; }

    /**
     * Page 1 is the first half and any other number the second, which also sets splitFlag. The
     * right half uses the split offset, so with pageReverse page 1 is the right half and page 2
     * the left. Whole pages always use the left-limit origin.
     */
    public final Point getPagePoint(int PageNum) {
        Point retval = new Point();
        if (layoutMode >= 2) {
            if (PageNum == 1) {
                if (pageReverse) { if (cropRatios == null) { retval.x = pageOffsetX_int; retval.y = maxOffsetY; } else { retval.x = cropPageOffsetX_int; retval.y = cropOffsetY_int; } }
                else { if (cropRatios == null) { retval.x = maxOffsetX; retval.y = maxOffsetY; } else { retval.x = cropOffsetX_int; retval.y = cropOffsetY_int; } }
            } else {
                splitFlag = true;
                if (pageReverse) { if (cropRatios == null) { retval.x = maxOffsetX; retval.y = maxOffsetY; } else { retval.x = cropOffsetX_int; retval.y = cropOffsetY_int; } }
                else { if (cropRatios == null) { retval.x = pageOffsetX_int; retval.y = maxOffsetY; } else { retval.x = cropPageOffsetX_int; retval.y = cropOffsetY_int; } }
            }
        } else { if (cropRatios == null) { retval.x = maxOffsetX; retval.y = maxOffsetY; } else { retval.x = cropOffsetX_int; retval.y = cropOffsetY_int; } }
        return retval;
    }

    /**
     * On a split page, moving between halves stays on this image and returns true. Otherwise the
     * activity decides whether a neighbouring page may be opened, and its answer is returned.
     */
    public boolean turnPage(boolean forward)
    {
        if (forward) {
            if (layoutMode == 1 || bitmap == null) { return activity.isNextAllowed(); }
            else if (layoutMode == 2) {
                if (splitFlag == true) { return activity.isNextAllowed(); }
                else {
                    splitFlag = true;
                    // With zoom disabled each half starts at the fit scale; with zoom enabled the
                    // current scale is kept.
                    if (ReaderSettings.isZoomEnabled(activity) == false) { zoomed = false; if (fitScale != scale) { setScale(fitScale, 0, 0); } }
                    else { if (fitScale == scale) { zoomed = false; } }
                    Point point = getPagePoint(2); offsetX = point.x; offsetY = point.y;
                    Matrix matrix = new Matrix(); matrix.postScale(scale, scale); matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
                    return true;
                }
            }
        } else {
            if (layoutMode == 1 || bitmap == null) { return activity.isPrevAllowed(); }
            else if (layoutMode == 2) {
                if (splitFlag == false) { return activity.isPrevAllowed(); }
                else {
                    splitFlag = false;
                    if (ReaderSettings.isZoomEnabled(activity) == false) { zoomed = false; if (fitScale != scale) { setScale(fitScale, 0, 0); } }
                    else { if (fitScale == scale) { zoomed = false; } }
                    Point point = getPagePoint(1); offsetX = point.x; offsetY = point.y;
                    Matrix matrix = new Matrix(); matrix.postScale(scale, scale); matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
                    return true;
                }
            }
        }
        return false;
    }

    public Bitmap getImageBitmap() { return bitmap; }
    public int[] getImageSize() { int[] imageSize = { 0, 0 }; if (bitmap != null) { imageSize[0] = bitmap.getWidth(); imageSize[1] = bitmap.getHeight(); } return imageSize; }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Lifting a finger or a second finger going down ends the overscroll highlight.
            if (overscrollDistance > 0) { int action = ev.getAction() & MotionEvent.ACTION_MASK; if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) { overscrollDistance = 0; invalidate(); } }
        } catch (Exception ignore) {}

        // Always returns true so the whole gesture keeps coming to this view, even while gestures
        // are ignored.
        if (touchEnabled) { gestureDetector.onTouchEvent(ev); touchHelper.onTouchEvent(ev); }
        return true;
    }

    /**
     * Stopping a fling with a touch marks dragFlag, so that touch is not treated as a page-turn
     * tap.
     */
    @Override public boolean onDown(MotionEvent ev) { if (scroller.isFinished() == true) { dragFlag = false; } else { scroller.forceFinished(true); dragFlag = true; } return true; }
    @Override public void onShowPress(MotionEvent ev) {}
    @Override
    public void onDraw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so nothing is drawn.
        if (bitmap != null && bitmap.isRecycled()) { return; }
        // Long vertical images are drawn as the source rectangle under the view, e.g. scale 0.5
        // and offsetY -1000 give f = 2 and a source top of 2000 spanning twice the view height.
        if (webtoonMode && longImage) {
            Bitmap bitmap1 = bitmap;
            if (bitmap1 != null) {
                float f = 1f / scale;
                int width = getWidth(), height = getHeight();
                Rect rect = new Rect(0,0,0,0);
                Rect rect2 = new Rect(0, 0, width, height);
                {
                    rect.top = (int)(-offsetY * f);
                    rect.left = (int)(-offsetX * f);
                    if (rect.top < 0) { rect.top = 0; }
                    if (rect.left < 0) { rect.left = 0; }
                    rect.bottom = rect.top + (int)(height * f);
                    rect.right = rect.left + (int)(width * f);
                }
                int scaledHeight = (int) (bitmap1.getHeight() * scale); boolean scrollable = true;
                // An image shorter than the view is drawn whole, centred vertically.
                if (height > scaledHeight) {
                    scrollable = false;
                    rect.bottom = bitmap1.getHeight();
                    rect2.top = (height - scaledHeight)/2;
                    rect2.bottom = rect2.top + scaledHeight;
                }
                canvas.drawBitmap(bitmap1, rect, rect2, null);

                if (scrollable && needsRedraw) {
                    // The bar length and position are proportional, e.g. view 2000, scaled 8000,
                    // offsetY -2000 gives f 0.25, a top of 500 and a length of 500.
                    f = (float)height / scaledHeight;
                    int barTop = (int)(-offsetY * f);
                    paint.setARGB(128, 128, 128, 128);
                    canvas.drawRect(width - scrollbarWidth, barTop, width, barTop + (int)(height * f), paint);
                }

                if (overscrollDistance > 0) {
                    // E.g. 480 px of overscroll in a 1920 px view gives alpha 63; the value is
                    // capped at 255.
                    int alpha = overscrollDistance * 255 / viewHeight;
                    if (alpha > 255) { alpha = 255; }
                    overlayPaint.setAlpha(alpha);
                    canvas.drawRect(0, viewHeight - 20, viewWidth, viewHeight, overlayPaint);
                }
                return;
            }
        } else {
            super.onDraw(canvas);
        }
        // Other vertical images are drawn by the superclass through the matrix, with only the bar
        // added here.
        if (webtoonMode && longImage == false && bitmap != null) {
            int width = getWidth(), height = getHeight();
            boolean scrollable = true;
            int scaledHeight = (int) (bitmap.getHeight() * scale);
            if (height > scaledHeight) { scrollable = false; }

            if (scrollable && needsRedraw) {
                float f = (float) height / scaledHeight;
                int barTop = (int) (-offsetY * f);
                paint.setARGB(128, 128, 128, 128);
                canvas.drawRect(width - scrollbarWidth, barTop, width, barTop + (int) (height * f), paint);
            }
        } else {
            // Paged mode draws the page name for a missing image and the arrow chosen in
            // onDragStart.
            if (activity == null) { return; }
            int localArrowSide = arrowSide;
            int pageCount = pageSource.getPageCount();
            if (pageCount <= 0) { return; }
            if (bitmap == null) {
                if (showEmptyText) {
                    paint.setColor(Color.GRAY);
                    canvas.drawText(pageSource.getCurrentName(), viewWidth / 2, viewHeight / 2, paint);
                }
                if (showArrows) {
                    if (localArrowSide == 1) {
                        canvas.drawBitmap(leftArrowBitmap, 0, viewHeight/2 - leftArrowBitmap.getHeight()/2, null);
                    } else if (localArrowSide == 2) {
                        canvas.drawBitmap(rightArrowBitmap, viewWidth - rightArrowBitmap.getWidth(), viewHeight/2 - rightArrowBitmap.getHeight()/2, null);
                    }
                }
                return;
            } else {
                if (showArrows) {
                    if (localArrowSide == 1) {
                        canvas.drawBitmap(leftArrowBitmap, 0, viewHeight/2 - leftArrowBitmap.getHeight()/2, null);
                    } else if (localArrowSide == 2) {
                        canvas.drawBitmap(rightArrowBitmap, viewWidth - rightArrowBitmap.getWidth(), viewHeight/2 - rightArrowBitmap.getHeight()/2, null);
                    }
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        // In paged mode a fling does nothing when dragging is disabled and the page is not zoomed.
        if (webtoonMode == false && dragDisabled && zoomed == false) { return false; }

        flingLastX = flingLastY = 0; if (scroller.isFinished() == false) { scroller.forceFinished(true); }
        int flingRange = maxFlingRangeInt;
        if (bitmap != null) {
            // The range is at least a third of the scaled longest side, e.g. 9000 px at scale 1
            // gives 3000, and never less than maxFlingRangeInt.
            int maxScaledSize = (bitmap.getWidth() > bitmap.getHeight()) ? bitmap.getWidth() : bitmap.getHeight();
            int delta = (int)(maxScaledSize * scale) / 3;
            flingRange = delta > flingRange ? delta : flingRange;
        }
        if (webtoonMode) {
            // The bar is not shown again when already at the bottom limit and flinging further
            // toward the end.
            if (offsetY != minOffsetY || !(velocityY < 0)) {
                needsRedraw = true;
                handler.removeMessages(0x10000);
            }
        }
        // The scroller starts at the origin each time; run turns its positions into offset
        // changes.
        scroller.fling(0, 0, (int)velocityX, (int)velocityY, -flingRange, flingRange, -flingRange, flingRange);
        flingHelper.schedule();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Each axis moves only when the new offset stays within its limits, so an out-of-range
        // horizontal step is dropped rather than clamped.
        if (bitmap == null) { return false; }
        if (webtoonMode == false && dragDisabled && zoomed == false) { return false; }
        boolean imageMoved = false;
        int calcoffsetX, calcoffsetY, calcscale;

        calcoffsetX = offsetX; calcoffsetY = offsetY;
        // Scroll distances are the previous position minus the current one, so they are
        // subtracted, e.g. distanceY 30 moves offsetY from -100 to -130.
        calcscale = (int) distanceX; calcoffsetX = calcoffsetX - calcscale;
        calcscale = (int) distanceY; calcoffsetY = calcoffsetY - calcscale;
        if(calcoffsetX >= minOffsetX && calcoffsetX <= maxOffsetX) {
            if (offsetX != calcoffsetX) { offsetX = calcoffsetX; imageMoved = true; }
        }
        if(calcoffsetY >= minOffsetY && calcoffsetY <= maxOffsetY) {
            if (offsetY != calcoffsetY) { offsetY = calcoffsetY; imageMoved = true; }
            if (overscrollDistance > 0 && imageMoved == false) { invalidate(); }
            overscrollDistance = 0;
        } else if (calcoffsetY <= minOffsetY) {
            if (offsetY != minOffsetY) { offsetY = minOffsetY; imageMoved = true; }
            if (webtoonMode && minOffsetY < 0) { overscrollDistance += (int) Math.abs(distanceY); if (imageMoved == false) { invalidate(); } }
        } else {
            if (overscrollDistance > 0 && imageMoved == false) { invalidate(); } overscrollDistance = 0;
        }

        if (imageMoved) {
            needsRedraw = true;
            Matrix matrix = new Matrix(); matrix.postScale(scale, scale);
            matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
            if (webtoonMode) { handler.removeMessages(0x10000); handler.sendEmptyMessageDelayed(0x10000, 500); }
        }
        return true;
    }

    public Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
    @Override
    public void onLongPress(MotionEvent ev) { if (overscrollDistance > 0) { overscrollDistance = 0; invalidate(); } activity.showMenuIfTapEnabled(); }

    public void setTouchEnable(boolean enable) { touchEnabled = enable; }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        // The tap that stopped a fling only clears the flag.
        if (dragFlag == true) { dragFlag = false; return true; }
        if (overscrollDistance > 0) { overscrollDistance = 0; invalidate(); }
        int tapFlag = 0;
        // The activity maps the tap position to an area: 1 turns forward, other positive values
        // turn back, and 0 or below does nothing.
        tapFlag = activity.getTouchAreaIndex(viewWidth, viewHeight, (int)ev.getX(), (int)ev.getY());
        if (tapFlag <= 0) { return true; }
        if (tapFlag == 1) { turnPage(true); } else { turnPage(false); }
        return true;
    }

    @Override
    public void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) { super.onLayout(arg0, arg1, arg2, arg3, arg4); }

    @Override
    public void run() {
        if (scroller.isFinished() == false) {
            int calcoffsetX = offsetX, calcoffsetY = offsetY;
            scroller.computeScrollOffset();
            int currX = scroller.getCurrX(); int currY = scroller.getCurrY();
            offsetX = (offsetX + (currX - flingLastX)); offsetY = (offsetY + (currY - flingLastY));
            flingLastX = currX; flingLastY = currY;
            if (offsetX < minOffsetX) { offsetX = minOffsetX; }
            if (offsetX > maxOffsetX) { offsetX = maxOffsetX; }
            if (offsetY < minOffsetY) { offsetY = minOffsetY; }
            if (offsetY > maxOffsetY) { offsetY = maxOffsetY; }
            if (calcoffsetX != offsetX || calcoffsetY != offsetY) {
                Matrix matrix = new Matrix(); matrix.postScale(scale, scale);
                matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
            } else if (calcoffsetX == offsetX && calcoffsetY == offsetY) {
                if (calcoffsetX == minOffsetX || calcoffsetX == maxOffsetX) {
                    if (offsetY == minOffsetY || offsetY == maxOffsetY) {
                        scroller.forceFinished(true);
                        if(webtoonMode) { handler.removeMessages(0x10000); handler.sendEmptyMessageDelayed(0x10000, 500); }
                        return;
                    }
                }
            }
            if (overscrollDistance > 0) { overscrollDistance = 0; invalidate(); }
            flingHelper.schedule();
        } else { if (webtoonMode) { handler.removeMessages(0x10000); handler.sendEmptyMessageDelayed(0x10000, 500); }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap2) {
        super.setImageBitmap(bitmap2);
        animating = false;
        bitmap = bitmap2;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        if (webtoonMode && longImage) { invalidate(); }
        else { super.setImageMatrix(matrix); }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            if (w != lastWidth || h != lastHeight) { updateViewSize(true, w, h); }
        }
    }

    public void setDragNotSupport(boolean disable) { dragDisabled = disable; }

    @Override
    public void onDragStart(float x, float y) {
        int tapIndex = activity.getTouchAreaIndex(viewWidth, viewHeight, (int)x, (int)y);
        if (tapIndex == 0) { return ; }
        if (pageReverse) { if (tapIndex == 1) { tapIndex = 2; } else { tapIndex = 1; } }
        if (tapIndex == 1) {
            if (arrowSide != 2) { arrowSide = 2; invalidate(); }
        } else {
            if (arrowSide != 1) { arrowSide = 1; invalidate(); }
        }
    }

    @Override
    public void onDragEnd(float x, float y) {}

    @Override
    public boolean onDragMove(float factor, float focusX, float focusY) {
        if (bitmap == null) { return false; }
        zoomed = true;
        if (overscrollDistance > 0) { overscrollDistance = 0; }
        float targetScale = scale * factor;
        if (targetScale < minScale) {
            if (scale == minScale) { return false; }
            setScale(minScale, focusX, focusY);
        } else if (targetScale > maxScale) {
            if (scale == maxScale) { return false; }
            setScale(maxScale, focusX, focusY);
        } else {
            if (scale == targetScale) { return false; }
            setScale(targetScale, focusX, focusY);
        }
        needsRedraw = true;
        Matrix matrix = new Matrix(); matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY); setImageMatrix(matrix);
        if (webtoonMode) { handler.removeMessages(0x10000); handler.sendEmptyMessageDelayed(0x10000, 500); }
        return true;
    }

    @Override
    public void clearGesture() {
        if (arrowSide != 0) { arrowSide = 0; invalidate(); }
    }

    @Override
    public boolean onFling2(float x, float y) { return true; }

    @Override
    public void onCancel() {}

    /**
     * Reversing direction while split toggles splitFlag, so it still matches the page number of
     * the half on screen.
     */
    public void setPageReverse(boolean value) {
        if (pageReverse != value && layoutMode == 2) { splitFlag = splitFlag ? false : true; }
        pageReverse = value;
    }

    public void setColorReverse(boolean value) {
        // A repeated value is ignored; otherwise the negative filter is applied or removed.
        if (colorReversed == value) { return; }
        colorReversed = value;
        if (colorReversed) { setColorFilter(reverseColorFilter); }
        else { setColorFilter(null); }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event){
        // A wheel scroll up (positive) turns back and anything else turns forward; the event is
        // still passed to the superclass.
        if(event.getAction() == MotionEvent.ACTION_SCROLL && touchEnabled){
            float vScroll;
            vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if(vScroll > 0){ turnPage(false); }
            else { turnPage(true); }
        } return super.onGenericMotionEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // When autoStart is set, the activity is asked to refresh once the view is attached,
            // and any failure is ignored.
            if (autoStart) {
                if (activity != null) { activity.refreshHardwareView(); }
            }
        } catch (Exception ignore) { }
    }
}
