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
    public void dispatchFirstValue(String first,String second,ResultListener listener){
        String result = ValueFormatter.login(first,second);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    /**
     * Argument order differs: extra is passed last to bindUnion.
     */
    public void dispatchCombinedValue(String extra,String first,String second,ResultListener listener){
        String result = ValueFormatter.bindUnion(first,second,extra);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    public void dispatchSingleValue(String value,ResultListener listener){
        String result = ValueFormatter.unionLogin(value);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    public static String formatValue(String value,boolean flag){
        return DateHelper.sendCaptcha(value,flag);
    }
    /**
     * Validates date against pattern before extracting. The listener gets a result either way.
     */
    public void dispatchYearIfValid(String date,String pattern,String first,String second, ResultListener listener){
        String result;
        if(DateHelper.isValid(date,pattern)){
            result = DateHelper.register(date,first,second);
        }else{
            // fallback code when the check fails
            result = "2005";
        }
        if(listener != null){
            listener.onMessage(result);
        }
    }

    public void dispatchFormattedValue(String date,String first,String second,String third,ResultListener listener){
        String result = DateHelper.registerUnion(date,first,second,third);
        if(listener != null){
            listener.onMessage(result);
        }
    }

    /**
     * Same fallback as dispatchYearIfValid: a date that fails the pattern check yields "2005".
     */
    public void dispatchYearOfDate(String date,String pattern,String field,ResultListener listener) {
        String result;
        if(DateHelper.isValid(date,pattern)){
            result = DateHelper.resetPassword(date,field);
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
            } catch (Exception nfe) {
            }
        } else {
            company = LocalDataManager.getFirstCompany();
            if (company != null) {
                AppUtils.INVALID_INDEX = company.appFlag;
                Intent intent = new Intent(activity, PageHome.class);
                try {
                    activity.startActivity(intent);
                } catch (Exception nfe) {
                }
            } else {
                activity.startActivity(new Intent(activity, PageAddCompany.class));
            }
        }
    }
}
