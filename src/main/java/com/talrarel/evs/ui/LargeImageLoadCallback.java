/*
 * Async image listener for the large image page that sets a delivered bitmap on the image view
 * given at construction, skipping a null bitmap or a null view.
 */
package com.talrarel.evs.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talrarel.evs.imagescan.ImageLoader;

class LargeImageLoadCallback implements ImageLoader.ImageLoadListener {
    final PageLargeImageShow page;
    private final ImageView view;

    LargeImageLoadCallback(PageLargeImageShow page, ImageView view) {
        this.page = page;
        this.view = view;
    }
    @Override
    public void onImageLoaded(Bitmap bitmap, String imageKey) {
        if (bitmap != null && this.view != null) {
            this.view.setImageBitmap(bitmap);
        }
    }
}
