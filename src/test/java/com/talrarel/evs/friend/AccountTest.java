/*
 * Robolectric tests of the account flows against StubServer: phone registration by SMS captcha,
 * login, password reset, and register, bind and login by union id. Each test compares the result
 * code the helpers return and what UserPrefs holds afterwards; success is 1000 in every flow.
 */
package com.talrarel.evs.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.Customer.CustomerUser;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;

import org.junit.Test;

public class AccountTest extends AppTestBase {

    @Test
    public void registerWithTheSmsCaptchaThenLogInByPhone() {
        // A non-empty result means a captcha was sent; the code itself is read from the server.
        assertFalse(DateHelper.sendCaptcha("13900000001", false).isEmpty());
        assertTrue(DateHelper.isValid("13900000001", server.lastSms("13900000001")));
        assertEquals("1000", DateHelper.register("13900000001", "Acme", "secret1"));
        CustomerUser registered = UserPrefs.loadUser();
        assertEquals("13900000001", registered.name);
        assertTrue(registered.groupId > 0);

        // Replacing the stored user with an empty one means the login below must restore the
        // password and company from the server.
        UserPrefs.saveUser(new CustomerUser());
        assertEquals("1000", ValueFormatter.login("13900000001", "secret1"));
        CustomerUser user = UserPrefs.loadUser();
        assertEquals(registered.password, user.password);
        assertEquals(registered.groupId, user.groupId);
        // A phone that was never registered gets 3001.
        assertEquals("3001", ValueFormatter.login("13900000002", "secret1"));
    }

    @Test
    public void registrationRefusesWrongCaptchaKnownPhoneAndTakenCompanyName() {
        DateHelper.sendCaptcha("13900000001", false);
        // A wrong code fails the check, and register afterwards gets 2005.
        assertFalse(DateHelper.isValid("13900000001", "x" + server.lastSms("13900000001")));
        assertEquals("2005", DateHelper.register("13900000001", "Acme", "secret1"));

        signUp("13900000001", "Acme");
        // A phone already registered gets an empty result and no captcha, and registering it again
        // gets 3002. A new phone asking for a company name already in use gets 3003.
        assertEquals("", DateHelper.sendCaptcha("13900000001", false));
        assertEquals("3002", DateHelper.register("13900000001", "Other", "secret1"));
        DateHelper.sendCaptcha("13900000002", false);
        DateHelper.isValid("13900000002", server.lastSms("13900000002"));
        assertEquals("3003", DateHelper.register("13900000002", "Acme", "secret1"));
    }

    @Test
    public void resetPasswordWithTheSmsCaptcha() {
        signUp("13900000001", "Acme");
        // Reset for an unregistered phone sends no captcha and fails with 3001.
        assertEquals("", DateHelper.sendCaptcha("13900000009", true));
        assertEquals("3001", DateHelper.resetPassword("13900000009", "secret2"));

        assertFalse(DateHelper.sendCaptcha("13900000001", true).isEmpty());
        // Reset before the captcha is checked gets 2005; after the check it succeeds and the new
        // password logs in.
        assertEquals("2005", DateHelper.resetPassword("13900000001", "secret2"));
        assertTrue(DateHelper.isValid("13900000001", server.lastSms("13900000001")));
        assertEquals("1000", DateHelper.resetPassword("13900000001", "secret2"));
        assertEquals("1000", ValueFormatter.login("13900000001", "secret2"));
    }

    @Test
    public void unionIdRegisterBindLoginAndFirstCompany() {
        // An unknown union id gets 3001 before anything is registered.
        assertEquals("3001", ValueFormatter.unionLogin("union-1"));
        assertEquals("1000", DateHelper.registerUnion("union-1", "13900000001", "Nick", "secret1"));
        assertEquals("Nick", UserPrefs.loadUser().nickname);
        // Union registration leaves the user without a company, which is why the test adds one
        // below.
        assertTrue(UserPrefs.loadUser().groupId <= 0);
        // Another union id with the same phone gets 3002, yet binding it with that phone's
        // password works; an unknown phone fails to bind with 3001.
        assertEquals("3002", DateHelper.registerUnion("union-2", "13900000001", "Nick", "secret1"));
        assertEquals("1000", ValueFormatter.bindUnion("13900000001", "secret1", "union-2"));
        assertEquals("3001", ValueFormatter.bindUnion("13900000002", "secret1", "union-3"));

        // first login without a company: the edit page adds one, then saves the user
        AppUtils.authToken = UserPrefs.loadUser().password;
        UpdateErrors errors = new UpdateErrors();
        CompanyInfo company = SyncDataImpl.addMajorCompany("Beta", errors);
        assertEquals("Beta", company.name);
        // A second company with the same name returns null and leaves 3003 in errors.
        assertEquals(null, SyncDataImpl.addMajorCompany("Beta", errors));
        assertEquals("3003", errors.message);
        CustomerUser user = UserPrefs.loadUser();
        user.nickname = "Nicky";
        assertTrue(SyncDataImpl.editUserInfo(user));

        UserPrefs.saveUser(new CustomerUser());
        // After the stored user is emptied, logging in by union-2 must bring back the edited
        // nickname and the new company as groupId.
        assertEquals("1000", ValueFormatter.unionLogin("union-2"));
        assertEquals("Nicky", UserPrefs.loadUser().nickname);
        assertEquals(company.companyId, UserPrefs.loadUser().groupId);
    }
}
