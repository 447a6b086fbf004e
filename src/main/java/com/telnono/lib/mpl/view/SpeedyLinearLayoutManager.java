/*
 * A LinearLayoutManager, horizontal when built from code, whose smooth scrolls run through a
 * scroller fixed at 500 ms per inch of screen. Each smoothScrollToPosition call therefore moves at
 * that pace on any screen density.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context) {
        // This constructor fixes horizontal, non-reversed layout. The four-argument constructor
        // takes orientation from XML attributes instead.
        super(context, HORIZONTAL, false);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private static final float MILLISECONDS_PER_INCH = 500f;

    private class CustomLinearSmoothScroller extends LinearSmoothScroller {

        CustomLinearSmoothScroller(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates unchanged to the base class.
            return super.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel. For example, densityDpi 480 gives about 1.04 ms per pixel,
            // so 480 px takes about 500 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // A fresh scroller is created for each call, aimed at the requested position.
        CustomLinearSmoothScroller linearSmoothScroller = new CustomLinearSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
