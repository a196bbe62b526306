/*
 * Click listener that starts the system pick action on external images.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the device's image picker; the chosen image comes back in the page's onActivityResult.
 */
class ChooseImageClickListener implements View.OnClickListener {
    final PageEditCoverTheme page;

    ChooseImageClickListener(PageEditCoverTheme page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The page's onActivityResult must match request code 1 to tell this result apart from
        // others.
        this.page.startActivityForResult(intent, 1);
    }
}
