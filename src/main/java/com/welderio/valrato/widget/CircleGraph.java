/*
 * Draws a ring chart: a disc in the border color, up to ten colored pie segments starting at
 * twelve o'clock, a smaller border-colored disc over their centers with a background disc inside
 * it, and optional centered text. addSegment turns percentages into degrees and caps the total at
 * 360; onDraw lays out the rectangles from the view size and paints the layers in order.
 * startAnimation posts a delayed message every 50 ms that advances animationFrame, and onDraw
 * scales each sweep by animationFrame / animationFrames until the last frame clears the animating
 * flag. The color and text setters only store values, which take effect on the next draw.
 */
package com.welderio.valrato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;

/**
 * 파일 공간 표시하는 원형 그래프
 */
public class CircleGraph extends View {
    /**
     * Ring thickness in whole pixels: the inset of middleRect from outerRect and the shrink of the
     * inner background disc.
     */
    public int ringWidth;
    /**
     * Degrees already reserved by added segments, capped at 360; used only to decide whether a new
     * segment fits.
     */
    public float totalSweep;

    public Paint circlePaint;
    public Paint segmentPaint;

    public RectF outerRect;
    public RectF innerRect;
    public RectF middleRect;

    /**
     * Fixed capacity of ten; addSegment ignores further segments.
     */
    public float[] segmentSweeps;
    public int[] segmentColors;
    public int segmentCount;

    public String text;

    public int borderColor = Color.WHITE;
    public int backgroundColor = Color.BLACK;
    public int textColor = 0xFFE0E0E0;

    /* 애니메이션 제어 변수 */
    public boolean animating = false;
    /**
     * Receives onAnimationStart and onAnimationEnd with a null Animation argument.
     */
    public Animation.AnimationListener animationListener = null;
    /**
     * 12 while an animation runs, 0 otherwise; animationFrame counts from 0 up to it.
     */
    public int animationFrames;
    public int animationFrame;

    public CircleGraph(Context context) {
        this(context, null, 0);
    }

    public CircleGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleGraph(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        init(context);
    }

    /**
     * Rectangles and paints are created once and reused by every onDraw.
     */
    public void init(Context context) {
        this.outerRect = new RectF();
        this.middleRect = new RectF();
        this.innerRect = new RectF();

        this.circlePaint = new Paint();
        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setColor(backgroundColor);

        this.segmentPaint = new Paint();
        this.segmentPaint.setAntiAlias(true);
        this.segmentPaint.setStyle(Paint.Style.FILL);

        // Truncated to int, e.g. 2 px at a density of 2.0.
        this.ringWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());	// 링 두께를 1dp로 설정함

        this.segmentCount = 0;
        this.totalSweep = 0f;
        this.segmentSweeps = new float[10];
        this.segmentColors = new int[10];
    }

    /**
     * 애니메이션 시작
     */
    public void startAnimation() {
        // Restarting clears any pending frame message so only one chain of messages runs.
        if (animating) {
            stopAnimation();
        }

        animating = true;
        animationFrames = 12;	// 12프레임에 걸쳐 애니메이션
        animationFrame = 0;
        // Frame 0 scales every sweep to 0, so the first draw shows no segments.
        invalidate();
        if (animationListener != null) {
            animationListener.onAnimationStart(null);
        }
        animationHandler.sendEmptyMessageDelayed(256, 50);	// 50ms 간격으로 프레임 처리
    }

    /**
     * 애니메이션 중지
     */
    public void stopAnimation() {
        animating = false;
        animationFrames = 0;
        animationFrame = 0;
        // Does not call onAnimationEnd and does not request a redraw.
        animationHandler.removeMessages(256);
    }

    /**
     * 등록된 그래프 항목 초기화
     */
    public void clearSegments() {
        // Array contents stay; entries at or beyond segmentCount are ignored when drawing.
        segmentCount = 0;
        totalSweep = 0f;
    }

    /**
     * 각도 한 줄의 정보 추가. 각도는 현재 360도 값을 기준으로 함
     * @param percent 그래프 비율 (100 초과는 100으로 처리)
     * @param color 그래프 색상
     */
    public void addSegment(float percent, int color) {
        // An eleventh segment, or a zero or negative percent, is dropped silently.
        if (segmentCount >= 10) {
            return;
        }
        if(percent <= 0) {
            return;
        }
        float degree;
        // 1 percent is 3.6 degrees, e.g. 25 gives 90 and 150 is capped to 100, giving 360.
        degree = (float)(3.6 * (percent > 100 ? 100 : percent));		// 1%를 3.6도로 환산
        float checkDegree = degree;
        // Tiny segments still reserve 1.5 degrees of the total, e.g. 0.2 percent stores 0.72 but
        // reserves 1.5.
        if (checkDegree < 1f) {					// 1도 미만은 1.5도로 보고 남은 각도를 확인
            checkDegree = 1.5f;
        }
        float prevSweep = totalSweep;
        // E.g. with 359.5 reserved, a 1.5 degree check leaves 0.5 < 1, so the segment is dropped;
        // with 300 reserved, a 90 degree segment is kept with its full 90 stored and the total
        // capped at 360.
        if (prevSweep + checkDegree > 360f) {
            totalSweep = 360f;
            if (360f - prevSweep < 1) {
                return;
            }
        } else {
            totalSweep = prevSweep + checkDegree;
        }
        segmentSweeps[segmentCount] = degree;
        segmentColors[segmentCount] = color;
        segmentCount++;
    }

    /**
     * 그래프의 중심에 특정 글자 삽입
     * @param text 삽입할 글자
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 그래프 테두리의 색상 지정
     * @param borderColor 지정할 색상
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * 그래프의 배경 색상 지정. 기본 값은 검은색
     * @param backgroundColor 지정할 색상
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * 그래프의 글자 색상 지정
     * @param textColor 지정할 색상
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth;
        int viewHeight;

        // 실제 뷰 정보 가져오기
        viewWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        viewHeight = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();

        // 짧은 쪽 길이에 맞춰 원을 가운데 정렬
        int offsetX = 0;
        int offsetY = 0;
        // E.g. a 300x200 area gives offsetX 50 and a 200 px circle.
        if (viewWidth > viewHeight) {
            offsetX = (viewWidth - viewHeight) / 2;
        } else {
            offsetY = (viewHeight - viewWidth) / 2;
        }
        int circleLeft = this.getPaddingLeft() + offsetX;
        int circleTop = this.getPaddingTop() + offsetY;
        int circleSize = Math.min(viewWidth, viewHeight);

        int cH;
        // Quarter of the circle size; the inner disc is half the circle's diameter, e.g. size 200
        // gives cH 50 and a 100 px inner disc.
        cH = circleSize / 4;

        this.outerRect.left = circleLeft;
        this.outerRect.top = circleTop;
        this.outerRect.right = this.outerRect.left + circleSize;
        this.outerRect.bottom = this.outerRect.top + circleSize;

        // Inset by ringWidth so a thin band of the border color shows around the segments.
        this.middleRect.left = this.outerRect.left + this.ringWidth;
        this.middleRect.top = this.outerRect.top + this.ringWidth;
        this.middleRect.right = this.outerRect.right - this.ringWidth;
        this.middleRect.bottom = this.outerRect.bottom - this.ringWidth;

        this.innerRect.left = circleLeft + cH;
        this.innerRect.top = circleTop + cH;
        this.innerRect.right = this.innerRect.left + (cH * 2);
        this.innerRect.bottom = this.innerRect.top + (cH * 2);

        this.circlePaint.setColor(this.borderColor);

        // 외곽 방향 원
        canvas.drawArc(this.outerRect, -90f, 360f, true, this.circlePaint);

        float arcBegin;
        float arcValue;
        float sf;
        arcBegin = -90f;
        sf = 1.0f;
        // Each segment is drawn one degree short of its stored sweep, leaving a border-colored
        // gap; a single segment needs no gap.
        if (segmentCount == 1) {
            // 항목이 하나뿐이면 각도를 줄이지 않음
            sf = 0;
        }
        for (int i = 0; i < segmentCount; i++) {
            this.segmentPaint.setColor(segmentColors[i]);
            arcValue = segmentSweeps[i] - sf;
            if (animating) {
                // E.g. at frame 6 of 12 a 90 degree segment with the 1 degree gap draws 89 * 0.5 =
                // 44.5 degrees.
                arcValue = (((float)animationFrame / (float)animationFrames) * arcValue);
            }
            canvas.drawArc(this.middleRect, arcBegin, arcValue, true, this.segmentPaint);
            // Start advances by the full stored sweep, so segment positions do not move during the
            // animation.
            arcBegin += segmentSweeps[i];
        }

        // Border-colored disc hides the segment centers; it is then shrunk by ringWidth and filled
        // with the background color, leaving a border ring.
        canvas.drawArc(this.innerRect, -90f, 360f, true, this.circlePaint);

        // innerRect is recomputed at the top of each onDraw, so shrinking it here does not build
        // up.
        this.innerRect.left += this.ringWidth;
        this.innerRect.top += this.ringWidth;
        this.innerRect.right -= this.ringWidth;
        this.innerRect.bottom -= this.ringWidth;

        this.circlePaint.setColor(this.backgroundColor);

        canvas.drawArc(this.innerRect, -90f, 360f, true, this.circlePaint);

        if (text != null) {
            // E.g. cH 50 gives a 20 px text size.
            this.circlePaint.setTextSize((int) (cH / 2.5));	// 글자는 내부 원 크기로 크기를 조절함
            this.circlePaint.setColor(this.textColor);
            this.circlePaint.setTextAlign(Paint.Align.CENTER);

            float ascent = this.circlePaint.ascent();
            float descent = this.circlePaint.descent();
            // ascent is negative, so subtracting the average of ascent and descent puts the text's
            // vertical middle at the view center; centering uses the whole measured view, not the
            // padded area.
            float offset = (ascent + descent) / 2;
            canvas.drawText(text, this.getMeasuredWidth() / 2, (this.getMeasuredHeight() / 2) - offset, this.circlePaint);
        }
    }

    /**
     * 애니메이션 프레임 처리용 핸들러
     */
    public Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 256:
                    // One message per frame: 12 frames at 50 ms take about 600 ms, and on the last
                    // frame animating is cleared so the final draw shows full sweeps.
                    animationFrame++;
                    if (animationFrame >= animationFrames) {
                        animating = false;
                        animationFrames = 0;
                        animationFrame = 0;
                        if (animationListener != null) {
                            animationListener.onAnimationEnd(null);
                        }
                    } else {
                        animationHandler.sendEmptyMessageDelayed(256, 50);
                    }
                    // Redraws after every step, including the final one.
                    invalidate();
                    break;
            }
        }
    };

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }
}
