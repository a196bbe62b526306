/*
 * Tests the friends page, the local contacts invite page and the background poll service while
 * signed in as account A. Account B exists on the server as well. A fake contacts provider
 * supplies two device contacts: one with B's number and one with a number that has no account. The
 * helpers find rows by contact name, because row order is not fixed, and read B's friend lists
 * from the server to confirm each button press. The poll tests find the service's thread among all
 * live threads by its class name.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.friend.PushRepository;
import com.talrarel.evs.friend.ValueFormatter;
import com.talrarel.evs.push.MessageService;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/** Friends, local contacts and the background poll, as user A with a second account B on the stand-in. */
public class PageFriendsTest extends AppTestBase {
    /**
     * These phone numbers serve as account ids. B and A sign up in setUp, C only in the poll test,
     * and D never does.
     */
    private static final String A = "13900000001", B = "13900000002", D = "13900000004", C = "13900000005";

    /** The device's contacts: Bob (account B) and Dan (no account). */
    public static class Contacts extends ContentProvider {
        private static final String[][] ROWS = {{"Bob", "bob", B}, {"Dan", "dan", D}};
        private static final String[] COLUMNS = {"display_name", "sort_key", "data1"};

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                // Example: projection {data1, display_name} gives the first row as {B, its name}.
                // A column missing from COLUMNS gives index -1, and the array access then throws.
                for (int i = 0; i < projection.length; i++) values[i] = row[Arrays.asList(COLUMNS).indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Every write does nothing, so the contacts stay the same for the whole test.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        signUp(B, "Co" + B);
        signUp(A, "Co" + A); // A signs up last and stays signed in
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * The rows are built first, because without them getChildAt returns nothing.
     */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Bob's button, wherever his row is. */
    private static Button bob(ListView list) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Bob".equals(((TextView) list.getChildAt(i).findViewById(R.id.friends_name)).getText().toString())) {
                return (Button) list.getChildAt(i).findViewById(R.id.btn_invite);
            }
        }
        return null;
    }

    private static boolean bobShows(ListView list, String text) {
        // The null check runs first so that getText is never called on a missing row.
        return bob(list) != null && bob(list).getText().toString().equals(text);
    }

    /** B's friends and pending requests as the stand-in holds them. */
    private String onServer(String key) throws Exception {
        String reply = FileDownloader.post(server.address() + "/service/sync/Friend/queryFriends",
                "{\"account\":\"" + B + "\"}");
        return new JSONObject(reply).getJSONArray(key).toString();
    }

    @Test
    public void registeredContactAddedRequestAcceptedAndFriendDeleted() throws Exception {
        ActivityController<PageFriends> controller = Robolectric.buildActivity(PageFriends.class).setup();
        final ListView list = (ListView) controller.get().listView;
        waitFor(() -> bobShows(list, "添加"));
        // The first press sends a request, which must show up among B's pending requests as A's
        // number.
        bob(list).performClick();
        assertEquals("[\"" + A + "\"]", onServer("ackFriends"));

        server.requestFriend(B, A);
        // The lifecycle is replayed up to resume so that the page reloads and sees the request B
        // made on the server.
        controller.pause().stop().restart().resume(); // the page comes back into view
        waitFor(() -> bobShows(list, "接受"));
        // The same button now accepts, which must make the two accounts friends on the server.
        bob(list).performClick();
        waitFor(() -> bobShows(list, "盟友"));
        assertEquals("[\"" + A + "\"]", onServer("friends"));

        // Once they are friends, a third press deletes the friend, and the row returns to its add
        // state.
        bob(list).performClick();
        waitFor(() -> bobShows(list, "添加"));
        assertEquals("[]", onServer("friends"));
        controller.destroy();
    }

    @Test
    public void rowsStayWithTheShownListUntilAShorterReloadReachesIt() throws Exception {
        ActivityController<PageFriends> controller = Robolectric.buildActivity(PageFriends.class).setup();
        final ListView list = (ListView) controller.get().listView;
        waitFor(() -> bobShows(list, "添加"));
        // The friend is removed only locally. The reload task is then run directly on the test
        // thread, and the row must keep its old text until the refresh that the task queued runs
        // on idle().
        settle();
        LocalDataManager.deleteFriend(B);
        new FriendsSyncListTask(controller.get()).run(); // the background reload, before its refresh
        list.invalidateViews(); // the list redraws its rows meanwhile
        assertEquals("添加", bob(list).getText().toString());
        idle();
        // After idle() the shorter list reaches the adapter and the contact's row is gone.
        assertEquals(null, bob(list));
        controller.destroy();
    }

    @Test
    public void invitesByLocalSmsAndByWeixinShareCarryTheServerTexts() throws Exception {
        // Template 2 carries the SMS text and template 3 the share text, as the asserts at the end
        // show.
        server.setInviteTemplate(2, "Join me on EVS");
        ActivityController<PageFriends> controller = Robolectric.buildActivity(PageFriends.class).setup();
        PageFriends friends = controller.get();
        // The friend phones must include B before the invite, so that the contacts page can drop
        // B's contact.
        waitFor(() -> PageFriends.getFriendPhones() != null && PageFriends.getFriendPhones().contains(B));
        friends.findViewById(R.id.btn_invite_local_friends).performClick();
        waitFor(() -> shadowOf(friends).peekNextStartedActivity() != null);
        Intent intent = shadowOf(friends).getNextStartedActivity();
        server.setInviteTemplate(3, "Come to EVS");
        friends.findViewById(R.id.btn_invite_weixin_friends).performClick();
        waitFor(() -> friends.shareVisible);
        // Item 0 of the share dialog is picked, and the last item shared must carry template 3's
        // text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Come to EVS", UMSocialService.sharedItems.get(UMSocialService.sharedItems.size() - 1).content);
        controller.destroy();

        // the SIM query gives no cursor here
        PageLocalContacts page = Robolectric.buildActivity(PageLocalContacts.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.contacts_list);
        waitFor(() -> list.getAdapter() != null);
        // Of the two contacts, only the one without an account is left, because B's contact is
        // filtered out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dan", ((TextView) row(list, 0).findViewById(R.id.contact_name)).getText().toString());
        assertEquals("D", ((TextView) page.findViewById(R.id.section_title)).getText().toString()); // Dan's, not filtered Bob's
        row(list, 0).findViewById(R.id.btn_invite).performClick();
        // Confirming the dialog and idling the main looper lets the SMS go out, to D with template
        // 2's text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(D, sms.getDestinationAddress());
        assertEquals("Join me on EVS", sms.getText());
    }

    /**
     * Gathers every live thread whose class name ends with MessageService$PollThread, whichever
     * test started it.
     */
    private static Set<Thread> pollThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("MessageService$PollThread")).collect(Collectors.toSet());
    }

    @Test
    public void aSecondStartCommandKeepsTheOnePollThread() {
        // Threads that already exist are taken away from the count, so threads left by other tests
        // do not matter. Two starts must add exactly one thread.
        Set<Thread> before = pollThreads();
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1).startCommand(0, 2);
        Set<Thread> started = pollThreads();
        // Clearing running before the assert lets the new thread stop even if the assert fails.
        MessageService.running = false;
        started.removeAll(before);
        assertEquals(1, started.size());
    }

    @Test
    public void pollNotifiesAnInvitationOpeningFriendsAndStoresTheFriend() throws Exception {
        // C signs up and is then the signed-in account, so the request goes from C to A, after
        // which A signs in again.
        signUp(C, "Co" + C);
        PushRepository.addFriend(A); // C's app asks A
        ValueFormatter.login(A, "secret1"); // A signs in again
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 1002, with texts naming C and a tap that opens the
        // friends page.
        waitFor(() -> shadowOf(manager).getNotification(1002) != null); // the first poll comes after 20 s
        MessageService.running = false;
        Notification n = shadowOf(manager).getNotification(1002);
        assertEquals("新邀请消息", shadowOf(n).getContentTitle());
        assertEquals(C + "邀请您成为他的轻盟友", shadowOf(n).getContentText());
        assertEquals(PageFriends.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The poll must also store C locally as a friend with status 3.
        waitFor(() -> Arrays.stream(LocalDataManager.getFriends()).anyMatch(f -> C.equals(f.phone) && f.status == 3));
    }
}
