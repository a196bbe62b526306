/*
 * Tests friend handling and push polling through ResultDispatcher. Each call reports to a
 * ResultListener with the request code it was given, and the listener files the result text under
 * that code. Friend states are read from the device's friend list by phone number.
 * ValueFormatter.login switches the acting account, so each side of a friendship acts in turn
 * against the same server.
 */
package com.talrarel.evs.friend;

import static org.junit.Assert.assertEquals;

import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.controller.ResultDispatcher;
import com.talrarel.evs.controller.ResultListener;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.ContactInfo;
import com.talrarel.evs.model.ItemInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsTest extends AppTestBase {
    /**
     * Keyed by request code. A repeated code overwrites the earlier result, so the second
     * ackFriend with code 8 is read on its own.
     */
    private final Map<Integer, String> results = new HashMap<>();
    private final ResultListener page = new ResultListener() {
        @Override
        public void onResult(int code, String result) {
            results.put(code, result);
        }

        @Override
        public void onMessage(String message) {
        }
    };

    private static ContactInfo contact(String phone) {
        ContactInfo c = new ContactInfo();
        c.name = "c" + phone;
        c.phone = phone;
        return c;
    }

    /**
     * Returns 0 when the phone is not in the local friend list. The tests only assert values from
     * 1 to 3, which the list itself supplies.
     */
    private static int status(String phone) {
        for (ContactInfo friend : LocalDataManager.getFriends()) {
            if (friend.phone.equals(phone)) return friend.status;
        }
        return 0;
    }

    @Test
    public void friendsQueriedAddedAcceptedAndDeleted() {
        signUp("13900000002", "Beta");
        signUp("13900000001", "Acme");
        ResultDispatcher.getInstance().queryContactsStatus(4, new ArrayList<>(Arrays.asList(
                contact("13900000002"), contact("13900000009"))), page);
        assertEquals("0", results.get(4));
        // After the contacts query, the registered number is listed with status 1. The
        // unregistered number's status is not checked.
        assertEquals(1, status("13900000002"));
        ResultDispatcher.getInstance().addFriend(6, "13900000002", page);
        assertEquals("0", results.get(6));

        ValueFormatter.login("13900000002", "secret1");
        ResultDispatcher.getInstance().queryFriends(5, page);
        // Seen from the invited account after the add, the inviter has status 2. Acceptance moves
        // it to 3, and deletion later brings it back to 1.
        assertEquals(2, status("13900000001"));
        ResultDispatcher.getInstance().ackFriend(8, "13900000001", 1, page);
        assertEquals("0", results.get(8));
        assertEquals(3, status("13900000001"));

        ValueFormatter.login("13900000001", "secret1");
        ResultDispatcher.getInstance().queryFriends(5, page);
        assertEquals(3, status("13900000002"));
        ResultDispatcher.getInstance().deleteFriend(7, "13900000002", page);
        assertEquals("0", results.get(7));
        assertEquals(1, status("13900000002"));
        ResultDispatcher.getInstance().ackFriend(8, "13900000002", 1, page);
        // Accepting a friend who has already been deleted answers "1001" instead of "0".
        assertEquals("1001", results.get(8));
    }

    @Test
    public void pushPolledOnceInviteTemplatesAndThemesRead() {
        signUp("13900000001", "Acme");
        server.push("13900000002", "13900000001", "13900000002", 1);
        List<ItemInfo> pushes = PushRepository.queryPushInfo();
        assertEquals(1, pushes.size());
        assertEquals(1, pushes.get(0).kind);
        assertEquals("13900000002", pushes.get(0).title);
        // A second poll returns nothing, so each push is handed out only once.
        assertEquals(0, PushRepository.queryPushInfo().size());

        server.setInviteTemplate(2, "Join me");
        ResultDispatcher.getInstance().queryMessageTemplate(2, page);
        assertEquals("Join me", results.get(2));

        server.addTheme("classic", "Classic", "album", "light", "grid", "plain", 0, new byte[]{1});
        // syncThemes returns the theme's display name and also stores the theme, which queryThemes
        // reads back by its name.
        assertEquals("Classic", SyncDataImpl.getInstance().syncThemes()[0].displayName);
        assertEquals("classic", LocalDataManager.queryThemes().get(0).name);
    }
}
