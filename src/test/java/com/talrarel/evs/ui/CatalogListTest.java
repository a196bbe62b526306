/*
 * Robolectric tests of PageCatalog on the data seeded by CatalogTestBase. The page syncs the
 * catalogs itself, shows one row per catalog plus a final row that adds a catalog, and sends
 * drags, the secure box toggle and new names to the server in the background. Assertions read the
 * server through serverCatalogs, so they do not depend on the device database. One test also
 * checks that the page's single work thread ends once the page is destroyed.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.R;
import com.talrarel.evs.database.DatabaseHelper;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

public class CatalogListTest extends CatalogTestBase {

    /**
     * Indexes visible children, not adapter positions. The two match here because the short list
     * never scrolls.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_textViewTitle)).getText().toString();
    }

    /**
     * Three children means Shoes, Hats and the add row. The second wait lets the loading dialog
     * close before a test touches the list.
     */
    private PageCatalog openCatalogs() throws Exception {
        PageCatalog page = open(PageCatalog.class, new android.content.Intent(RuntimeEnvironment.getApplication(), PageCatalog.class));
        ListView list = (ListView) page.listView;
        waitFor(() -> list.getChildCount() == 3 && "Hats".equals(title(list, 1)));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    @Test
    public void catalogsShownWithLogosAddedDraggedAndBoxed() throws Exception {
        PageCatalog page = openCatalogs();
        ListView list = (ListView) page.listView;
        assertEquals("Shoes", title(list, 0));
        // Shoes' logo is Loafer's image, fetched from the image host
        String key = LocalDataManager.getRootProducts(company)[0].logoImageKey;
        assertTrue(new File(LocalDataManager.getImagePath(key)).exists());
        ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.catalog_img);
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 30);

        // Hats dragged above Shoes: the new ranks reach the server
        drag(list, 1, 0);
        // The ranks are sent in the background, so both the server order and the row order are
        // waited for rather than asserted at once.
        waitFor(() -> names(serverCatalogs()).equals("Hats,Shoes"));
        waitFor(() -> "Hats".equals(title(list, 0)));

        // the secure box toggle moves Hats in, and the page shows the box's password
        list.getChildAt(0).findViewById(R.id.tbtn_set_sec).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "访问密码提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Hats now has rank 0, so it is the first server row, and its isInSecBox flag must read 1.
        assertEquals(1, serverCatalogs().get(0).getInt("isInSecBox"));

        // the last row adds a catalog; an empty name is refused
        shadowOf(list).performItemClick(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's text is left empty, so the page answers with a toast and no catalog is
        // added.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("新增目录名称不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(2);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Bags");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A fourth child appears only after Bags has been added.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Hats,Shoes,Bags", names(serverCatalogs()));
        // The test does not fix where the new row lands, so any of the first three positions is
        // accepted.
        assertTrue(title(list, 0).equals("Bags") || title(list, 1).equals("Bags") || title(list, 2).equals("Bags"));
    }

    @Test
    public void catalogRenamedFromItsProductList() throws Exception {
        PageCatalog catalogs = openCatalogs();
        shadowOf((ListView) catalogs.listView).performItemClick(1);
        PageProducts products = next(PageProducts.class);
        products.findViewById(R.id.catalog_name_tv).performClick();
        PageCatalogEdit edit = next(PageCatalogEdit.class);
        assertEquals("Hats", edit.nameEdit.getText().toString());
        // Surrounding spaces are entered on purpose: the server must receive "Caps" trimmed.
        edit.nameEdit.setText(" Caps ");
        edit.findViewById(R.id.btn_save_catalog).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Shoes,Caps", names(serverCatalogs()));
        // Back on the product list, the header has to pick up the new name.
        waitFor(() -> "Caps".equals(((TextView) products.findViewById(R.id.catalog_name_tv)).getText().toString()));
    }

    @Test
    public void aDragRightBeforeClosingIsSavedAndClosingEndsTheWorkThread() throws Exception {
        // The snapshot taken before the page opens means only threads started by this page are
        // counted, and exactly one must appear.
        Set<Thread> before = workThreads();
        ActivityController<PageCatalog> controller = Robolectric.buildActivity(PageCatalog.class,
                new Intent(RuntimeEnvironment.getApplication(), PageCatalog.class)).setup();
        ListView list = (ListView) controller.get().listView;
        waitFor(() -> list.getChildCount() == 3 && "Hats".equals(title(list, 1)));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Set<Thread> started = workThreads();
        started.removeAll(before);
        assertEquals(1, started.size());

        drag(list, 1, 0);
        // The page is torn down right after the drag. The new order must still reach the server,
        // and the work thread must end within five seconds.
        controller.pause().stop().destroy();
        waitFor(() -> names(serverCatalogs()).equals("Hats,Shoes"));
        Thread thread = started.iterator().next();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void previewWithoutTheCompanyOnTheDeviceOpensNothing() throws Exception {
        // Clearing every table and reloading the config leaves no company, so the preview button
        // must start no activity.
        DatabaseHelper.clearAllTables(); // no company on the device
        AppUtils.reloadConfig();
        PageCatalog page = open(PageCatalog.class, new Intent(RuntimeEnvironment.getApplication(), PageCatalog.class));
        page.findViewById(R.id.btn_preview).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
