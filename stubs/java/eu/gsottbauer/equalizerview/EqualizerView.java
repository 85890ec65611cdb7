// A small stand-in for eu.gsottbauer.equalizerview.EqualizerView, which no registry serves.
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A few bars that jump to new random heights every 150 ms between start() and stop().
 */
public class EqualizerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] heights = {0.4F, 0.8F, 0.6F};
    private boolean animating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) {
                heights[i] = 0.2F + 0.8F * random.nextFloat();
            }
            invalidate();
            if (animating) {
                postDelayed(this, 150);
            }
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    public void start() {
        if (!animating) {
            animating = true;
            post(tick);
        }
    }

    public void stop() {
        animating = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float slot = (getWidth() - left - getPaddingRight()) / heights.length;
        float maxHeight = bottom - getPaddingTop();
        for (int i = 0; i < heights.length; i++) {
            float x = left + slot * i;
            canvas.drawRect(x + slot * 0.15F, bottom - maxHeight * heights[i], x + slot * 0.85F, bottom, paint);
        }
    }
}
