/*
 * Drives the catalog screens under Robolectric against the test server from CatalogTestBase: it
 * opens the catalog list, taps Shoes, then works on that catalog's product grid. The first test
 * checks the names, the price text, the loaded image, the preview link and the share flag. It then
 * reorders the grid by drag and moves Loafer to Hats through the product page and the catalog
 * chooser, checking the server, the local store and the grid. The second test checks that a drag
 * made just before the page is destroyed still reaches the server and that the page's one work
 * thread ends. The third checks that a chosen catalog stays chosen after its row scrolls away.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.ServerSync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

public class ProductListTest extends CatalogTestBase {

    /**
     * Reads the text of the TextView with the given id inside the grid child at the given cell;
     * the cell must be laid out, since getChildAt gives null for a missing child and the cast call
     * then throws.
     */
    static String text(GridView grid, int cell, int id) {
        return ((TextView) grid.getChildAt(cell).findViewById(id)).getText().toString();
    }

    /** The catalog list, then a tap on Shoes: its product grid once synced. */
    static PageProducts openShoes() throws Exception {
        PageCatalog catalogs = open(PageCatalog.class, new Intent(RuntimeEnvironment.getApplication(), PageCatalog.class));
        // Waits for all three catalogs so that row 0, tapped next, is Shoes.
        waitFor(() -> catalogs.listView.getCount() == 3);
        shadowOf((ListView) catalogs.listView).performItemClick(0);
        PageProducts page = next(PageProducts.class);
        GridView grid = (GridView) page.listView;
        // Waiting on the second cell's name as well as the count makes sure the cells are bound to
        // the synced products, with Sneaker second, before callers read them.
        waitFor(() -> grid.getChildCount() == 3 && "Sneaker".equals(text(grid, 1, R.id.product_name)));
        return page;
    }

    @Test
    public void productsShownWithImagesThenDraggedAndOneMovedToHats() throws Exception {
        PageProducts page = openShoes();
        GridView grid = (GridView) page.listView;
        assertEquals("Loafer", text(grid, 0, R.id.product_name));
        // A price of 12 shows as the yen sign, a space and 12, with no trailing .0.
        assertEquals("￥ 12", text(grid, 0, R.id.product_price));
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.product_image);
        // The image comes later than the text; the test goes on only once the view holds a bitmap
        // drawable 30 pixels wide.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);
        page.findViewById(R.id.btn_preview).performClick();
        // Preview starts an activity whose url extra carries the company id and the Shoes catalog
        // id as query parameters.
        assertEquals("http://www.catalog.example/mobile/products?companyid=" + company + "&catalogid=" + shoes,
                shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        page.findViewById(R.id.btn_share).performClick();
        assertTrue(page.shareVisible);

        // Dragging cell 1 onto cell 0 puts Sneaker before Loafer; both the server's order and the
        // page's static current list must follow.
        drag(grid, 1, 0);
        waitFor(() -> names(serverProducts(shoes)).equals("Sneaker,Loafer"));
        waitFor(() -> "Sneaker".equals(PageProducts.getCurrentProducts()[0].product.name));

        // Loafer opened, moved to Hats through the catalog chooser
        shadowOf(grid).performItemClick(1);
        PageCompanyProductInfo info = next(PageCompanyProductInfo.class);
        assertEquals("Loafer", info.productNameEdit.getText().toString());
        info.findViewById(R.id.btn_move_product).performClick();
        PageChooseCatalog choose = next(PageChooseCatalog.class);
        ListView list = (ListView) choose.listView;
        // Robolectric does not lay out list children on its own; populateItems creates them so
        // that getChildAt(0) below returns a row.
        shadowOf(list).populateItems();
        // The chooser offers only one catalog, Hats, out of the three.
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.catalog_name_tv).performClick();
        choose.findViewById(R.id.btn_confirm_choose).performClick();
        // The server and local checks run only after the chooser has finished.
        waitFor(choose::isFinishing);
        assertEquals("Loafer", names(serverProducts(hats)));
        // The move also changes the local copy of Loafer, not only the server's.
        assertEquals(hats, LocalDataManager.getProduct(loafer, company).catalogId);
        // With Loafer gone from Shoes, the grid drops from three cells to two.
        waitFor(() -> grid.getChildCount() == 2);
    }

    @Test
    public void aDragRightBeforeClosingIsSavedAndClosingEndsTheWorkThread() throws Exception {
        PageCatalog catalogs = open(PageCatalog.class, new Intent(RuntimeEnvironment.getApplication(), PageCatalog.class));
        waitFor(() -> catalogs.listView.getCount() == 3);
        shadowOf((ListView) catalogs.listView).performItemClick(0);
        // Threads are listed after the tap but before the products page is built, so the
        // difference below holds only the threads that page starts.
        Set<Thread> before = workThreads();
        // The page is built by hand from the intent the catalog page started, so the test holds
        // its controller and can end its lifecycle.
        ActivityController<PageProducts> controller = Robolectric.buildActivity(PageProducts.class,
                shadowOf(catalogs).getNextStartedActivity()).setup();
        GridView grid = (GridView) controller.get().listView;
        waitFor(() -> grid.getChildCount() == 3 && "Sneaker".equals(text(grid, 1, R.id.product_name)));
        Set<Thread> started = workThreads();
        started.removeAll(before);
        // The products page starts exactly one new work thread.
        assertEquals(1, started.size());

        drag(grid, 1, 0);
        // The page is paused, stopped and destroyed right after the drag; the wait below shows
        // that the new order still reaches the server.
        controller.pause().stop().destroy();
        waitFor(() -> names(serverProducts(shoes)).equals("Sneaker,Loafer"));
        Thread thread = started.iterator().next();
        // Waits at most five seconds for the work thread, which must have ended once the page was
        // destroyed.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void theCatalogCheckedStaysChosenWhenItsRowIsScrolledAway() throws Exception {
        // Twenty extra catalogs make the chooser list long enough that the chosen row can scroll
        // out of view.
        for (int i = 0; i < 20; i++) ServerSync.addCatalog("Box" + i, company, errors);
        PageCatalog catalogs = open(PageCatalog.class, new Intent(RuntimeEnvironment.getApplication(), PageCatalog.class));
        // Waiting for 23 rows (the first 3 plus the 20 added) makes sure the new catalogs are
        // listed before the chooser opens.
        waitFor(() -> catalogs.listView.getCount() == 23);
        PageChooseCatalog choose = open(PageChooseCatalog.class, new Intent(RuntimeEnvironment.getApplication(),
                PageChooseCatalog.class).putExtra("current_catalog_id", shoes).putExtra("current_product_id", loafer));
        ListView list = (ListView) choose.listView;
        assertEquals("Hats", ((TextView) list.getChildAt(0).findViewById(R.id.catalog_name_tv)).getText().toString());
        list.getChildAt(0).findViewById(R.id.catalog_name_tv).performClick();
        // Scrolls by one full list height so the Hats row leaves the top; the next assert proves
        // that it did.
        list.scrollListBy(list.getHeight());
        idle();
        assertTrue(list.getFirstVisiblePosition() > 0);

        // Confirming while the Hats row is off screen must still move Loafer to Hats, as the
        // success toast and the server list show.
        choose.findViewById(R.id.btn_confirm_choose).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Loafer", names(serverProducts(hats)));
    }
}
