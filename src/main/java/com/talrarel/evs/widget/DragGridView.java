/*
 * Grid view that routes every touch through a DragHelper before normal dispatch, so a long press
 * can turn into a drag whose moves and drop the grid never sees. When it has been given a
 * MyScrollView through setParentScrollView, it measures itself at the full height of all rows
 * rather than one row.
 */
package com.talrarel.evs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid whose items are reordered by dragging: a long press picks an item up, moving shows where
 * it would land, releasing drops it there. The adapter is told through DragListener.
 */
public class DragGridView extends GridView {

    /**
     * Implemented by the adapter of a DragGridView or DragListView.
     */
    public interface DragListener {
        /** The item picked up at from was dropped at to (the same position when it did not move). */
        void onItemMoved(int from, int to);

        /** The position under the dragged item: at pick-up, at each new position, -1 on drop. */
        void onDragPositionChanged(int position);
    }

    /**
     * Read on every touch and passed to the helper, but the helper only checks it on ACTION_DOWN:
     * setting it false stops new drags from starting, while a drag already under way still ends
     * normally.
     */
    public boolean dragEnabled = true;
    /**
     * Only whether it is non-null matters here, because that switches on the full-height
     * measuring.
     */
    private MyScrollView parentScrollView;
    private final DragHelper dragHelper;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = new DragHelper(this);
    }

    public void setParentScrollView(MyScrollView scrollView) {
        parentScrollView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true result from the helper consumes the event, so neither GridView scrolling nor item
        // clicks see the moves or the drop of a drag.
        return dragHelper.onTouch(ev, dragEnabled) || super.dispatchTouchEvent(ev);
    }

    /**
     * Inside the scroll view the grid gets no height limit and would show one row only: it then
     * takes the height of all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (parentScrollView != null && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // AT_MOST with a very large size lets the grid grow to all its rows. The shift keeps
            // the size within the bits a MeasureSpec keeps for size, since the top two bits hold
            // the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
