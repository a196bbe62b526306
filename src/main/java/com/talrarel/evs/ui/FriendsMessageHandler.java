/*
 * Main-thread handler for the friends page that turns each message into one action: an error
 * toast, opening the local contacts page with invite text, or sharing that text. Each action uses
 * the string form of the message object, or an empty string when the object is null.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FriendsMessageHandler extends Handler {
    final PageFriends page;

    FriendsMessageHandler(PageFriends page) {
        this.page = page;
    }
    @Override
    public void handleMessage(Message msg) {
        int id = msg.what;
        String content = msg.obj == null ? "" : msg.obj.toString();
        switch (id) {
            case PageFriends.MSG_ERROR:
                Toast.makeText(this.page, content, Toast.LENGTH_SHORT).show();
                break;
            case PageFriends.MSG_INVITE_LOCAL:
                Intent intent = new Intent(this.page, PageLocalContacts.class);
                intent.putExtra("content", content);
                this.page.startActivity(intent);
                break;
            case PageFriends.MSG_INVITE_WEIXIN:
                // ShareInfo is an inner class, so it has to be created through the page instance.
                BaseShareActivity.ShareInfo shareInfo = this.page.new ShareInfo();
                shareInfo.content = content;
                this.page.shareContent(shareInfo);
                break;
            default:
                break;
        }
    }
}
