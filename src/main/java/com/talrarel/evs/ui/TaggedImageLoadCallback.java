/*
 * Async image listener for the product media grid that looks up the view carrying the image's tag
 * in the page list and sets the bitmap on it. When no view carries the tag, or the bitmap is null,
 * nothing is set.
 */
package com.talrarel.evs.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talrarel.evs.imagescan.ImageLoader;

class TaggedImageLoadCallback implements ImageLoader.ImageLoadListener {
    final PageCompanyProductInfo.MediaGridAdapter adapter;

    TaggedImageLoadCallback(PageCompanyProductInfo.MediaGridAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        ImageView iv = (ImageView) this.adapter.page.listView.findViewWithTag(tag);
        if (bitmap != null && iv != null) {
            iv.setImageBitmap(bitmap);
        }
    }
}
