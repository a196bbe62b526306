package com.talrarel.evs.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.friend.DateHelper;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.server.StubServer;
import com.talrarel.evs.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/**
 * The server stand-in holding the signed-up user's company "Acme" with the catalogs Shoes
 * (Loafer 12 with a 30x20 image, Sneaker 30) and Hats; nothing of it stored on the device yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CatalogTestBase {
    StubServer server;
    final UpdateErrors errors = new UpdateErrors();
    int company, shoes, hats, loafer, sneaker;

    @Before
    public void seed() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start();
        FileDownloader.setServerAddress(server.address());
        DateHelper.convert("13900000001", false);
        DateHelper.isValid("13900000001", server.lastSms("13900000001"));
        DateHelper.getValue("13900000001", "Acme", "secret1");
        company = UserPrefs.loadUser().groupId;
        shoes = ServerSync.addCatalog("Shoes", company, errors).id;
        hats = ServerSync.addCatalog("Hats", company, errors).id;
        ProductObject[] added = ServerSync.addProducts(new ProductObject[] {
                product("Loafer", 12, shoes), product("Sneaker", 30, shoes)}, company, errors);
        loafer = added[0].id;
        sneaker = added[1].id;
        ServerSync.uploadImages(loafer, new String[] {"loafer"}, new String[] {png(30, 20)},
                new int[] {0}, 11, errors);
        LocalDataManager.deleteProducts(new int[] {loafer, sneaker}, company);
        SyncDataImpl.getInstance().syncCompany(company, errors);
        AppUtils.reloadConfig();
        PageCatalog.catalogs = null;
    }

    /** The app keeps its database open in a static field: the next test gets its own. */
    @After
    public void stop() throws Exception {
        settle();
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
        pages.clear();
        FileDownloader.setServerAddress(null);
        server.stop();
        Field db = LocalDataManager.class.getDeclaredField("db");
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(null)).close();
    }

    static ProductObject product(String name, double price, int catalogId) {
        ProductObject p = new ProductObject();
        p.name = name;
        p.price = price;
        p.catalogId = catalogId;
        return p;
    }

    static String png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Runs the UI thread (its clock 100 ms a step) until done; background work runs meanwhile. */
    static void waitFor(Check done) throws Exception {
        for (int i = 0; i < 1000 && !done.ok(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.ok());
    }

    /** Until no background work runs and the UI thread has nothing due for a while. */
    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) EvsApp.getInstance().executor;
        for (int quiet = 0, i = 0; quiet < 5 && i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> page, Intent intent) {
        return opened(Robolectric.buildActivity(page, intent).setup()).get();
    }

    /** Pages are closed after the test: they listen to the database through static registries. */
    static <T extends ActivityController<?>> T opened(T page) {
        pages.add(page);
        return page;
    }

    private static final List<ActivityController<?>> pages = new ArrayList<>();

    /** The page the activity started last, built from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(page.getName()));
        return open(page, intent);
    }

    /** A long press on the item at from, a move onto the item at to, a release there. */
    static void drag(AbsListView list, int from, int to) {
        View a = list.getChildAt(from - list.getFirstVisiblePosition());
        View b = list.getChildAt(to - list.getFirstVisiblePosition());
        touch(list, MotionEvent.ACTION_DOWN, a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(list, MotionEvent.ACTION_MOVE, b);
        touch(list, MotionEvent.ACTION_UP, b);
    }

    private static void touch(AbsListView list, int action, View at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, (at.getLeft() + at.getRight()) / 2f,
                (at.getTop() + at.getBottom()) / 2f, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * What the server holds now under /showroom/sync/ (rows without deleted ones, in rank order),
     * read without touching the device's database.
     */
    static List<JSONObject> onServer(String query, String key) throws JSONException {
        String body = FileDownloader.get("http://203.0.113.10:80/showroom/sync/" + query);
        JSONArray rows = key == null ? new JSONArray(body) : new JSONObject(body).getJSONArray(key);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("status") != 1) found.add(rows.getJSONObject(i));
        }
        found.sort(Comparator.comparingInt(o -> o.optInt("rank")));
        return found;
    }

    List<JSONObject> serverCatalogs() throws JSONException {
        return onServer("catalog/queryCatalogInfo?lastupdatetime=&companyId=" + company, "catalogLst");
    }

    static List<JSONObject> serverProducts(int catalogId) throws JSONException {
        return onServer("products/getproductswithpageanddate?productcatalogid=" + catalogId
                + "&lastupdatetime=&pagesize=50&pagenum=1", null);
    }

    static List<JSONObject> serverImages(int productId) throws JSONException {
        return onServer("products/getproduct2mediaswithoutimage?productid=" + productId + "&lastupdatetime=", null);
    }

    static String names(List<JSONObject> rows) {
        StringBuilder out = new StringBuilder();
        for (JSONObject row : rows) {
            out.append(out.length() == 0 ? "" : ",").append(row.optString("name", row.optString("medianame")));
        }
        return out.toString();
    }

}
