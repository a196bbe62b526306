/*
 * Shared setup and helpers for the catalog page tests. seed runs before each test: it writes two
 * catalogs, two products and an image to the server through ServerSync, then deletes the products
 * locally and syncs only the company, so the pages have to fetch the rest themselves. The helpers
 * drive list views with synthetic touches, find the pages' order-sync threads by name, and read
 * the server's rows over HTTP through FileDownloader, so assertions never go through the device
 * database.
 */
package com.talrarel.evs.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The server stand-in holding the signed-up user's company "Acme" with the catalogs Shoes
 * (Loafer 12 with a 30x20 image, Sneaker 30) and Hats; nothing of it stored on the device yet.
 */
public abstract class CatalogTestBase extends AppTestBase {
    /**
     * Filled by seed's ServerSync calls and reused by subclasses for their own calls.
     */
    final UpdateErrors errors = new UpdateErrors();
    /**
     * Ids assigned in seed. The subclasses read them to address rows on the server and on the
     * device.
     */
    int company, shoes, hats, loafer, sneaker;

    @Before
    public void seed() throws IOException {
        company = signUp("13900000001", "Acme");
        shoes = ServerSync.addCatalog("Shoes", company, errors).id;
        hats = ServerSync.addCatalog("Hats", company, errors).id;
        ProductObject[] added = ServerSync.addProducts(new ProductObject[] {
                product("Loafer", 12, shoes), product("Sneaker", 30, shoes)}, company, errors);
        loafer = added[0].id;
        sneaker = added[1].id;
        ServerSync.uploadImages(loafer, new String[] {"loafer"}, new String[] {png(30, 20)},
                new int[] {0}, 11, errors);
        // addProducts also stores the products on the device. Deleting them here leaves the
        // products to the pages' own syncs.
        LocalDataManager.deleteProducts(new int[] {loafer, sneaker}, company);
        // reloadConfig runs after the company sync, so the config AppUtils hands out is read once
        // the company row exists.
        SyncDataImpl.getInstance().syncCompany(company, errors);
        AppUtils.reloadConfig();
    }

    /**
     * Unlike the helper in CatalogSyncTest, this one sets no description.
     */
    static ProductObject product(String name, double price, int catalogId) {
        ProductObject p = new ProductObject();
        p.name = name;
        p.price = price;
        p.catalogId = catalogId;
        return p;
    }

    /**
     * Encodes a blank RGB image of the given size as Base64 PNG for uploadImages. png(30, 20)
     * yields the 30-pixel-wide bitmap that the list test waits for.
     */
    static String png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A long press on the item at from, a move onto the item at to, a release there. */
    static void drag(AbsListView list, int from, int to) {
        // from and to are adapter positions, turned into child indices by subtracting the first
        // visible position. Both rows must be on screen, or getChildAt returns null.
        View a = list.getChildAt(from - list.getFirstVisiblePosition());
        View b = list.getChildAt(to - list.getFirstVisiblePosition());
        touch(list, MotionEvent.ACTION_DOWN, a);
        // The main looper is idled 50 ms past the long-press timeout, so the list sees a long
        // press before the move starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(list, MotionEvent.ACTION_MOVE, b);
        touch(list, MotionEvent.ACTION_UP, b);
    }

    private static void touch(AbsListView list, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // Touches the middle of the view. A view spanning 0 to 100 across and 40 to 80 down is
        // touched at (50, 60).
        MotionEvent e = MotionEvent.obtain(now, now, action, (at.getLeft() + at.getRight()) / 2f,
                (at.getTop() + at.getBottom()) / 2f, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The pages' order-sync threads now alive. */
    static Set<Thread> workThreads() {
        Set<Thread> found = new HashSet<>();
        // Any live thread named "work thread" is counted, so callers compare snapshots taken
        // before and after.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("work thread".equals(t.getName()) && t.isAlive()) found.add(t);
        }
        return found;
    }

    /**
     * What the server holds now under /showroom/sync/ (rows without deleted ones, in rank order),
     * read without touching the device's database.
     */
    static List<JSONObject> onServer(String query, String key) throws JSONException {
        String body = FileDownloader.get("http://203.0.113.10:80/showroom/sync/" + query);
        // A null key means the body is a bare array. Otherwise the rows sit in an array under that
        // key.
        JSONArray rows = key == null ? new JSONArray(body) : new JSONObject(body).getJSONArray(key);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // Rows with status 1 are skipped. optInt gives 0 when status is missing, so rows
            // without a status are kept.
            if (rows.getJSONObject(i).optInt("status") != 1) found.add(rows.getJSONObject(i));
        }
        // A row without a rank counts as rank 0 and sorts first.
        found.sort(Comparator.comparingInt(o -> o.optInt("rank")));
        return found;
    }

    List<JSONObject> serverCatalogs() throws JSONException {
        return onServer("catalog/queryCatalogInfo?lastupdatetime=&companyId=" + company, "catalogLst");
    }

    static List<JSONObject> serverProducts(int catalogId) throws JSONException {
        // Reads only the first page of up to 50 products.
        return onServer("products/getproductswithpageanddate?productcatalogid=" + catalogId
                + "&lastupdatetime=&pagesize=50&pagenum=1", null);
    }

    static List<JSONObject> serverImages(int productId) throws JSONException {
        return onServer("products/getproduct2mediaswithoutimage?productid=" + productId + "&lastupdatetime=", null);
    }

    static String names(List<JSONObject> rows) {
        StringBuilder out = new StringBuilder();
        for (JSONObject row : rows) {
            // Media rows have no name, so medianame is used for them. A comma goes only between
            // entries.
            out.append(out.length() == 0 ? "" : ",").append(row.optString("name", row.optString("medianame")));
        }
        return out.toString();
    }
}
