/*
 * Activity that lists every image path from the external media store, newest first, in a grid
 * whose cells load thumbnails through ImageLoader. Taps toggle paths in an in-memory list capped
 * by the room left under the limit, and each tap redraws the grid so the check boxes follow that
 * list. The confirm button copies the chosen paths into the static AppUtils.names and finishes
 * with RESULT_OK, so the caller reads the pick from there rather than from an Intent. The media
 * query runs in onCreate on the UI thread.
 */
package com.talrarel.evs.imagescan;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrarel.evs.R;
import com.talrarel.evs.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's media store, newest first. A tap checks or unchecks one; with
 * the "num" images the caller already has, at most 8 in all. The confirm button returns RESULT_OK
 * with the chosen paths in AppUtils.names.
 */
public class PagePhotoGroup extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private static final int MAX_IMAGES = 8;

    /**
     * All image paths in grid order; an index here is an adapter position.
     */
    private final List<String> paths = new ArrayList<String>();
    /**
     * Chosen paths in tap order; contains and remove compare strings by equality, so a path
     * appears at most once.
     */
    private final List<String> chosen = new ArrayList<String>();
    private int available;
    private GridView grid;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_photo_group);
        // Room left for this pick: num=5 leaves 3, and a num of 8 or more leaves 0 or less, so no
        // tap can add an image.
        available = MAX_IMAGES - getIntent().getIntExtra("num", 0);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows without a file path are skipped, so every grid cell has a path to load and
                // to tag.
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                }
            }
            cursor.close();
        }

        grid = (GridView) findViewById(R.id.photo_grid);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.btn_confirm_photo).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        if (chosen.contains(path)) {
            chosen.remove(path);
        } else if (chosen.size() < available) {
            chosen.add(path);
        } else {
            Toast.makeText(this, "最多只能选择" + MAX_IMAGES + "张图片", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A copy, so later changes to chosen do not reach AppUtils.names; an empty selection still
        // returns RESULT_OK with an empty list.
        AppUtils.names = new ArrayList<String>(chosen);
        setResult(RESULT_OK);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener {
        /**
         * Minimum decode size for thumbnails; with the loader's halving, a large image comes out
         * at least 96 px on each side and under 192 px on at least one side.
         */
        private final Point thumbSize = new Point(96, 96);

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_grid_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
            String path = paths.get(position);
            // The path tag lets onImageLoaded find the cell later; a recycled view gets its new
            // path here, so a late result for the old path finds no view and is dropped.
            image.setTag(path);
            Bitmap bitmap = ImageLoader.getInstance().loadImage(path, thumbSize, this);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                // Placeholder shown until the async decode reports back through onImageLoaded.
                image.setImageResource(R.drawable.no_product_image);
            }
            ((CheckBox) convertView.findViewById(R.id.photo_check)).setChecked(chosen.contains(path));
            return convertView;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, String path) {
            // findViewWithTag compares the tag with equals, which matches the path string set in
            // getView.
            ImageView image = (ImageView) grid.findViewWithTag(path);
            if (bitmap != null && image != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
