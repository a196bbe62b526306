/*
 * When an image finishes loading, finds the view in the product list tagged with the image path
 * and sets the bitmap on it. If the bitmap is null or no view carries that tag, nothing changes.
 */
package com.talrarel.evs.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talrarel.evs.imagescan.loader.ImageLoadListener;

class ProductImageLoadCallback implements ImageLoadListener {
    final PageProducts.ProductAdapter adapter;
    
    ProductImageLoadCallback(PageProducts.ProductAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onImageLoaded(Bitmap bm, String imgPath) {
        ImageView image = (ImageView) adapter.page.listView.findViewWithTag(imgPath);
        if (bm != null && image != null) {
            image.setImageBitmap(bm);
        }
    }
}
