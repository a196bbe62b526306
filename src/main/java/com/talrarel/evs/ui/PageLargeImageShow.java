/*
 * Keeps no image list of its own: the adapter reads PageCompanyProductInfo's static media list on
 * every call, so the pager always mirrors what that page holds now. The page registers as that
 * page's move listener in onCreate and clears itself in onDestroy, so reports arrive only while it
 * lives. A report for another product or kind is ignored. Redraws work by returning POSITION_NONE,
 * which makes the pager drop and rebuild every page on each change.
 */
package com.talrarel.evs.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrarel.evs.R;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.model.MediaRecord;
import com.talrarel.evs.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * Shows the images of the edit page's grid full size, one per page, from the tapped one (extra
 * "position"). The edit page tells it when the media of its company or product ("flag",
 * "product_id") were synced again, and the pages are then redrawn.
 */
public class PageLargeImageShow extends Activity implements PageCompanyProductInfo.MediaMoveListener {
    private LargeImageAdapter adapter;
    private int flag;
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_large_image_show);
        flag = getIntent().getIntExtra("flag", 0);
        // Defaults to -1 when the extra is absent, and onMediaChanged then reacts only to reports
        // carrying id -1.
        productId = getIntent().getIntExtra("product_id", -1);
        ViewPager pager = (ViewPager) findViewById(R.id.large_image_pager);
        adapter = new LargeImageAdapter();
        pager.setAdapter(adapter);
        // setCurrentItem comes after setAdapter because the pager needs a count to land on the
        // tapped position.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        PageCompanyProductInfo.setMoveListener(this);
    }

    @Override
    protected void onDestroy() {
        PageCompanyProductInfo.setMoveListener(null);
        super.onDestroy();
    }

    @Override
    public void onMediaChanged(int id, int type) {
        // Both the id and the kind (flag) must match this page's extras. The adapter is changed
        // only on the UI thread, so the redraw is posted there whatever thread reported the
        // change.
        if (id == productId && type == flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private class LargeImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            List<MediaRecord> items = PageCompanyProductInfo.getMediaItems();
            // A null list counts as empty, so the pager shows no pages.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as stale, so notifyDataSetChanged rebuilds all of them
            // through instantiateItem.
            return POSITION_NONE;
        }

        /**
         * A grid item's path is its thumbnail ("a_t.jpg"); the full image ("a.jpg") is shown when
         * it is stored, else the thumbnail.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(PageLargeImageShow.this);
            container.addView(view);
            String path = PageCompanyProductInfo.getMediaItems().get(position).localPath;
            // For "/x/a_t.jpg" the check looks for "/x/a.jpg". Note that every "_t." in the path
            // is replaced, not only the last one.
            if (path != null && new File(path.replace("_t.", ".")).exists()) {
                path = path.replace("_t.", ".");
            }
            // The screen size in pixels is passed to the loader as the target size.
            Point size = new Point((int) AppUtils.getScreenWidth(PageLargeImageShow.this),
                    (int) AppUtils.getScreenHeight(PageLargeImageShow.this));
            Bitmap bitmap = ImageLoader.getInstance().loadImage(path, size,
                    new LargeImageLoadCallback(PageLargeImageShow.this, view));
            // A null bitmap leaves the view blank for now. Only the callback passed above still
            // holds the view after this returns.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
