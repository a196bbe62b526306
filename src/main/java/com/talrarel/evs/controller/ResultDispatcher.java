package com.talrarel.evs.controller;

import com.talrarel.evs.friend.PushRepository;
import com.talrarel.evs.model.ContactInfo;

import java.util.List;

/**
 * Runs a PushRepository query synchronously and passes its string result, tagged with the caller's
 * code, to onResult.
 */
public class ResultDispatcher {
    private static ResultDispatcher instance;

    public static ResultDispatcher getInstance(){
        if(instance == null){
            instance = new ResultDispatcher();
        }

        return instance;
    }

    /**
     * The query runs even when listener is null; the result is then dropped.
     */
    public void dispatchMessage(int code,ResultListener listener){
        String result = PushRepository.getMsgTemplet(code);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    /**
     * Here code only tags the result; the contacts list decides what is queried.
     */
    public void dispatchMessageList(int code,List<ContactInfo> contacts,ResultListener listener){
        String result = PushRepository.queryLocalContactsStatusInServer(contacts);
        if(listener != null){
            listener.onResult(code,result);
        }
    }

    public void dispatchDefaultMessage(int code,ResultListener listener){
        String result = PushRepository.queryFriends();
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    public void dispatchMessageText(int code,String text,ResultListener listener){
        String result = PushRepository.addFriend(text);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    public void dispatchEncodedMessage(int code,String text,ResultListener listener){
        String result = PushRepository.delFriend(text);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    public void dispatchMessagePaged(int code,String keyword,int page,ResultListener listener){
        String result = PushRepository.ackFriend(keyword,page);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
}
