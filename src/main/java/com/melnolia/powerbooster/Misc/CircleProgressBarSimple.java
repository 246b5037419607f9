/*
 * Draws a translucent full ring, with a green arc over it that starts at the top and runs
 * clockwise, its sweep proportional to mProgress out of 100. setProgressWithAnimation steps
 * mProgress with a ValueAnimator and redraws on every step. The stroke width is turned from dp
 * into pixels and used both for the paints and to inset the drawing rectangle.
 */
package com.melnolia.powerbooster.Misc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: a faint full circle with an arc over it for the progress out of 100.
 */
public class CircleProgressBarSimple extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private float mStrokeWidth;

    public CircleProgressBarSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setColor(Color.parseColor("#33FFFFFF"));
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mForegroundPaint.setColor(Color.parseColor("#1FCC80"));
        // Sets the default width of 4 dp, which is 8 px at density 2.
        setStrokeWidth(4);
    }

    /** The ring's width in dp. */
    public void setStrokeWidth(float strokeWidth) {
        // Stored in pixels because onDraw insets the rectangle by half of it.
        mStrokeWidth = strokeWidth * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mForegroundPaint.setStrokeWidth(mStrokeWidth);
        invalidate();
    }

    /** Animates the arc from where it is to progress (0-100) over 1.5 s. */
    public void setProgressWithAnimation(float progress) {
        // The animation starts from the current mProgress, so a new call picks up from wherever
        // the ring is drawn at that moment.
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, progress);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mStrokeWidth / 2;
        // The stroke is centred on the path, so insetting by half its width keeps the whole ring
        // inside the view: a 200 px view with an 8 px stroke gives a rectangle from 4 to 196.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(mRect, mBackgroundPaint);
        // -90 degrees is the top of the circle. The sweep is 360 * progress / 100, so 25 gives 90
        // degrees, a quarter ring. progress isn't clamped; values of 100 or more draw the full
        // circle.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100, false, mForegroundPaint);
    }
}
