/*
 * Tests the product editor on the shoes catalog. The first test adds a product with two gallery
 * pictures and opens one large. It then changes the price, reorders and deletes images, and
 * finally deletes the product, confirming each step on the server. The other tests cover saving by
 * a shake, deleting the image shown after a drag, keeping pending picks across recreation, and
 * closing when the entry has no product. The media grid always shows one cell more than the
 * product has images, so two images give a count of 3.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.talrarel.evs.R;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.imagescan.PagePhotoGroup;
import com.talrarel.evs.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class ProductEditTest extends CatalogTestBase {

    /** The device's media store, holding two pictures. */
    public static class Gallery extends ContentProvider {
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each row has one value, so a projection with more than one column makes addRow
            // throw.
            for (String path : paths) cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Returns the server's product named Boot, or null once it is gone, which is how the delete at
     * the end is confirmed.
     */
    private JSONObject boot() throws Exception {
        for (JSONObject p : serverProducts(shoes)) {
            if (p.getString("name").equals("Boot")) return p;
        }
        return null;
    }

    private static void save(PageCompanyProductInfo page) {
        page.findViewById(R.id.btn_finish_edit).performClick();
    }

    @Test
    public void productAddedWithGalleryImagesThenEditedImagesReorderedAndDeletedThenDeleted() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Gallery.paths = new String[] {new File(dir, "a.png").getPath(), new File(dir, "b.png").getPath()};
        // The two pictures are 40x40 and 50x50 PNGs written from their base64 form.
        Files.write(new File(Gallery.paths[0]).toPath(), Base64.getDecoder().decode(png(40, 40)));
        Files.write(new File(Gallery.paths[1]).toPath(), Base64.getDecoder().decode(png(50, 50)));
        Robolectric.setupContentProvider(Gallery.class, "media");

        PageProducts products = ProductListTest.openShoes();
        // Position 2 comes after the catalog's two products, and tapping it must open an empty
        // editor.
        shadowOf((GridView) products.listView).performItemClick(2);
        PageCompanyProductInfo page = next(PageCompanyProductInfo.class);
        page.productNameEdit.setText("Boot");
        page.productPriceEdit.setText("45");
        GridView media = (GridView) page.listView;
        shadowOf(media).populateItems();
        media.getChildAt(0).findViewById(R.id.img_product_media).performClick();
        // Cell 0 opens a picker dialog, and the second child of its first content view is the
        // gallery entry.
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        PagePhotoGroup gallery = open(PagePhotoGroup.class, pick);
        GridView photos = (GridView) gallery.findViewById(R.id.photo_grid);
        shadowOf(photos).performItemClick(0);
        shadowOf(photos).performItemClick(1);
        gallery.findViewById(R.id.btn_confirm_photo).performClick();
        // The gallery's result code and intent are passed back to the editor as the pick's answer.
        shadowOf(page).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> media.getCount() == 3);

        save(page);
        // Saving creates the product on the server, and the test waits until both images have been
        // uploaded for it.
        waitFor(() -> boot() != null && serverImages(boot().getInt("id")).size() == 2);
        int id = boot().getInt("id");
        assertEquals(45, boot().getInt("price"));

        // an image tapped is shown large, among the others
        settle();
        shadowOf(media).populateItems();
        media.getChildAt(1).findViewById(R.id.img_product_media).performClick();
        ViewPager pager = (ViewPager) next(PageLargeImageShow.class).findViewById(R.id.large_image_pager);
        // Tapping cell 1 must open the pager on item 1, with both images loaded.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(1)).getDrawable() != null);

        settle();
        page.productPriceEdit.setText("50");
        save(page);
        waitFor(() -> boot().getInt("price") == 50);

        List<JSONObject> images = serverImages(id);
        settle();
        shadowOf(media).populateItems();
        // Dragging cell 1 to 0 and saving must make the server's first image the one that was
        // second before.
        drag(media, 1, 0);
        save(page);
        waitFor(() -> serverImages(id).get(0).getInt("id") == images.get(1).getInt("id"));

        settle();
        shadowOf(media).populateItems();
        // Delete is pressed twice on cell 0, yet only one image goes, and the one left is the
        // original first image.
        media.getChildAt(0).findViewById(R.id.img_delete_media).performClick();
        media.getChildAt(0).findViewById(R.id.img_delete_media).performClick();
        waitFor(() -> serverImages(id).size() == 1);
        assertEquals(images.get(0).getInt("id"), serverImages(id).get(0).getInt("id"));

        page.findViewById(R.id.btn_delete_product).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed the page must finish, and the product must be gone from
        // the server.
        idle();
        waitFor(page::isFinishing);
        assertEquals(null, boot());
    }

    @Test
    public void shakeSavesTheProductAndOpensTheThemes() throws Exception {
        PageProducts products = ProductListTest.openShoes();
        shadowOf((GridView) products.listView).performItemClick(0);
        // Only create runs at first, so the accelerometer exists before resume registers the shake
        // listener.
        ActivityController<PageCompanyProductInfo> controller = Robolectric.buildActivity(
                PageCompanyProductInfo.class, shadowOf(products).getNextStartedActivity()).create();
        PageCompanyProductInfo page = controller.get();
        SensorManager sensors = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().postCreate(null).resume().visible();
        settle();
        page.productNameEdit.setText("Oxford");
        // The main clock moves on one second before the shake is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {25f, 3f, 9.8f}).build());
        waitFor(() -> names(serverProducts(shoes)).equals("Oxford,Sneaker"));
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(PageApplyTheme.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        controller.pause();
        // Pausing must remove the page's sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void theImageDeletedAfterADragIsTheOneTapped() throws Exception {
        // A second image is uploaded to loafer, so its grid holds two images plus the extra cell.
        ServerSync.uploadImages(loafer, new String[] {"loafer2"}, new String[] {png(20, 20)}, new int[] {1}, 11, errors);
        List<JSONObject> images = serverImages(loafer);
        PageProducts products = ProductListTest.openShoes();
        shadowOf((GridView) products.listView).performItemClick(0);
        PageCompanyProductInfo page = next(PageCompanyProductInfo.class);
        GridView media = (GridView) page.listView;
        waitFor(() -> media.getCount() == 3);
        settle();
        shadowOf(media).populateItems();
        // After the drag, cell 0 holds the image that was second. Deleting it must leave the first
        // image that was uploaded.
        drag(media, 1, 0);
        shadowOf(media).populateItems();
        media.getChildAt(0).findViewById(R.id.img_delete_media).performClick();
        media.getChildAt(0).findViewById(R.id.img_delete_media).performClick();
        waitFor(() -> serverImages(loafer).size() == 1);
        assertEquals(images.get(0).getInt("id"), serverImages(loafer).get(0).getInt("id"));
    }

    @Test
    public void picksStillPendingWhenThePageIsRecreatedStayInTheGrid() throws Exception {
        ActivityController<PageCompanyProductInfo> controller = Robolectric.buildActivity(PageCompanyProductInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), PageCompanyProductInfo.class)
                        .putExtra("detail_company_or_product", 1).putExtra("current_catalog_id", shoes)).setup();
        PageCompanyProductInfo page = controller.get();
        page.openGallery();
        Intent pick = shadowOf(page).getNextStartedActivity();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // AppUtils.names is set to two paths and then an empty result intent is answered, so the
        // picks reach the grid through AppUtils.names.
        AppUtils.names = new ArrayList<>(Arrays.asList(new File(dir, "a.png").getPath(), new File(dir, "b.png").getPath()));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent()); // as the gallery answers
        idle();
        assertEquals(3, ((GridView) page.listView).getCount());

        // After recreation the grid must still hold both pending picks plus the extra cell.
        controller.recreate();
        idle();
        assertEquals(3, ((GridView) controller.get().listView).getCount());
    }

    @Test
    public void theEditorOpenedForAnEntryWithoutItsProductCloses() throws Exception {
        ProductListTest.openShoes();
        // The first entry's product is cleared before the editor opens on index 0, so the editor
        // must finish at once.
        PageProducts.getCurrentProducts()[0].product = null; // as when the product was deleted meanwhile
        PageCompanyProductInfo page = open(PageCompanyProductInfo.class, new Intent(RuntimeEnvironment.getApplication(),
                PageCompanyProductInfo.class).putExtra("detail_company_or_product", 1)
                .putExtra("product_index", 0).putExtra("current_catalog_id", shoes));
        assertTrue(page.isFinishing());
    }
}
