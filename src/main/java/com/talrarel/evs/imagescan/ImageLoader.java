/*
 * Singleton bitmap loader. The asynchronous loadImage answers from an LRU cache sized to an eighth
 * of the heap. On a miss it decodes on EvsApp's executor with the synchronous loadImage, caches
 * the result and posts it to the listener on the main looper. The second overload adapts the
 * loader package's listener interface to the nested one. The cache key is only the path, so a
 * bitmap decoded for one size is returned for any later size.
 */
package com.talrarel.evs.imagescan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.StringUtils;

/**
 * Decodes image files off the UI thread and keeps the bitmaps in a memory cache keyed by path.
 */
public class ImageLoader {

	public interface ImageLoadListener {
		void onImageLoaded(Bitmap bitmap, String path);
	}

	private static ImageLoader instance;

	/**
	 * The limit and sizeOf are both in bytes; for example, a 256 MB heap allows about 32 MB of
	 * bitmaps before the least recently used ones are evicted.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * synchronized so that two threads calling it first at the same moment cannot create two
	 * loaders with two caches.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public LruCache<String, Bitmap> getCache() {
		return cache;
	}

	/**
	 * Returns the cached bitmap, or null and decodes the file on the app's pool, at least size
	 * (0 for the full size), and tells the listener on the UI thread.
	 */
	public Bitmap loadImage(final String path, Point size, final ImageLoadListener listener) {
		if (StringUtils.isBlank(path)) {
			return null;
		}
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		// size is read here on the calling thread and must not be null; the worker captures only
		// the two ints.
		final int width = size.x;
		final int height = size.y;
		EvsApp.getInstance().executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = loadImage(path, width, height);
				// A failed decode is not cached, so the next request for the path tries the file
				// again, but the listener is still told, with null.
				if (loaded != null) {
					cache.put(path, loaded);
				}
				// The listener always runs on the main thread, after the bitmap is already in the
				// cache.
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoaded(loaded, path);
					}
				});
			}
		});
		return null;
	}

	public Bitmap loadImage(String path, Point size,
			final com.talrarel.evs.imagescan.loader.ImageLoadListener listener) {
		return loadImage(path, size, new ImageLoadListener() {
			public void onImageLoaded(Bitmap bitmap, String path) {
				listener.onImageLoaded(bitmap, path);
			}
		});
	}

	/**
	 * Decodes the file at once, halved while it stays at least width by height (0 keeps the full
	 * size); null when it can't be read.
	 */
	public Bitmap loadImage(String path, int width, int height) {
		if (StringUtils.isBlank(path)) {
			return null;
		}
		// The loop below reads the options' outWidth and outHeight; inJustDecodeBounds is cleared
		// afterwards so that the second decode produces pixels.
		BitmapFactory.Options opts = DataUtil.getImageBounds(path);
		opts.inSampleSize = 1;
		// Doubles the sample size while one more halving still meets both bounds. Example: a
		// 4000x3000 file asked at 96x96 goes 1, 2, 4, 8, 16, then stops because 3000/32 = 93 is
		// under 96, so it decodes at about 250x187.
		while (width > 0 && height > 0
				&& opts.outWidth / (opts.inSampleSize * 2) >= width
				&& opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return DataUtil.decodeFile(path, opts);
	}
}
