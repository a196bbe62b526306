/*
 * JUnit base for Robolectric tests of the app. Before each test it resets static state the app
 * keeps across tests, starts a StubServer and points FileDownloader at it. After each test it
 * waits for the app's thread pool to go quiet and stops the server. Subclasses drive pages through
 * the helpers: open builds an activity, next waits for the activity the app starts, and confirm
 * presses the positive button of the next alert. waitFor and settle advance the paused main looper
 * while background work runs on real threads.
 */
package com.talrarel.evs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.mapapi.search.poi.PoiSearch;
import com.talrarel.evs.database.DatabaseHelper;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.friend.DateHelper;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.push.MessageService;
import com.talrarel.evs.server.StubServer;
import com.talrarel.evs.ui.PageCatalog;
import com.talrarel.evs.ui.PageCompanyProductInfo;
import com.talrarel.evs.ui.PageFriends;
import com.talrarel.evs.ui.PageMessage;
import com.talrarel.evs.ui.PageProducts;
import com.talrarel.evs.util.AppUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A clean app for each test, whatever ran before: Robolectric makes a new application, database
 * file and preferences per test, but the app's static state outlives it and is dropped here. The
 * server stand-in listens on 127.0.0.1 and the address setting points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created fresh in cleanApp for each test; tests read from it what it sent, such as lastSms.
     */
    protected StubServer server;

    @Before
    public void cleanApp() throws Exception {
        // as on a device: image files go to the external storage, not the working folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cached database handles are closed and dropped, so the next access opens this test's own
        // database file.
        clear(LocalDataManager.class, "db");
        clear(DatabaseHelper.class, "database");
        clear(ListenerRegistry.class); // pages of earlier tests
        clear(AppUtils.class, "instance", "appFolderPath");
        clear(PageProducts.class, "catalogLoaded", "productsByCatalog");
        clear(PageMessage.class, "messageList");
        clear(PageFriends.class, "cachedFriendPhones");
        PageCompanyProductInfo.setMoveListener(null);
        PageCatalog.catalogs = null;
        AppUtils.authToken = null;
        AppUtils.names = null;
        AppUtils.mode = 0;
        AppUtils.INVALID_INDEX = -1;
        UMSocialService.setWeixinAccount(null, null);
        UMSocialService.sharedItems.clear();
        ImageLoader.getInstance().getCache().evictAll();
        PoiSearch.setPlaces(new ArrayList<>());
        // A new server for every test, stopped in stopServer only after the pool has settled.
        server = StubServer.start();
        FileDownloader.setServerAddress(server.address());
    }

    /** Sets the named static fields (all when none is named) to null, closing a database first. */
    private static void clear(Class<?> type, String... names) throws Exception {
        // getDeclaredFields covers this class only, not its superclasses, and includes private
        // fields, which setAccessible opens.
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())
                    && (names.length == 0 || Arrays.asList(names).contains(field.getName()))) {
                field.setAccessible(true);
                // A database held in a static is closed before its reference is dropped, so the
                // open handle does not linger into later tests.
                if (field.get(null) instanceof SQLiteDatabase) {
                    ((SQLiteDatabase) field.get(null)).close();
                }
                field.set(null, null);
            }
        }
    }

    /** The work a test started ends within it, before the next test's app is set up. */
    @After
    public void stopServer() throws Exception {
        // The flag is cleared first, then the pool is waited out and the address cleared, and only
        // then does the server stop. Work still in flight therefore finishes against a live
        // server.
        MessageService.running = false;
        settle();
        FileDownloader.setServerAddress(null);
        server.stop();
    }

    /** Registers a phone account with a company as the register page does; returns its company id. */
    protected int signUp(String phone, String company) {
        // Same order as the register page: request the captcha, check the code the server last
        // sent to that phone, then register.
        DateHelper.sendCaptcha(phone, false);
        DateHelper.isValid(phone, server.lastSms(phone));
        DateHelper.register(phone, company, "secret1");
        // Read back from the user that register saved.
        return UserPrefs.loadUser().groupId;
    }

    /** Runs the UI thread (its clock 100 ms a step) until done; the app's pool works meanwhile. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 3000 steps, about 30 s of real sleep and 300 s of looper clock, before the
        // assertion fails. The sleep gives pool threads real time, and idleFor then runs
        // main-thread work due within the next 100 ms.
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 3000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Until the app's pool has been idle for a few steps. */
    protected static void settle() throws Exception {
        // EvsApp's executor is cast to ThreadPoolExecutor to read its active count.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) EvsApp.getInstance().executor;
        int[] quiet = {0};
        // quiet counts consecutive checks with no active pool thread and drops back to 0 whenever
        // one is busy. It must pass 5, so six quiet checks in a row end the wait: roughly 60 ms
        // real time and 600 ms of looper time.
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) > 5);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> page, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Waits for the page the app opens next and opens it, checking it is the expected one. */
    protected static <T extends Activity> T next(Class<T> page) throws Exception {
        // The peek leaves the intent queued; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test when the app started a different activity.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return open(page, intent);
    }

    /** Waits for a dialog other than the wait dialog and confirms it. */
    protected static void confirm() throws Exception {
        // ProgressDialog extends AlertDialog, so the latest dialog may be a wait dialog. The wait
        // goes on until a real alert is the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the click posted.
        idle();
    }

    protected static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    protected static void click(Activity page, int id) {
        page.findViewById(id).performClick();
    }
}
