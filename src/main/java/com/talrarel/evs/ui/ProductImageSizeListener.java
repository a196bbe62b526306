/*
 * Size listener that records each new width and height of a product image view into the grid
 * adapter's shared thumbnail size.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.widget.MyImageView;

class ProductImageSizeListener implements MyImageView.SizeChangeListener {
    final PageCompanyProductInfo.MediaGridAdapter adapter;

    ProductImageSizeListener(PageCompanyProductInfo.MediaGridAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onSizeChanged(int newWidth, int newHeight) {
        this.adapter.thumbSize.set(newWidth, newHeight);
    }
}
