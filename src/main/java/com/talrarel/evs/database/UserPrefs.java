/*
 * Persists the logged-in customer user as string preferences through AppUtils and rebuilds the
 * user from them. saveUser writes every field under a fixed key plus a LoginFlag of "1". loadUser
 * reads the same keys back and converts the numeric ones with DataUtil.parseInt, and clearUser
 * overwrites them all with AppUtils.EMPTY. A field added to one of these methods must be added
 * under the same key to the other two.
 */
package com.talrarel.evs.database;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;

import java.io.File;

public class UserPrefs {

    /**
     * Numbers are stored as decimal text, so a rank of 3 is saved as "3" and loadUser parses it
     * back. user.state is set to 1 in memory to match the saved LoginFlag.
     */
    public static void saveUser(Customer.CustomerUser user) {
        AppUtils.saveString("Id", String.valueOf(user.userId));
        AppUtils.saveString("Username", user.name);
        AppUtils.saveString("Sex", String.valueOf(user.sex));
        AppUtils.saveString("Mobile", user.mobile);
        AppUtils.saveString("Memo", user.memo);
        AppUtils.saveString("Password", user.password);
        AppUtils.saveString("Rank", String.valueOf(user.rank));
        AppUtils.saveString("Lastupdatedate", user.lastUpdateDate);
        AppUtils.saveString("Mail", user.mail);
        AppUtils.saveString("Nickname", user.nickname);
        AppUtils.saveString("Role", user.role);
        AppUtils.saveString("CompanyId", String.valueOf(user.groupId));
        AppUtils.saveString("LoginFlag", "1");
        user.state = 1;
    }

    /** Deletes the app's shared preferences file holding the stored user. */
    public static void deleteConfigFile() {
        // Builds the path from the app's package name; if the file is missing, the method does
        // nothing.
        File file = new File("/data/data/" + EvsApp.getInstance().getPackageName()
                + "/shared_prefs", "EvsConfig.xml");
        if (file.exists()) {
            file.delete();
        }
    }

    public static Customer.CustomerUser loadUser() {
        Customer.CustomerUser user = new Customer.CustomerUser();

        user.userId = DataUtil.parseInt(AppUtils.getString("Id"));
        user.name = AppUtils.getString("Username");
        user.sex = DataUtil.parseInt(AppUtils.getString("Sex"));
        user.mobile =AppUtils.getString("Mobile");
        user.memo = AppUtils.getString("Memo");
        user.password = AppUtils.getString("Password");
        user.rank = DataUtil.parseInt(AppUtils.getString("Rank"));
        user.lastUpdateDate = AppUtils.getString("Lastupdatedate");
        user.mail = AppUtils.getString("Mail");
        user.role = AppUtils.getString("Role");
        user.nickname = AppUtils.getString("Nickname");
        user.groupId = DataUtil.parseInt(AppUtils.getString("CompanyId"));
        // state is read from LoginFlag, so it comes back as 1 after saveUser.
        user.state = DataUtil.parseInt(AppUtils.getString("LoginFlag"));

        return user;
    }

    public static void clearUser(Customer.CustomerUser user) {
        for (String key : new String[] {"Id", "Username", "Sex", "Mobile", "Memo", "Password", "Rank",
                "Lastupdatedate", "Mail", "Nickname", "Role", "CompanyId", "LoginFlag"}) {
            AppUtils.saveString(key, AppUtils.EMPTY);
        }
        user.state = 0;
    }
}
