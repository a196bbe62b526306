/*
 * Dialog button handler that sends the page's invite content as a text message to the chosen
 * contact's phone through the default SMS manager, then dismisses the dialog.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;
import android.telephony.SmsManager;

class InviteSmsConfirmListener implements DialogInterface.OnClickListener {
    final InviteSmsClickListener parent;
    private final PageLocalContacts.ContactItem contact;

    InviteSmsConfirmListener(InviteSmsClickListener parent, PageLocalContacts.ContactItem contact) {
        this.parent = parent;
        this.contact = contact;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The two listener hops reach the contacts page, which holds the content.
        SmsManager.getDefault().sendTextMessage(this.contact.phone, null, this.parent.parent.page.content, null, null);
        dialog.dismiss();
    }
}
