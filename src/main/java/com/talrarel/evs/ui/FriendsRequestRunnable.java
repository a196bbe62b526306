package com.talrarel.evs.ui;

import com.talrarel.evs.controller.ResultDispatcher;

/**
 * Queries the friends for this page, as code 5, through the dispatcher.
 */
class FriendsRequestRunnable implements Runnable {
    final PageFriends page;

    FriendsRequestRunnable(PageFriends page) {
        this.page = page;
    }
    @Override
    public void run() {
        ResultDispatcher.getInstance().queryFriends(5, this.page);
    }
}
