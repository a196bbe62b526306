/*
 * Client for the friend, invitation and push endpoints of the interface server. Every public
 * method follows the same sequence. It copies the stored user's password into AppUtils.authToken,
 * sends the request through FileDownloader, and unwraps the {"result":{"resultCode":...}}
 * envelope. When the code is "0", it writes the outcome into LocalDataManager or turns it into
 * model objects. The String-returning methods return the server's resultCode, "-1001" when there
 * was no response body, or "-1003" when the body could not be parsed. queryPushInfo returns a list
 * or null, and queryLocalContactsStatusInServer also returns null for an empty contact list. The
 * token is shared static state, which is why each method sets it immediately before sending.
 */
package com.talrarel.evs.friend;

import android.text.TextUtils;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.ContactInfo;
import com.talrarel.evs.model.ItemInfo;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushRepository {

    private static final String TAG = "FriendImpl";
    /**
     * Every endpoint is on one host that SERVER_HOSTS matches, so FileDownloader.toServerUrl can
     * redirect them all together.
     */
    private static final String URL_INVERT_MESSAGE_INFO = "http://203.0.113.10:80/service/sync/common/config/getInvertMessageInfo";
    private static final String URL_INVITE_SHARE_INFO = "http://203.0.113.10:80/service/sync/common/config/getInviteShareInfo";
    private static final String URL_QUERY_REGISTER_USERS = "http://203.0.113.10:80/service/sync/user/queryRegisterUsers";
    private static final String URL_QUERY_FRIENDS = "http://203.0.113.10:80/service/sync/Friend/queryFriends";
    private static final String URL_ADD_FRIEND = "http://203.0.113.10:80/service/sync/Friend/addFriend";
    private static final String URL_DEL_FRIEND = "http://203.0.113.10:80/service/sync/Friend/delFriend";
    private static final String URL_ACK_FRIEND = "http://203.0.113.10:80/service/sync/Friend/ackFriend";
    private static final String URL_QUERY_PUSH_INFO = "http://203.0.113.10:80/service/sync/push/queryPushInfo";

    /**
     * 获取消息模板（2 为邀请短信，3 为邀请分享）
     */
    public static String getMsgTemplet(int processCode) {
        Logger.logDebug(TAG, "getMsgTemplet processCode = " + processCode);
        String result = "";
        String jsonResult = null;
        String url = null;
        // Must run before the request, because FileDownloader reads the token when it builds the
        // header.
        AppUtils.authToken = UserPrefs.loadUser().password;
        // Any processCode other than 2 or 3 sends no request, so jsonResult stays null and the
        // method returns "-1001".
        if (processCode == 2) {
            url = URL_INVERT_MESSAGE_INFO;
            jsonResult = FileDownloader.get(url);
        } else if (processCode == 3) {
            url = URL_INVITE_SHARE_INFO;
            jsonResult = FileDownloader.get(url);
        }

        if (StringUtils.isBlank(jsonResult)) {
            result = "-1001";
            Logger.logError(TAG, "getMsgTemplet result is null");
        } else {
            JSONObject jsonUserInfo = null;
            JSONObject jsonRes = null;

            try {
                jsonUserInfo = new JSONObject(jsonResult);
                jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");

                // On success the code is replaced by "configvalue" from the top-level object, not
                // from the nested "result". The caller therefore receives either the template text
                // or a non-zero code.
                if ("0".equals(result)) {
                    result = jsonUserInfo.getString("configvalue");
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "getMsgTemplet error " + e.toString());
                result = "-1003";
            }
        }

        return result;
    }

    /**
     * 查询通讯录在服务器中的状态
     */
    public static String queryLocalContactsStatusInServer(
            List<ContactInfo> localContacts) {
        Logger.logDebug(TAG, "queryLocalContactsStatusInServer");
        // An empty input returns null, not one of the numeric codes the other branches return.
        if (localContacts == null || localContacts.size() == 0) {
            Logger.logError(TAG, "queryLocalContactsStatusInServer localContacts is null");
            return null;
        }

        int length = localContacts.size();
        String[] phones = new String[length];

        for (int i = 0; i < length; i++) {
            phones[i] = localContacts.get(i).phone;
        }

        // The body is assembled by hand as {"myaccount":"<name>",<accounts part>}. This relies on
        // toJsonStringArray yielding a key/value member without braces, since the braces are added
        // two lines below.
        String accountsStr = StringUtils.toJsonStringArray("accounts", phones);
        accountsStr = "\"myaccount\":\"" + UserPrefs.loadUser().name + "\"" + "," + accountsStr;
        accountsStr = "{" + accountsStr + "}";
        List<String> registerUsers;
        List<String> friendUsers;
        AppUtils.authToken = UserPrefs.loadUser().password;
        String jsonResult = FileDownloader.post(URL_QUERY_REGISTER_USERS, accountsStr);

        //返回结果
        String result = "";

        if (TextUtils.isEmpty(jsonResult)) {
            result = "-1001";
            Logger.logError(TAG, "queryLocalContactsStatusInServer result is null");
        } else {
            try {
                JSONObject jsonUserInfo = new JSONObject(jsonResult);
                JSONObject jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");

                if (result.equals("0")) {
                    JSONArray jsonFriends = jsonUserInfo
                            .getJSONArray("registerUsers");
                    registerUsers = DataUtil.jsonArrayToList(jsonFriends);
                    jsonFriends = jsonUserInfo
                            .getJSONArray("friendUsers");
                    friendUsers = DataUtil.jsonArrayToList(jsonFriends);
                    // The order matters. Friends are marked 3 first and registered users 1
                    // afterwards, so a phone that appears in both lists ends with status 1.
                    setContactStatus(localContacts, friendUsers, 3);
                    setContactStatus(localContacts, registerUsers, 1);
                    List<ContactInfo> contacts = new ArrayList<>();

                    for (int i = 0; i < length; i++) {
                        // Contacts that match neither list keep the status they came in with. They
                        // are stored only if that status is non-zero.
                        if (localContacts.get(i).status != 0) {
                            contacts.add(localContacts.get(i));
                        }
                    }

                    ContactInfo[] friendArr = contacts
                            .toArray(new ContactInfo[0]);
                    // Passes true as the flag, while every other caller in this class passes
                    // false.
                    LocalDataManager.updateFriends(friendArr, true);
                } else {
                    // A non-zero code is logged and returned unchanged, and local data is not
                    // touched.
                    Logger.logError(TAG, "queryLocalContactsStatusInServer error " + result);
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "queryLocalContactsStatusInServer error " + e.toString());
                result = "-1003";
            }
        }

        return result;
    }

    /**
     * 查询好友列表
     */
    public static String queryFriends() {
        Logger.logDebug(TAG, "queryFriends");
        String result;
        List<ContactInfo> friends;
        JSONObject jsonReq = new JSONObject();
        try {
            // If put fails, the error is only printed and the request is still sent.
            jsonReq.put("account", UserPrefs.loadUser().name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = jsonReq.toString();
        AppUtils.authToken = UserPrefs.loadUser().password;
        String jsonResult = FileDownloader.post(URL_QUERY_FRIENDS, param);

        if (TextUtils.isEmpty(jsonResult)) {
            result = "-1001";
            Logger.logError(TAG, "queryFriends result is null");
        } else {
            try {
                JSONObject jsonUserInfo = new JSONObject(jsonResult);
                JSONObject jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");

                // Entries from "friends" are stored with status 3 and entries from "ackFriends"
                // with status 2. Each array element is used as both the name and the phone.
                if (result.equals("0")) {
                    //好友
                    JSONArray jsonFriends = jsonUserInfo
                            .getJSONArray("friends");
                    //已确认的邀请好友
                    JSONArray jsonAckFriends = jsonUserInfo
                            .getJSONArray("ackFriends");
                    friends = new ArrayList<>();

                    //好友
                    int length = jsonFriends.length();
                    for (int i = 0; i < length; i++) {
                        ContactInfo contact = new ContactInfo();
                        // A non-string element causes a ClassCastException, which the
                        // JSONException catch below does not handle.
                        contact.name = (String) jsonFriends.get(i);
                        contact.phone = contact.name;
                        contact.status = 3;
                        friends.add(contact);
                    }

                    //已确认的邀请好友
                    length = jsonAckFriends.length();
                    for (int i = 0; i < length; i++) {
                        ContactInfo contact = new ContactInfo();
                        contact.name = (String) jsonAckFriends.get(i);
                        contact.phone = contact.name;
                        contact.status = 2;
                        friends.add(contact);
                    }

                    ContactInfo[] friendArr = friends
                            .toArray(new ContactInfo[0]);
                    // Both lists are written in one call, friends first.
                    LocalDataManager.updateFriends(friendArr, false);
                } else {
                    Logger.logError(TAG, "queryFriends error " + result);
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "queryFriends error " + e.toString());
                result = "-1003";
            }
        }

        return result;
    }

    /**
     * 增加好友
     */
    public static String addFriend(String phone) {
        Logger.logDebug(TAG, "addFriend");
        String result;
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("sender", UserPrefs.loadUser().name);
            jsonReq.put("reciver", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonReq.toString();
        AppUtils.authToken = UserPrefs.loadUser().password;
        // Only the result code is returned. No local record is changed here.
        String jsonResult = FileDownloader.post(URL_ADD_FRIEND, param);

        if (TextUtils.isEmpty(jsonResult)) {
            result = "-1001";
            Logger.logError(TAG, "addFriend result is null");
        } else {
            try {
                JSONObject jsonUserInfo = new JSONObject(jsonResult);
                JSONObject jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");
            } catch (JSONException e) {
                Logger.logError(TAG, "addFriend error " + e.toString());
                result = "-1003";
            }
        }

        return result;
    }

    /**
     * 删除好友
     */
    public static String delFriend(String phone) {
        Logger.logDebug(TAG, "delFriend");
        String result;
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("sender", UserPrefs.loadUser().name);
            jsonReq.put("reciver", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = jsonReq.toString();
        AppUtils.authToken = UserPrefs.loadUser().password;
        String jsonResult = FileDownloader.post(URL_DEL_FRIEND, param);

        if (TextUtils.isEmpty(jsonResult)) {
            result = "-1001";
            Logger.logError(TAG, "delFriend result is null");
        } else {
            try {
                JSONObject jsonUserInfo = new JSONObject(jsonResult);
                JSONObject jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");

                // On success the contact is not removed locally. It is rewritten with status 1.
                if ("0".equals(result)) {
                    ContactInfo contact = new ContactInfo();
                    contact.phone = phone;
                    contact.status = 1;
                    ContactInfo[] friendArr = new ContactInfo[] {contact};
                    LocalDataManager.updateFriends(friendArr, false);
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "delFriend error " + e.toString());
                result = "-1003";
            }
        }

        return result;
    }

    /**
     * 确认好友
     */
    public static String ackFriend(String phone, int status) {
        Logger.logDebug(TAG, "ackFriend");
        String result;
        JSONObject jsonReq = new JSONObject();

        try {
            // Sender and receiver are the reverse of addFriend: the other party is the sender and
            // the current user is the receiver.
            jsonReq.put("sender", phone);
            jsonReq.put("reciver", UserPrefs.loadUser().name);
            jsonReq.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = jsonReq.toString();
        AppUtils.authToken = UserPrefs.loadUser().password;
        String jsonResult = FileDownloader.post(URL_ACK_FRIEND, param);

        if (TextUtils.isEmpty(jsonResult)) {
            result = "-1001";
            Logger.logError(TAG, "ackFriend result is null");
        } else {
            try {
                JSONObject jsonUserInfo = new JSONObject(jsonResult);
                JSONObject jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");

                // The local status is set to 3 whatever status value was sent to the server.
                if ("0".equals(result)) {
                    ContactInfo contact = new ContactInfo();
                    contact.phone = phone;
                    contact.status = 3;
                    ContactInfo[] friendArr = new ContactInfo[] {contact};
                    LocalDataManager.updateFriends(friendArr, false);
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "delFriend error " + e.toString());
                result = "-1003";
            }
        }

        return result;
    }

    /**
     * 查询下发信息
     */
    public static List<ItemInfo> queryPushInfo() {
        Logger.logDebug(TAG, "queryPushInfo");
        String result;
        JSONObject jsonReq = new JSONObject();

        try {
            jsonReq.put("reciver", UserPrefs.loadUser().name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = jsonReq.toString();
        AppUtils.authToken = UserPrefs.loadUser().password;
        String jsonResult = FileDownloader.post(URL_QUERY_PUSH_INFO, param);
        // Stays null for an empty response or a non-"0" code. It becomes an empty list when the
        // code is "0" but "pushList" is absent.
        List<ItemInfo> pushList = null;

        if (TextUtils.isEmpty(jsonResult)) {
            Logger.logError(TAG, "queryPushInfo result is null");
        } else {
            try {
                Logger.logError(TAG, "queryPushInfo result = " + jsonResult);
                JSONObject jsonUserInfo = new JSONObject(jsonResult);
                JSONObject jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");

                if ("0".equals(result)) {
                    pushList = new ArrayList<>();

                    if (jsonUserInfo.has("pushList")) {
                        JSONArray jsonPushList = jsonUserInfo.getJSONArray("pushList");
                        int length = jsonPushList.length();

                        for (int i = 0; i < length; i++) {
                            // A non-object element throws ClassCastException, which is not caught
                            // here.
                            JSONObject jsonPush = (JSONObject) jsonPushList.get(i);
                            ItemInfo push = new ItemInfo();
                            // A missing "sender", "message" or "type" field throws JSONException,
                            // and the catch then drops every item collected so far.
                            push.title = jsonPush.getString("sender");
                            push.text = jsonPush.getString("message");
                            push.kind = jsonPush.getInt("type");
                            pushList.add(push);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "queryPushInfo error " + e.toString());
                pushList = null;
            }
        }

        return pushList;
    }

    private static void setContactStatus(List<ContactInfo> contactList,
                                         List<String> phoneList, int status) {
        // A null list counts as empty, so the method then changes nothing.
        int contactCount = (contactList == null) ? 0 : contactList.size();
        int phoneCount = (phoneList == null) ? 0 : phoneList.size();
        int i, j;

        for (i = 0; i < phoneCount; i++) {
            for (j = 0; j < contactCount; j++) {
                // Compares every phone with every contact. All contacts that share a matching
                // phone are updated, and a contact with a null phone throws NullPointerException.
                if (contactList.get(j).phone.equals(phoneList.get(i))) {
                    contactList.get(j).status = status;
                }
            }
        }
    }
}
