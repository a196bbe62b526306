package com.talrarel.evs.friend;

import android.os.Environment;

import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

/** The app's friend/ code against the server stand-in on 127.0.0.1, through the address setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        // as on a device: image files go to the external storage, not the working folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start();
        FileDownloader.setServerAddress(server.address());
    }

    @After
    public void stopServer() {
        FileDownloader.setServerAddress(null);
        server.stop();
    }

    /** Registers a phone account with a company as the register page does; returns its company id. */
    protected int signUp(String phone, String company) {
        DateHelper.convert(phone, false);
        DateHelper.isValid(phone, server.lastSms(phone));
        DateHelper.getValue(phone, company, "secret1");
        return UserPrefs.loadUser().groupId;
    }
}
