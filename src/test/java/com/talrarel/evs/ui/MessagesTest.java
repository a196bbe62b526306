/*
 * Drives one push message through its whole life. A push intent with a JSON body goes to the push
 * service, which must post a notification that opens the message list. The list is opened from the
 * notification's own saved intent and its single row is checked. Tapping the row opens the detail
 * and marks the message read, and the long-press menu then deletes it. Each step reads what the
 * previous one left in the local database, so the steps only work in this order.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.push.PushIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessagesTest extends AppTestBase {

    @Test
    public void pushIsStoredNotifiedListedReadAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, PushIntentService.class)
                .putExtra("body", "{\"msg_id\":\"m1\",\"title\":\"新品上架\",\"text\":\"欢迎来看\"}");
        // The notification is read back under id 1 below, so this single start must post it under
        // that id.
        Robolectric.buildService(PushIntentService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("新品上架", shadowOf(n).getContentTitle());
        assertEquals(PageMessage.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Using the intent saved in the notification, not a new one, proves that the intent the
        // notification carries is enough to show the list.
        PageMessage page = Robolectric.buildActivity(PageMessage.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.messages_list);
        // The count is waited for rather than asserted, because the list may fill after setup
        // returns.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Robolectric lays out no rows by itself; populateItems builds them so that getChildAt(0)
        // exists.
        shadowOf(list).populateItems();
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.textViewTitle);
        assertEquals("新品上架", title.getText().toString());
        // An unread row shows its title in deep red. The same TextView must turn black after the
        // tap, so the row is expected to refresh in place.
        assertEquals(page.getResources().getColor(R.color.deep_red_color), title.getCurrentTextColor());

        // a tap opens the detail and marks the message read
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PageMessageDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, LocalDataManager.getMessages().get(0).isRead);
        assertEquals(page.getResources().getColor(R.color.black_color), title.getCurrentTextColor());
        PageMessageDetail shown = Robolectric.buildActivity(PageMessageDetail.class, detail).setup().get();
        // The detail shows the push text with two ideographic spaces (U+3000) in front as an
        // indent.
        assertEquals("\u3000\u3000欢迎来看",
                ((TextView) shown.findViewById(R.id.messageContent)).getText().toString());

        // the long-press menu deletes it
        waitFor(() -> PageMessage.messageList.get(0).isRead == 1);
        // The long press is fired on the listener directly, with position 0 and id 0, once the
        // static messageList also holds the read flag.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Item 1 of the long-press dialog deletes. The database drops the row at once, and the
        // adapter only later, hence the assert followed by the wait.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, LocalDataManager.getMessages().size());
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
