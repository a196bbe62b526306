package com.talrarel.evs.ui;

import com.talrarel.evs.controller.ResultDispatcher;

/**
 * Posts default message 5 for this page through the dispatcher.
 */
class FriendsRequestRunnable implements Runnable {
    final PageFriends page;

    FriendsRequestRunnable(PageFriends page) {
        this.page = page;
    }
    @Override
    public void run() {
        ResultDispatcher.getInstance().dispatchDefaultMessage(5, this.page);
    }
}
