/*
 * Draws a square progress ring. setProgress clamps the value to 0-100 and redraws only when it
 * changes. onMeasure makes the view square and no larger than the parent allows. onDraw insets an
 * oval by half the stroke, paints the full grey ring, then the blue arc from the top, then the
 * percentage centred inside. Stroke width, text size and default side all scale by the screen
 * density read once in the constructor.
 */
package com.bellevan.dionline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round progress indicator: a grey ring, a coloured arc for the progress (0-100) and "n%" inside. */
public class NumberCircleProgressBar extends View {

    private static final int MAX = 100;
    private static final int DEFAULT_SIZE_DP = 80;

    private int mProgress = 0;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Pixels per dp, fixed at construction: it sizes the 4dp stroke, the 16dp text and the 80dp
     * default side.
     */
    private final float mDensity;

    public NumberCircleProgressBar(Context context) {
        this(context, null);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        float stroke = 4 * mDensity;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(0xFFDDDDDD);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(0xFF3F88E6);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * mDensity);
    }

    /** Sets the progress in percent (kept within 0-100) and redraws. */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0; a value equal to the current one skips
        // invalidate.
        int value = Math.max(0, Math.min(MAX, progress));
        if (value != mProgress) {
            mProgress = value;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * mDensity);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        // Taking the smaller side keeps the view square, so the oval in onDraw is a circle as long
        // as the horizontal and vertical padding match.
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the oval by half the stroke keeps the
        // whole ring inside the view.
        float half = mRingPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mOval, mRingPaint);
        // The arc starts at -90 degrees (the top) and sweeps clockwise; 25% gives 360 * 25 / 100 =
        // 90 degrees. The 360f makes the division float, so small values don't round down to zero.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mArcPaint);
        // Ascent is negative and descent positive, so subtracting their mean from the centre puts
        // the middle of the text, not its baseline, at the oval's centre.
        float textY = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", mOval.centerX(), textY, mTextPaint);
    }
}
