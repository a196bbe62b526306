package com.talrarel.evs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start (`mvn -q test -Dtest=Start`): Robolectric creates the application
 * the manifest names; the server stand-in listens on 127.0.0.1 and the address setting points at
 * it; the manifest's launcher activity is started and each visible control of its screen is
 * printed with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        FileDownloader.setServerAddress(server.address());
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName() + ", server: " + server.address());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity page = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("launcher: " + page.getClass().getName());
            print(page.getWindow().getDecorView());
        } finally {
            FileDownloader.setServerAddress(null);
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
