/*
 * ScrollView subclass that adds no behavior of its own. Its type is what
 * DragGridView.setParentScrollView accepts, and a grid given one measures itself at full height.
 */
package com.talrarel.evs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view around the media grid (DragGridView.setParentScrollView). While an item is
 * dragged the grid asks it not to intercept the touch, so it does not scroll away.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
