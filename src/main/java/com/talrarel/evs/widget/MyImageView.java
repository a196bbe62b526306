/*
 * ImageView that forwards each size change made during layout to a single SizeChangeListener,
 * passing only the new width and height.
 */
package com.talrarel.evs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells a listener its size whenever the size changes.
 */
public class MyImageView extends ImageView {

    public interface SizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    private SizeChangeListener sizeChangeListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnMeasureListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs after the view's own handling, once the new size is in place.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h);
        }
    }
}
