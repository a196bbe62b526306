package com.talrarel.evs.controller;

import android.content.Context;
import android.content.Intent;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.DateHelper;
import com.talrarel.evs.friend.ValueFormatter;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.ui.PageAddCompany;
import com.talrarel.evs.ui.PageHome;
import com.talrarel.evs.util.AppUtils;

/**
 * Runs ValueFormatter and DateHelper calls and delivers the string result through onMessage.
 */
public class NavigationHelper {
    private static NavigationHelper instance;

    public static NavigationHelper getInstance(){
        if(instance == null){
            instance = new NavigationHelper();
        }

        return instance;
    }
    public void login(String phone,String pwd,ResultListener listener){
        String result = ValueFormatter.login(phone,pwd);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    /**
     * Argument order differs: unionUid is passed last to bindUnion.
     */
    public void bindUnion(String unionUid,String phone,String pwd,ResultListener listener){
        String result = ValueFormatter.bindUnion(phone,pwd,unionUid);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    public void unionLogin(String unionId,ResultListener listener){
        String result = ValueFormatter.unionLogin(unionId);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    public static String sendCaptcha(String phone,boolean isModify){
        return DateHelper.sendCaptcha(phone,isModify);
    }
    /**
     * Has the server check the captcha before registering. The listener gets a result either way.
     */
    public void register(String phone,String captcha,String companyName,String pwd, ResultListener listener){
        String result;
        if(DateHelper.isValid(phone,captcha)){
            result = DateHelper.register(phone,companyName,pwd);
        }else{
            // the code for a wrong captcha
            result = "2005";
        }
        if(listener != null){
            listener.onMessage(result);
        }
    }

    public void registerUnion(String unionUid,String phone,String nickname,String pwd,ResultListener listener){
        String result = DateHelper.registerUnion(unionUid,phone,nickname,pwd);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    /**
     * Same fallback as register: a captcha the server rejects yields "2005".
     */
    public void resetPassword(String phone,String captcha,String pwd,ResultListener listener) {
        String result;
        if(DateHelper.isValid(phone,captcha)){
            result = DateHelper.resetPassword(phone,pwd);
        }else{
            result = "2005";
        }
        if(listener != null){
            listener.onMessage(result);
        }
    }

    /**
     * Mode 2 resets INVALID_INDEX to 0 and opens the home page. Any other mode needs a stored
     * company, copies its appFlag first, and opens PageAddCompany if none exists. Exceptions from
     * startActivity are ignored.
     */
    public void openHome(Context activity) {
        CompanyInfo company;
        if (AppUtils.mode == 2) {
            AppUtils.INVALID_INDEX = 0;
            Intent intent = new Intent(activity, PageHome.class);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            company = LocalDataManager.getFirstCompany();
            if (company != null) {
                AppUtils.INVALID_INDEX = company.appFlag;
                Intent intent = new Intent(activity, PageHome.class);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                activity.startActivity(new Intent(activity, PageAddCompany.class));
            }
        }
    }
}
