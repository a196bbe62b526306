/*
 * Walks the sign-in screens under Robolectric against the test server from AppTestBase:
 * registration with an SMS captcha, phone login, password reset, and Weixin login whether or not
 * the account is bound. Each test builds a fresh entrance page, taps through the pages by view id
 * and follows each started activity with next. It then checks which page is open, which has
 * finished, and what was stored in UserPrefs, the AppUtils config or LocalDataManager.
 * UMSocialService.setWeixinAccount and DateHelper.registerUnion decide what the Weixin login sees
 * and whether a phone is already bound to the union id.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.friend.DateHelper;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    /**
     * Builds a new entrance page on each call and takes it through create, start and resume with
     * setup, so its buttons can be clicked.
     */
    private PageLoginEntrance entrance() {
        return Robolectric.buildActivity(PageLoginEntrance.class).setup().get();
    }

    @Test
    public void registerWithTheSmsCaptchaRefusesAWrongOneAndReachesHome() throws Exception {
        PageLoginEntrance entrance = entrance();
        click(entrance, R.id.btn_register);
        PageRegister page = next(PageRegister.class);
        // Registration shows the company name field; the password reset below opens the same page
        // with that field hidden.
        assertEquals(View.VISIBLE, page.companyNameEdit.getVisibility());
        type(page, R.id.write_company_name_edit, "Acme");
        type(page, R.id.phone_register_edit, "13900000001");
        click(page, R.id.get_captcha_btn);
        // The captcha is read back from the SMS the test server recorded for the phone, so the
        // test waits until that SMS exists.
        waitFor(() -> server.lastSms("13900000001") != null);
        type(page, R.id.write_password, "secret1");

        // An x in front of the real code makes it wrong; the page must put the error on the
        // captcha field and stay open.
        type(page, R.id.captcha_edit, "x" + server.lastSms("13900000001"));
        click(page, R.id.register_btn);
        waitFor(() -> page.captchaEdit.getError() != null);
        assertEquals("验证码不正确", page.captchaEdit.getError().toString());
        assertFalse(page.isFinishing());

        // With the right code the page opens home and finishes, and the stored user's name is the
        // phone number.
        type(page, R.id.captcha_edit, server.lastSms("13900000001"));
        click(page, R.id.register_btn);
        next(PageHome.class);
        assertTrue(page.isFinishing());
        assertEquals("13900000001", UserPrefs.loadUser().name);
        assertEquals("Acme", AppUtils.getConfig().name); // the account's company, there before home
    }

    @Test
    public void phoneLoginOfAnUnknownAccountFailsAndStaysThenOpensTheFirstLoginProfile() throws Exception {
        // The password is not told apart: the salted credential rests on the blank (hidden)
        // DIGEST_ALGORITHM, so an unknown phone stands for a wrong login.
        signUp("13900000001", "Acme");
        // signUp leaves an account for 13900000001; this login uses 13900000009, which has no
        // account.
        click(entrance(), R.id.btn_login_phone);
        PageLoginWithPhone page = next(PageLoginWithPhone.class);
        type(page, R.id.phone_register_edit, "13900000009");
        type(page, R.id.fill_password_edit, "secret1");
        click(page, R.id.confirm_register);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登陆失败,请检查用户名和密码是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // Only the phone is typed again; the password field still holds secret1 from the failed
        // attempt.
        type(page, R.id.phone_register_edit, "13900000001");
        click(page, R.id.confirm_register);
        PageLoginEditCurrentUserInfo profile = next(PageLoginEditCurrentUserInfo.class);
        assertTrue(page.isFinishing());
        // Unlike the Weixin first login below, this profile page does not require a company and
        // hides its field; the account was signed up with Acme.
        assertFalse(profile.companyRequired);
        assertEquals(View.GONE, profile.companyNameEdit.getVisibility());
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
        signUp("13900000001", "Acme");
        click(entrance(), R.id.btn_login_phone);
        PageLoginWithPhone login = next(PageLoginWithPhone.class);
        // Forgot password opens the registration page in reset mode, without the company field.
        click(login, R.id.forget_password_tv);
        PageRegister page = next(PageRegister.class);
        assertEquals(View.GONE, page.companyNameEdit.getVisibility());
        type(page, R.id.phone_register_edit, "13900000001");
        click(page, R.id.get_captcha_btn);
        settle(); // the code of the sign-up is there already: wait for the new one
        type(page, R.id.captcha_edit, server.lastSms("13900000001"));
        type(page, R.id.write_password, "secret2");
        // Submitting the new code and password closes the reset page, which leaves the login page,
        // still open beneath it, to try the new password.
        click(page, R.id.register_btn);
        waitFor(page::isFinishing);

        type(login, R.id.phone_register_edit, "13900000001");
        type(login, R.id.fill_password_edit, "secret2");
        click(login, R.id.confirm_register);
        next(PageLoginEditCurrentUserInfo.class);
    }

    @Test
    public void weixinLoginOfABoundAccountReachesHome() throws Exception {
        // registerUnion binds union-3 to a phone and a password and leaves that user in UserPrefs;
        // the user's password is then set as the token for the addMajorCompany call.
        DateHelper.registerUnion("union-3", "13900000003", "Nick", "secret1");
        AppUtils.authToken = UserPrefs.loadUser().password;
        SyncDataImpl.addMajorCompany("Delta", new UpdateErrors());
        // The Weixin login will report this union id and nickname.
        UMSocialService.setWeixinAccount("union-3", "Nick");
        PageLoginEntrance entrance = entrance();
        click(entrance, R.id.btn_login_weixin);
        next(PageHome.class);
        // A bound union id goes straight home and closes the entrance, and home's company is
        // Delta.
        assertTrue(entrance.isFinishing());
        assertEquals("Delta", AppUtils.getConfig().name);
    }

    @Test
    public void unboundUnionIdOpensTheBindPageWhereARegisteredPhoneBindsWithItsPassword() throws Exception {
        signUp("13900000001", "Acme");
        // union-1 is bound to no account, even though 13900000001 exists.
        UMSocialService.setWeixinAccount("union-1", "Nick");
        PageLoginEntrance entrance = entrance();
        click(entrance, R.id.btn_login_weixin);
        PageLoginWithWeixin page = next(PageLoginWithWeixin.class);
        assertEquals("union-1", page.unionUid);
        assertEquals("Nick", page.nickname);
        // For an unbound id the entrance stays open beneath the bind page.
        assertFalse(entrance.isFinishing());

        type(page, R.id.phone_register_edit, "13900000001");
        click(page, R.id.confirm_register);
        // confirm() answers the dialog raised by the first submit; after it the page moves to bind
        // stage 1 and shows the password field.
        confirm();
        waitFor(() -> page.bindStage == 1);
        assertEquals(View.VISIBLE, page.passwordEdit.getVisibility());

        type(page, R.id.fill_password_edit, "secret1");
        // The registered password binds the phone, opens home and stores that phone as the user.
        click(page, R.id.confirm_register);
        next(PageHome.class);
        assertTrue(page.isFinishing());
        assertEquals("13900000001", UserPrefs.loadUser().name);
    }

    @Test
    public void weixinInfoWithNoNicknameStillOpensTheBindPage() throws Exception {
        // A null nickname must not stop the bind page from opening with the union id.
        UMSocialService.setWeixinAccount("union-4", null);
        click(entrance(), R.id.btn_login_weixin);
        assertEquals("union-4", next(PageLoginWithWeixin.class).unionUid);
    }

    @Test
    public void firstWeixinLoginWithoutNicknameOpensTheProfileWhoseSubmitCreatesTheCompany() throws Exception {
        // union-2 is bound with an empty nickname and, unlike union-3, has no company added; the
        // login opens the profile page instead of home, with the company required.
        DateHelper.registerUnion("union-2", "13900000002", "", "secret1");
        UMSocialService.setWeixinAccount("union-2", "");
        PageLoginEntrance entrance = entrance();
        click(entrance, R.id.btn_login_weixin);
        PageLoginEditCurrentUserInfo page = next(PageLoginEditCurrentUserInfo.class);
        assertTrue(entrance.isFinishing());
        assertTrue(page.companyRequired);

        type(page, R.id.nickname_edit, "Ann");
        type(page, R.id.password_edit, "secret3");
        type(page, R.id.company_name_edit, "Beta");
        click(page, R.id.btn_submit);
        // confirm() answers the dialog raised by the submit; only after that does home open.
        confirm();
        next(PageHome.class);
        // Submitting creates Beta as the first local company and saves Ann as the user's nickname.
        assertEquals("Beta", LocalDataManager.getFirstCompany().name);
        assertEquals("Beta", AppUtils.getConfig().name); // home's company is the one just made
        assertEquals("Ann", UserPrefs.loadUser().nickname);
    }
}
