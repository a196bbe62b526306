/*
 * Drives the drag for one AbsListView as a small state machine, fed from the view's
 * dispatchTouchEvent and from itself posted as a delayed Runnable. ACTION_DOWN records the touch
 * point and item and posts the long-press timer. Moving past the touch slop, or lifting, cancels
 * the timer. When the timer fires, run() finds the adapter's listener and sets dragging; from then
 * on onTouch consumes moves, reports the item under the finger, and reports the move on the next
 * up or cancel. All state between events lives in the fields.
 */
package com.talrarel.evs.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;

/**
 * The drag shared by DragGridView and DragListView. A long press on an item picks it up and tells
 * the adapter's DragListener its position; each other item the finger reaches is told in turn; on
 * release the move (picked-up position, last position reached) is told, then -1.
 */
class DragHelper implements Runnable {
    private final AbsListView view;
    private final int touchSlop;
    /**
     * Set only when a drag starts and read only while dragging is true, so it is never used before
     * run() has assigned it.
     */
    private DragGridView.DragListener listener;
    private boolean dragging = false;
    /**
     * Item under the finger at ACTION_DOWN and the drag's origin. It is INVALID_POSITION when the
     * press missed every item.
     */
    private int startPosition = AdapterView.INVALID_POSITION;
    /**
     * Last valid item the finger was over. Moves over gaps between items leave it unchanged, so a
     * drop on a gap lands at the last item crossed.
     */
    private int currentPosition = AdapterView.INVALID_POSITION;
    private float downX;
    private float downY;

    DragHelper(AbsListView view) {
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /**
     * Returns true when the event belongs to a drag, which the list and its items then do not see.
     */
    boolean onTouch(MotionEvent ev, boolean enabled) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            startPosition = view.pointToPosition((int) downX, (int) downY);
            // A fresh press drops any timer still pending from an earlier press.
            view.removeCallbacks(this);
            if (enabled && startPosition != AdapterView.INVALID_POSITION) {
                // No timer is posted when dragging is off or the press is outside every item, so
                // run() only ever starts with a valid startPosition.
                view.postDelayed(this, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                int position = view.pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != AdapterView.INVALID_POSITION && position != currentPosition) {
                    currentPosition = position;
                    listener.onDragPositionChanged(position);
                }
                // Consumed even when the position did not change, so the list cannot scroll under
                // the drag.
                return true;
            }
            // Checks each axis against the down point. A finger that travels farther than the slop
            // before the timeout is scrolling, so the long press is called off.
            if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                view.removeCallbacks(this);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            view.removeCallbacks(this);
            if (dragging) {
                dragging = false;
                // For example, picked up at 2 and last over 5 gives onItemMoved(2, 5); released
                // over the start, or never moved off it, gives onItemMoved(2, 2).
                listener.onItemMoved(startPosition, currentPosition);
                listener.onDragPositionChanged(-1);
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * The long press: picks the item up when the adapter is a DragListener.
     */
    @Override
    public void run() {
        Object adapter = view.getAdapter();
        // Adapters wrapped by the list, for example for header or footer views, are unwrapped so
        // the app's own adapter is the one checked.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof DragGridView.DragListener)) {
            // Without a listener nothing changes: dragging stays false and later events pass on
            // untouched.
            return;
        }
        listener = (DragGridView.DragListener) adapter;

        // The list and the pressed item forget the touch, so the drop clicks nothing; the
        // ancestors (a MyScrollView) leave the following moves to the drag.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        // The cancel goes back through the owning view's dispatchTouchEvent and so through
        // onTouch. Because dragging is still false there, the cancel only reaches the list and
        // items. Setting dragging before this call would make onTouch report a drop at once and
        // swallow the cancel.
        view.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (view.getParent() != null) {
            // Asks the whole parent chain not to intercept for the rest of this gesture, so a
            // scrolling ancestor keeps its hands off the drag moves.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }

        dragging = true;
        // Starting from the origin means staying on it reports nothing new until the finger
        // reaches another item.
        currentPosition = startPosition;
        listener.onDragPositionChanged(startPosition);
    }
}
