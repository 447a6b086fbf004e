/*
 * Draws an error bitmap centred in the view and uncovers it from left to right by covering the
 * hidden part with a white rectangle. animate stores a completion Runnable and, after 500 ms,
 * calls startAnimation. startAnimation resets progress, and animateStep adds one step every 10 ms
 * with a redraw. When progress reaches 1, it posts the Runnable.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telnono.lib.mpl.R;

public class ErrorMarkView extends View {
    /**
     * Uses the Looper of the thread that constructs the view. Animation steps and the completion
     * callback are posted there.
     */
    private Handler handler = new Handler();
    private float progress = 0;
    /**
     * The width fraction added on each 10 ms tick, computed in startAnimation.
     */
    private float step = 0;
    private Bitmap errorBitmap;
    private Paint paint;
    private Runnable onFinished;

    public ErrorMarkView(Context context) {
        super(context);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_pec);
        paint = new Paint();
    }

    public ErrorMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_pec);
        paint = new Paint();
    }

    public ErrorMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_pec);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int leftPos = (canvas.getWidth() - errorBitmap.getWidth()) / 2;
        int topPos = (canvas.getHeight() - errorBitmap.getHeight()) / 2;
        canvas.drawBitmap(errorBitmap, leftPos, topPos, paint);

        paint.setColor(Color.WHITE);
        // The rectangle spans from progress × width to the right edge. For example, progress 0.5
        // on a 200 px canvas hides x 100 to 200.
        canvas.drawRect((int) (progress * canvas.getWidth()), 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    public final void startAnimation() {
        progress = 0;
        // Dividing 5 by the width in dp reveals about 5 dp per tick. For example, a 900 px view at
        // density 3 is 300 dp, giving a step of about 0.0167 and roughly 60 ticks.
        step = 5f / (int) ((float) getWidth() / Resources.getSystem().getDisplayMetrics().density);
        animateStep();
    }

    public final void animate(Runnable runnable) {
        onFinished = runnable;
        handler.postDelayed(new Runnable() {

            public final void run() {
                startAnimation();
            }
        }, 500);
    }

    private void animateStep() {
        // Because the last step can overshoot 1, the test is >=. The animation ends and onFinished
        // is posted a single time.
        if (progress >= 1) {
            if (onFinished != null)
                handler.post(onFinished);
            return;
        }
        handler.postDelayed(new Runnable() {

            public final void run() {
                invalidate();
                progress += step;
                animateStep();
            }
        }, 10);
    }

}
