/*
 * Job that asks the result dispatcher for the message template of the type given at construction,
 * passing the friends page along.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.controller.ResultDispatcher;

class FriendsRequestTask implements Runnable {
    final PageFriends page;
    private final int type;

    FriendsRequestTask(PageFriends page, int type) {
        this.page = page;
        this.type = type;
    }
    @Override
    public void run() {
        ResultDispatcher.getInstance().queryMessageTemplate(this.type, this.page);
    }
}
