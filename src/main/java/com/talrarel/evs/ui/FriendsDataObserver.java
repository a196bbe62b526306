/*
 * Content observer that, on each change notification it receives, logs a debug line and makes the
 * friends page fetch its friends again.
 */
package com.talrarel.evs.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.talrarel.evs.util.Logger;

class FriendsDataObserver extends ContentObserver {
    final PageFriends page;

    FriendsDataObserver(PageFriends page, Handler handler) {
        super(handler);
        this.page = page;
    }
    @Override
    public void onChange(boolean selfChange) {
        Logger.logDebug("PageFriends", "Catact data changed");
        this.page.fetchFriends();
    }
}
