/*
 * List view with the same long-press drag as DragGridView, driven by a DragHelper on every
 * dispatched touch; here dragging cannot be switched off.
 */
package com.talrarel.evs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging, as DragGridView does; the adapter implements
 * DragGridView.DragListener.
 */
public class DragListView extends ListView {
    private final DragHelper dragHelper;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = new DragHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events the helper consumes never reach ListView's own scrolling or row clicks.
        return dragHelper.onTouch(ev, true) || super.dispatchTouchEvent(ev);
    }
}
