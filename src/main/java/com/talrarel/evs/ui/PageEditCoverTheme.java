/*
 * Lets the user pick a cover image from another app, shows it in a half-screen preview, and moves
 * the cover to and from the server through background tasks. downloadCover and saveCover each
 * queue a task on the app's shared executor, built with this activity. The finish button is
 * handled by CoverThemeSaveClickListener, and coverHandler receives MSG_COVER_LOADED. imagePath
 * holds the file path of the last picked image and is set only when its stream opens and closes
 * without an IOException.
 */
package com.talrarel.evs.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class PageEditCoverTheme extends BaseShareActivity {
	private TextView chooseImageText;
	/**
	 * defaultCoverRes, coverImage and imagePath are package-private, so other classes in this
	 * package can read them.
	 */
	int defaultCoverRes;
	ImageView coverImage;// 封面图.
	private Button finishButton;
	String imagePath;
	private static final int MSG_COVER_LOADED = 3001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_edit_cover_theme);
		super.onCreate(savedInstanceState);
		chooseImageText = (TextView) findViewById(R.id.choose_img);
		coverImage = (ImageView) findViewById(R.id.img_cover);
		finishButton = (Button) findViewById(R.id.btn_finish_edit);
		// The preview spans the full width and half the screen height; for example, a 1920 px tall
		// screen gives a 960 px tall image, with 20 px side margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) AppUtils.getScreenHeight(this) / 2);
		params.setMargins(20, 10, 20, 20);
		coverImage.setLayoutParams(params);
		chooseImageText.setOnClickListener(new ChooseImageClickListener(this));
		finishButton.setOnClickListener(new CoverThemeSaveClickListener(this));
		defaultCoverRes = R.drawable.default_cover_img;
		// coverHandler is a field initializer, so it already exists when onCreate sends this message.
		coverHandler.sendEmptyMessage(MSG_COVER_LOADED);
		downloadCover();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted and only the result code is checked; the chosen image's Uri
		// comes from the returned intent's data.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Logger.logDebug("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			// openInputStream throws before decoding, so on FileNotFoundException (or a failed
			// close) both the shown cover and imagePath stay unchanged.
			try {
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				imagePath = DataUtil.getFilePathFromUri(this, uri);
				coverImage.setImageBitmap(bitmap);
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Point coverSize = new Point(0, 0);
	Handler coverHandler = new CoverThemeImageHandler(this);

	/**
	 * The download runs on the app's shared executor, off the main thread.
	 */
	final void downloadCover() {
		EvsApp.getInstance().executor.execute(new CoverThemeDownloadTask(this));
	}

	/**
	 * The upload is queued the same way, so it does not block the UI thread.
	 */
	final void saveCover() {
		EvsApp.getInstance().executor.execute(new CoverThemeUploadTask(this));
	}
}
