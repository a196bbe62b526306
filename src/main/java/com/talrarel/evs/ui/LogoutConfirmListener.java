/*
 * Handles the confirm click of the logout dialog. It resets the app's shared login state in place
 * and then navigates, all on the thread of the click, with nothing waiting on a worker.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.talrarel.evs.database.DatabaseHelper;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.util.AppUtils;

/**
 * Logout confirmed: clears the stored user, the local data and the cached company and catalogs,
 * closes the page and ends on the entrance page.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final BaseShareActivity page;

    LogoutConfirmListener(BaseShareActivity page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The argument is evaluated first, so loadUser reads the stored user before clearUser
        // removes it.
        UserPrefs.clearUser(UserPrefs.loadUser());
        DatabaseHelper.clearAllTables();
        AppUtils.reloadConfig();
        AppUtils.mode = 0;
        PageCatalog.catalogs = null; // the catalog list's cache of the company
        Intent intent = new Intent(this.page, PageLoginEntrance.class);
        // If an entrance page is still in the task, CLEAR_TOP closes every page above it instead
        // of leaving them on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.page.startActivity(intent);
        this.page.finish();
    }
}
