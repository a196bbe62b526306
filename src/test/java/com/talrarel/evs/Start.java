/*
 * Robolectric test that starts the app the way a launcher would and prints the first screen. It
 * prints the application class and server address, then the launcher activity, then each shown
 * text control of its window in tree order.
 */
package com.talrarel.evs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start (`mvn -q test -Dtest=Start`): Robolectric creates the application
 * the manifest names; the server stand-in listens on 127.0.0.1 and the address setting points at
 * it; the manifest's launcher activity is started and each visible control of its screen is
 * printed with its text.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", server: " + server.address());
        // Resolved from the manifest, so the test follows whichever activity is declared as the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // open's setup runs the activity through create, start and resume, so its layout is in
        // place before printing.
        Activity page = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        System.out.println("launcher: " + page.getClass().getName());
        print(page.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden or gone views, and everything inside them, are skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields extend TextView, so they print here too; a TextView is never
        // searched for children.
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
