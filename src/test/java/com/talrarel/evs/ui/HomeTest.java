/*
 * Robolectric tests of PageHome and the login flow around it. The first test checks that home
 * starts MessageService, shows three banners whose indicator dots follow the pager, and opens a
 * web page from a banner. The others register accounts with DateHelper, log in by phone through
 * the entrance pages, and check what logout clears and what comes back from the server: the same
 * company id, its share text, or a trip to PageAddCompany for a user with no company.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.friend.DateHelper;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.push.MessageService;
import com.talrarel.evs.util.AppUtils;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestBase {

    /**
     * Returns the last dot whose background was created from the focused drawable, or -1 when no
     * dot is focused.
     */
    private static int dotFocused(ViewGroup dots) {
        int focused = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.page_indicator_focused) {
                focused = i;
            }
        }
        return focused;
    }

    @Test
    public void homeRunsTheMessageServiceItsPagerHoldsThreeBannersTheDotsFollowAndABannerOpensItsPage() throws Exception {
        PageHome home = Robolectric.buildActivity(PageHome.class).setup().get();
        assertEquals(MessageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, dotFocused(dots));

        pager.setCurrentItem(1);
        assertEquals(1, dotFocused(dots));
        // Banners are tagged with their pager position, so tag 1 finds the banner currently shown.
        View banner = pager.findViewWithTag(1);
        banner.performClick();
        Activity page = next(PageWebView.class);
        assertEquals("http://203.0.113.10:80/site/help/security", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void logoutEndsTheAccountWhosePhoneLoginBringsItsCompanyBackToHomeAndItsShare() throws Exception {
        DateHelper.registerUnion("union-1", "13900000001", "Ann", "secret1");
        // The stored password is used as the auth token, so the next call can create the company
        // for this account.
        AppUtils.authToken = UserPrefs.loadUser().password;
        int companyId = SyncDataImpl.addMajorCompany("Acme", new UpdateErrors()).companyId;
        PageHome home = Robolectric.buildActivity(PageHome.class).setup().get();
        click(home, R.id.btn_logout);
        confirm();
        assertTrue(home.isFinishing());
        PageLoginEntrance entrance = next(PageLoginEntrance.class);
        // After logout the stored user's name is empty.
        assertEquals("", UserPrefs.loadUser().name);

        logIn(entrance, "13900000001");
        home = next(PageHome.class);
        // Logging in again by phone restores the same company id from the server.
        assertEquals(companyId, AppUtils.getConfig().companyId);
        click(home, R.id.btn_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The newest entry in sharedItems is the share that was just made from the first dialog
        // item.
        SocializeEntity shared = UMSocialService.sharedItems.get(UMSocialService.sharedItems.size() - 1);
        assertEquals("Acme】的企业产品宣传册，里面有我的联系方式", shared.title);
        assertEquals("http://www.company.example/mobile?companyid=" + companyId, shared.url);
    }

    @Test
    public void aUserWithNoCompanyIsSentToAddOneAndReachesHomeAndAfterLogoutTheNextOneIsSentToo() throws Exception {
        DateHelper.registerUnion("union-2", "13900000003", "Dan", "secret1");
        // Two accounts exist without a company, and the first one to log in must be sent to add
        // one.
        DateHelper.registerUnion("union-1", "13900000002", "Nick", "secret1");
        logIn(Robolectric.buildActivity(PageLoginEntrance.class).setup().get(), "13900000002");
        PageAddCompany page = next(PageAddCompany.class);

        type(page, R.id.company_name_et, "Gamma");
        click(page, R.id.btn_add_company);
        PageHome home = next(PageHome.class);
        assertTrue(page.isFinishing());
        assertEquals("Gamma", LocalDataManager.getFirstCompany().name);
        // The new company's id is also stored as the user's groupId.
        assertEquals(LocalDataManager.getFirstCompany().companyId, UserPrefs.loadUser().groupId);

        click(home, R.id.btn_logout); // Gamma's account leaves nothing that the next one takes for its own
        confirm();
        // Logout leaves no config behind, so the second account also lands on PageAddCompany.
        assertNull(AppUtils.getConfig());
        logIn(next(PageLoginEntrance.class), "13900000003");
        next(PageAddCompany.class);
    }

    /** Logs in by phone with the tests' password; the caller checks the page that opens next. */
    private void logIn(PageLoginEntrance entrance, String phone) throws Exception {
        // Opens the phone login page, fills in phone and password, and confirms. The page that
        // opens next depends on the account.
        click(entrance, R.id.btn_login_phone);
        PageLoginWithPhone login = next(PageLoginWithPhone.class);
        type(login, R.id.phone_register_edit, phone);
        type(login, R.id.fill_password_edit, "secret1");
        click(login, R.id.confirm_register);
    }
}
