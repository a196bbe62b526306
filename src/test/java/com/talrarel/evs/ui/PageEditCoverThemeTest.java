/*
 * Checks the company cover editor both ways. A 40x20 PNG is written to the cache and returned as
 * the gallery pick, and finishing the edit must upload it and show it with a success toast. It
 * must also keep a local copy under the config's coverImageKey. Deleting that copy and clearing
 * the image cache then makes a second page fetch the cover from the server and write the file
 * again. Images are told apart by bitmap width alone.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class PageEditCoverThemeTest extends AppTestBase {

    /**
     * The default cover is a resource drawable, so a BitmapDrawable of the expected width marks
     * the picked image. For example, width 40 matches the 40x20 file.
     */
    static boolean shows(ImageView view, int width) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
    }

    /**
     * Each call builds a new activity with an intent that carries no extras, so the page must find
     * the cover from config alone.
     */
    static PageEditCoverTheme open(Application app) {
        return Robolectric.buildActivity(PageEditCoverTheme.class,
                new Intent(app, PageEditCoverTheme.class)).setup().get();
    }

    @Test
    public void chosenCoverIsUploadedAndTheHeldCoverDownloadedAndShown() throws Exception {
        int company = signUp("13900000002", "Acme");
        // home has synced the company before its cover button is tapped
        SyncDataImpl.getInstance().syncCompany(company, new UpdateErrors());
        AppUtils.reloadConfig();
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(app.getCacheDir(), "picked.png");
        // The bitmap is 40 wide and 20 high so that width 40 identifies it after it has been
        // decoded again.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PageEditCoverTheme page = open(app);
        final ImageView cover = (ImageView) page.findViewById(R.id.img_cover);
        // Before any pick the view shows the default cover resource.
        assertEquals(R.drawable.default_cover_img, shadowOf(cover.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.choose_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery's answer is faked with a file Uri, which the page must turn into the plain
        // path held in imagePath.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), page.imagePath);

        page.findViewById(R.id.btn_finish_edit).performClick();
        // The upload finishes later, so this waits for both the shown bitmap and the success
        // toast.
        waitFor(() -> shows(cover, 40) && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        File held = new File(LocalDataManager.getImagePath(AppUtils.getConfig().coverImageKey));
        assertTrue(held.exists());

        // a device without the file fetches the cover the server holds
        held.delete();
        // Evicting the cache as well as deleting the file means the second page can only get the
        // image by downloading it.
        ImageLoader.getInstance().getCache().evictAll();
        final ImageView cover2 = (ImageView) open(app).findViewById(R.id.img_cover);
        waitFor(() -> shows(cover2, 40) && held.exists());
    }
}
