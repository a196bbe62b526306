package com.talrarel.evs.ui;

import android.content.DialogInterface;

import com.talrarel.evs.database.UserPrefs;

/**
 * Logout confirmed: clears the stored user and closes the page.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final BaseShareActivity page;

    LogoutConfirmListener(BaseShareActivity page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserPrefs.clearUser(UserPrefs.loadUser());
        this.page.finish();
    }
}
