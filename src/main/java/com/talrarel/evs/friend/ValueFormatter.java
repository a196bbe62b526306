/*
 * Sends account requests to the server and reads the replies. login, bindUnion and unionLogin
 * build JSON bodies, and all of them go through request, which DateHelper uses too. request posts
 * through FileDownloader.post and reads result.resultCode from the reply. When that code is the
 * success code and the reply has a user, it saves the user; if the user has a company, it also
 * syncs that company and reloads the config before returning.
 */
package com.talrarel.evs.friend;

import android.text.TextUtils;

import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DigestUtils;
import com.talrarel.evs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录：手机号+密码登录、微信unionid登录、把微信unionid绑定到已注册的手机账号。
 * 返回服务器的结果码："1000" 成功（用户已保存，账号的公司已同步到本机），"3001" 账号不存在；-1001 无响应，-1003 解析失败。
 */
public class ValueFormatter {

    private static final String TAG = "ValueFormatter";
    /**
     * Package-visible so that DateHelper compares its results against the same success code.
     */
    static final String CODE_SUCCESS = "1000";
    private static final String URL_LOGIN = "http://203.0.113.10:80/service/sync/user/login";
    private static final String URL_UNION_LOGIN = "http://203.0.113.10:80/service/sync/user/unionLogin";
    private static final String URL_BIND_UNION = "http://203.0.113.10:80/service/sync/user/bindUnion";

    /**
     * 手机号+密码登录
     */
    public static String login(String phone, String pwd) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("account", phone);
            // Hashed with the phone as the salt, the same way DateHelper's register and
            // resetPassword hash it.
            jsonReq.put("password", DigestUtils.encodeWithSalt(phone, pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(URL_LOGIN, jsonReq);
    }

    /**
     * 把微信unionid绑定到已注册的手机账号
     */
    public static String bindUnion(String phone, String pwd, String unionUid) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("account", phone);
            jsonReq.put("password", DigestUtils.encodeWithSalt(phone, pwd));
            jsonReq.put("unionid", unionUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(URL_BIND_UNION, jsonReq);
    }

    /**
     * 微信unionid登录
     */
    public static String unionLogin(String unionId) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("unionid", unionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(URL_UNION_LOGIN, jsonReq);
    }

    /**
     * 发送账号请求，返回结果码；成功且带有用户信息时保存用户
     */
    static String request(String url, JSONObject jsonReq) {
        String jsonResult = FileDownloader.post(url, jsonReq.toString());
        String result;

        // A null or empty reply gives -1001 without any parsing.
        if (TextUtils.isEmpty(jsonResult)) {
            result = "-1001";
            Logger.logError(TAG, "request result is null");
        } else {
            try {
                JSONObject jsonUserInfo = new JSONObject(jsonResult);
                // A reply without result or resultCode throws JSONException and becomes -1003,
                // even though the post itself returned something.
                JSONObject jsonRes = jsonUserInfo.getJSONObject("result");
                result = jsonRes.getString("resultCode");

                // A success reply without a user returns the code and leaves the stored state
                // unchanged.
                if (CODE_SUCCESS.equals(result) && jsonUserInfo.has("user")) {
                    JSONObject jsonUser = jsonUserInfo.getJSONObject("user");
                    Customer.CustomerUser user = new Customer.CustomerUser(jsonUser);
                    // companyid is optional; without it, groupId keeps whatever the CustomerUser
                    // constructor set, and the sync below runs only when groupId is above 0.
                    if (jsonUser.has("companyid")) {
                        user.groupId = jsonUser.getInt("companyid");
                    }
                    // The user is saved before the company sync, and the sync's UpdateErrors is
                    // never read back, so the returned code reflects only the account reply.
                    UserPrefs.saveUser(user);
                    // the account's company comes onto the device before the caller goes on
                    if (user.groupId > 0) {
                        SyncDataImpl.getInstance().syncCompany(user.groupId, new UpdateErrors());
                        AppUtils.reloadConfig();
                    }
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "request error " + e.toString());
                result = "-1003";
            }
        }

        return result;
    }
}
