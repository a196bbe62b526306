/*
 * Checks the theme picker for one product. The company is signed up and synced first so the config
 * holds it, and two themes are added on the server. The page is then opened for product 7, its
 * one-time shake tip is dismissed, and the grid must list both theme names. Tapping the second
 * entry must start the web view with an album address built from company id, product id and theme
 * key, plus a title built from the product name.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PageApplyThemeTest extends AppTestBase {

    @Test
    public void serverThemesFillTheGridAndATapOpensTheAlbum() throws Exception {
        int company = signUp("13900000003", "Acme");
        // The company sync and config reload come before the page opens, since the album address
        // below carries the company id.
        SyncDataImpl.getInstance().syncCompany(company, new UpdateErrors());
        AppUtils.reloadConfig();
        server.addTheme("spring", "春季", "c", "s", "l", "d", 0, null);
        // This theme, added second, is expected at grid position 1, and its key autumn rather than
        // its name is expected in the address.
        server.addTheme("autumn", "秋季", "c", "s", "l", "d", 1, null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PageApplyTheme.class).putExtra("product_id", 7)
                .putExtra("product_name", "Loafer").putExtra("logo_path", "");
        PageApplyTheme page = Robolectric.buildActivity(PageApplyTheme.class, intent).setup().get();

        // the shake tip, told not to show again
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // The click only queues the dialog's handler; idling the main looper runs it so that
        // show_shake_tips is stored.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.getBoolean("show_shake_tips"));

        final GridView grid = (GridView) page.findViewById(R.id.asset_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("秋季", grid.getAdapter().getItem(1));
        // No view is passed, only position 1 and id 1, so the grid's click handling must work from
        // those alone.
        grid.performItemClick(null, 1, 1);
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(PageWebView.class.getName(), album.getComponent().getClassName());
        // Example: for company id 5 the expected address ends
        // companyid=5&productid=7&theme=autumn.
        assertEquals("http://203.0.113.10:80/app/album/product?companyid=" + company
                + "&productid=7&theme=autumn", album.getStringExtra("url"));
        assertEquals("Loafer的产品资料", album.getStringExtra("title"));
    }
}
