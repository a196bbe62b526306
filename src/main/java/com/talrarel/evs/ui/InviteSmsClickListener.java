/*
 * Click handler for one contact row that toasts the contact's phone and opens a confirmation
 * dialog. The dialog's positive button sends the invite SMS to that contact.
 */
package com.talrarel.evs.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class InviteSmsClickListener implements View.OnClickListener {
    final PageLocalContacts.ContactAdapter parent;
    private final PageLocalContacts.ContactItem contact;

    InviteSmsClickListener(PageLocalContacts.ContactAdapter parent, PageLocalContacts.ContactItem contact) {
        this.parent = parent;
        this.contact = contact;
    }
    @Override
    public void onClick(View v) {
        Toast.makeText(this.parent.page, this.contact.phone, Toast.LENGTH_SHORT).show();
        // Nothing is sent until the positive button is pressed; closing the dialog any other way
        // sends nothing.
        new AlertDialog.Builder(this.parent.page).setTitle("友情提示").setMessage("即将向您指定的客户发送一条邀请短信").setPositiveButton("确定", new InviteSmsConfirmListener(this, this.contact)).show();
    }
}
