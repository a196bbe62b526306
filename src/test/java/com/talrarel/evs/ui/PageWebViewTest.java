/*
 * Tests the web page that shows album addresses. The page loads the address built on
 * server.address(), but sharing must keep the address given in the intent. It also tests that a
 * share sent to item 1 posts title and address with no image, hides the share panel and shows a
 * toast. A second test fires a redirect's two page starts followed by one finish and checks that
 * no loading dialog is left showing.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PageWebViewTest extends AppTestBase {

    @Test
    public void shareButtonSharesTheShownPage() {
        String url = "http://203.0.113.10:80/app/album/product?companyid=1&productid=2&theme=t";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageWebView.class)
                .putExtra("url", url).putExtra("title", "产品资料")
                .putExtra("sharetitle", "分享标题").putExtra("sharecontent", "  ")
                .putExtra("share_icon_path", "");
        PageWebView page = Robolectric.buildActivity(PageWebView.class, intent).setup().get();
        // the page loads through the address setting; the share keeps the page's own address
        assertEquals(server.address() + "/app/album/product?companyid=1&productid=2&theme=t",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        page.findViewById(R.id.btn_share).performClick();
        assertTrue(page.shareVisible);
        // Item 1 of the share dialog sends to SHARE_MEDIA.WEIXIN_CIRCLE.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The last item handed to UMSocialService is the one this click shared.
        SocializeEntity shared = UMSocialService.sharedItems.get(UMSocialService.sharedItems.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.media);
        assertEquals("分享标题", shared.title);
        assertEquals(url, shared.url);
        assertNull(shared.image);
        assertFalse(page.shareVisible);
        assertEquals("已成功分享到您朋友圈里", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRedirectedPageLeavesNoLoadingDialogWhenItFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageWebView.class)
                .putExtra("url", "http://203.0.113.10:80/app/album/company?companyid=1");
        WebView web = (WebView) Robolectric.buildActivity(PageWebView.class, intent).setup().get()
                .findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two page starts, for the address and for its redirect, are followed by a single finish.
        client.onPageStarted(web, "http://203.0.113.10:80/app/album/company?companyid=1", null);
        client.onPageStarted(web, "http://203.0.113.10:80/app/album/company?companyid=1&theme=t", null);
        client.onPageFinished(web, "http://203.0.113.10:80/app/album/company?companyid=1&theme=t");
        // Every dialog ever shown is checked, not just the latest, so a dialog opened by the first
        // start and never closed would fail the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
