/*
 * Async image listener for the cover: when a bitmap arrives and the page still has a cover view,
 * it shows the bitmap there; a null bitmap is ignored.
 */
package com.talrarel.evs.ui;

import android.graphics.Bitmap;

import com.talrarel.evs.imagescan.ImageLoader;

class CoverThemeImageCallback implements ImageLoader.ImageLoadListener {
    final CoverThemeImageHandler handler;

    CoverThemeImageCallback(CoverThemeImageHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onImageLoaded(Bitmap bitmap, String imageKey) {
        if (bitmap != null && this.handler.page.coverImage != null) {
            this.handler.page.coverImage.setImageBitmap(bitmap);
        }
    }
}
