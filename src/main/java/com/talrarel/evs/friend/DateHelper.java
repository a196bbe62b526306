/*
 * Static helpers for the sign-up side of the account service. Each one builds a JSON body, hashes
 * any password with the phone number through DigestUtils.encodeWithSalt, and passes the body to
 * ValueFormatter.request. That method posts the body, returns the server's result code and, on
 * success with a user in the reply, saves that user. A JSONException while building a body is only
 * printed, so the request still goes out with whatever fields were set.
 */
package com.talrarel.evs.friend;

import com.talrarel.evs.util.DigestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册与重置密码：短信验证码的获取与校验、手机号注册、微信注册并绑定、重置密码。
 * 返回服务器的结果码："1000" 成功（用户已保存），"3002" 手机号已注册，"3003" 公司名已被使用，
 * "2005" 验证码不正确，"3001" 账号不存在。
 */
public class DateHelper {

    /**
     * All five endpoints share one host and port with the ones in ValueFormatter, so moving the
     * server means changing every such constant in both classes.
     */
    private static final String URL_SEND_CAPTCHA = "http://203.0.113.10:80/service/sync/user/sendCaptcha";
    private static final String URL_CHECK_CAPTCHA = "http://203.0.113.10:80/service/sync/user/checkCaptcha";
    private static final String URL_REGISTER = "http://203.0.113.10:80/service/sync/user/register";
    private static final String URL_REGISTER_UNION = "http://203.0.113.10:80/service/sync/user/registerUnion";
    private static final String URL_RESET_PASSWORD = "http://203.0.113.10:80/service/sync/user/resetPassword";

    /**
     * 请求短信验证码（isModify 为 true 时用于重置密码）
     * @return 发送成功时非空
     */
    public static String sendCaptcha(String phone, boolean isModify) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("account", phone);
            // type is 1 for a reset-password code and 0 for a sign-up code.
            jsonReq.put("type", isModify ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ValueFormatter.request(URL_SEND_CAPTCHA, jsonReq);
        // Turns every other result, including -1001 and -1003 from request, into the empty string,
        // so callers only ever see "1000" or "".
        return ValueFormatter.CODE_SUCCESS.equals(result) ? result : "";
    }

    /**
     * 由服务器校验验证码
     */
    public static boolean isValid(String phone, String captcha) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("account", phone);
            jsonReq.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any code other than "1000", including no reply or an unreadable one, counts as invalid.
        return ValueFormatter.CODE_SUCCESS.equals(ValueFormatter.request(URL_CHECK_CAPTCHA, jsonReq));
    }

    /**
     * 手机号注册，同时创建公司
     */
    public static String register(String phone, String companyName, String pwd) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("account", phone);
            jsonReq.put("companyname", companyName);
            // The phone number is passed as the salt, the same way login, bindUnion and
            // resetPassword hash, so every call computes the password value alike.
            jsonReq.put("password", DigestUtils.encodeWithSalt(phone, pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the raw code, for example "3002" when the phone is taken; this differs from
        // sendCaptcha, which reduces the code to success or empty.
        return ValueFormatter.request(URL_REGISTER, jsonReq);
    }

    /**
     * 重置密码
     */
    public static String resetPassword(String phone, String pwd) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("account", phone);
            jsonReq.put("password", DigestUtils.encodeWithSalt(phone, pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ValueFormatter.request(URL_RESET_PASSWORD, jsonReq);
    }

    /**
     * 注册手机账号并绑定微信unionid
     */
    public static String registerUnion(String unionUid, String phone, String nickname, String pwd) {
        JSONObject jsonReq = new JSONObject();
        try {
            // The union id is sent together with the new phone account's fields in one body.
            jsonReq.put("unionid", unionUid);
            jsonReq.put("account", phone);
            jsonReq.put("nickname", nickname);
            jsonReq.put("password", DigestUtils.encodeWithSalt(phone, pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ValueFormatter.request(URL_REGISTER_UNION, jsonReq);
    }
}
