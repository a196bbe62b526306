package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.talrarel.evs.database.DatabaseHelper;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.friend.DateHelper;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.server.StubServer;
import com.talrarel.evs.util.AppUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Pages driven as a user drives them, against the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class SignInTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        FileDownloader.setServerAddress(server.address());
        // static state an earlier test left: the mode, the Weixin account, the database handles
        AppUtils.mode = 0;
        UMSocialService.setWeixinAccount(null, null);
        for (Field db : new Field[] {LocalDataManager.class.getDeclaredField("db"),
                DatabaseHelper.class.getDeclaredField("database")}) {
            db.setAccessible(true);
            if (db.get(null) != null && ((SQLiteDatabase) db.get(null)).isOpen()) {
                ((SQLiteDatabase) db.get(null)).close();
            }
            db.set(null, null);
        }
    }

    @After
    public void stopServer() {
        FileDownloader.setServerAddress(null);
        server.stop();
        // a Weixin bind empties the app folder (clearImageCache); later tests keep its cached path
        new File(AppUtils.getAppFolder()).mkdirs();
    }

    /** An account with a company made through the account calls: returns the company id. */
    protected int signUp(String phone, String company, String password) {
        DateHelper.convert(phone, false);
        DateHelper.isValid(phone, server.lastSms(phone));
        DateHelper.getValue(phone, company, password);
        return UserPrefs.loadUser().groupId;
    }

    /** Runs the main looper until the work the pages hand to the executor has come back. */
    protected static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the page the app opens next and starts it, checking it is the expected one. */
    protected static <T extends Activity> T next(Class<T> page) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Waits for a dialog other than the wait dialog and confirms it. */
    protected static void confirm() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    protected static void click(Activity page, int id) {
        page.findViewById(id).performClick();
    }
}
