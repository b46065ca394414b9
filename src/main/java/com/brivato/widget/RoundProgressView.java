/*
 * Draws a progress ring. setMax and setProgress store a value and call postInvalidate, which may
 * be called from any thread. onDraw then rebuilds everything from the view's current size: a full
 * background circle, an arc for the integer percentage, and the percentage text in the middle. One
 * Paint and one RectF are reused across draws, with the paint's style switched between steps.
 */
package com.brivato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gjsglk.gogj.R;

/**
 * A ring with the done part drawn as an arc from the top, clockwise, and the percentage in its
 * middle. The ring's width is the attribute roundWidth.
 */
public class RoundProgressView extends View {
    private static final int RING_COLOR = Color.LTGRAY;
    private static final int PROGRESS_COLOR = Color.rgb(0x1E, 0x90, 0xFF);
    private static final int TEXT_COLOR = Color.DKGRAY;

    /**
     * One paint is shared by all three steps, so each step sets its own style, width and colour
     * before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as a field so onDraw allocates nothing per frame.
     */
    private final RectF arcBounds = new RectF();
    private float roundWidth;
    private int max = 100;
    private int progress = 0;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // The fallback is 5 dp in pixels; at density 2 it is 10 px.
        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth,
                5 * getResources().getDisplayMetrics().density);
        typedArray.recycle();
    }

    public void setMax(int max) {
        // The stored progress is not re-clamped; onDraw simply divides by the new max.
        this.max = max;
        postInvalidate();
    }

    /** A value above the maximum shows as the maximum. */
    public void setProgress(int progress) {
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is inset by half the stroke so the ring stays inside the view. A 200 by 100
        // view with width 10 gives centre (100, 50) and radius 45.
        float radius = Math.min(centerX, centerY) - roundWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(RING_COLOR);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Integer division truncates the result: progress 1 of max 3 gives 33. A max of zero or
        // below shows 0, which avoids dividing by zero.
        int percent = max > 0 ? progress * 100 / max : 0;
        paint.setColor(PROGRESS_COLOR);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // -90 degrees is the top of the circle, and a positive sweep runs clockwise, so 33 percent
        // sweeps 118.8 degrees.
        canvas.drawArc(arcBounds, -90, 360f * percent / 100, false, paint);

        // Switched to fill with a zero stroke so the text is drawn solid, not outlined.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(TEXT_COLOR);
        // The text size scales with the ring: a radius of 45 gives 22.5 px text.
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = percent + "%";
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyphs vertically. With ascent -20 and descent 5, the baseline sits at
        // centerY + 7.5.
        canvas.drawText(text, centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
