/*
 * Reports a finished load together with its path, so one listener can serve many image requests.
 */
package com.talrarel.evs.imagescan.loader;

import android.graphics.Bitmap;

/**
 * Told on the UI thread when an image asked of ImageLoader is decoded; the bitmap is null when
 * the file can't be read.
 */
public interface ImageLoadListener {
	void onImageLoaded(Bitmap bitmap, String path);
}
