/*
 * Draws a centre-anchored seek bar: a thin track across the width, then an accent segment that
 * runs from the horizontal middle toward the current progress. The segment goes left when progress
 * is below half the maximum and right when it is above. Colours and track thickness are fixed in
 * the constructor, and one Rect and one Paint are reused on every draw.
 */
package com.jaltenor.mx_audio_enhancer.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.jaltenor.mx_audio_enhancer.R;

public class CustomSeekBar extends SeekBar {

    private Rect rect;
    private Paint paint;
    private int barWeight;
    private int colorAccent;
    private int color;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        rect = new Rect();
        paint = new Paint();
        // Half-thickness in pixels: the track spans getHeight()/2 ± 2, so it is 4 px tall, and
        // each fill sticks out 2 px further above and below.
        barWeight = 2;

        colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        color = ContextCompat.getColor(context, R.color.colorPrimaryLightDark);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getThumbOffset();
        int right = getWidth() - getThumbOffset();
        int top = getHeight() / 2 - barWeight;
        int bottom = getHeight() / 2 + barWeight;

        int width = getWidth();
        int center = width / 2;

        // Draw background
        rect.set(left, top, right, bottom);
        paint.setColor(color);
        canvas.drawRect(rect, paint);

        // Draw left fill
        if (getProgress() < (getMax() / 2)) {
            // Example: width 200, thumb offset 10, max 100, progress 25 gives pos = 10 +
            // 25*200/100 = 60, so the fill runs from x=60 to the centre at 100.
            int pos = left + getProgress() * width / (getMax());
            rect.set(pos, top - 2, center, bottom + 2);
            paint.setColor(colorAccent);
            canvas.drawRect(rect, paint);
        }

        // Draw right fill
        if (getProgress() > (getMax() / 2)) {
            // Same sizes with progress 75 gives pos = 75*200/100 - 10 = 140, so the fill runs from
            // the centre at 100 to x=140.
            int pos = getProgress() * width / (getMax()) - left;
            rect.set(center, top - 2, pos, bottom + 2);
            paint.setColor(colorAccent);
            canvas.drawRect(rect, paint);
        }

        // Runs last so whatever the base SeekBar paints lands on top of the custom track and
        // fills.
        super.onDraw(canvas);
    }
}
