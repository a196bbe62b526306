/*
 * Forwards friend, contact and template requests to PushRepository through one shared instance.
 * Each method takes the caller's request code, makes the repository call, and then passes that
 * same code and the string reply to the listener, if there is one. Because the code comes back
 * unchanged, one listener can tell apart the replies to several requests.
 */
package com.talrarel.evs.controller;

import com.talrarel.evs.friend.PushRepository;
import com.talrarel.evs.model.ContactInfo;

import java.util.List;

public class ResultDispatcher {
    private static ResultDispatcher instance;

    public static ResultDispatcher getInstance(){
        if(instance == null){
            instance = new ResultDispatcher();
        }

        return instance;
    }

    /**
     * The code serves both as the template key sent to the repository and as the tag passed back
     * to the listener.
     */
    public void queryMessageTemplate(int code,ResultListener listener){
        String result = PushRepository.getMsgTemplet(code);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    /**
     * The whole contacts list goes to the server check in one call, and the reply is a single
     * string for all of them.
     */
    public void queryContactsStatus(int code,List<ContactInfo> contacts,ResultListener listener){
        String result = PushRepository.queryLocalContactsStatusInServer(contacts);
        if(listener != null){
            listener.onResult(code,result);
        }
    }

    public void queryFriends(int code,ResultListener listener){
        String result = PushRepository.queryFriends();
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    public void addFriend(int code,String phone,ResultListener listener){
        String result = PushRepository.addFriend(phone);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    public void deleteFriend(int code,String phone,ResultListener listener){
        String result = PushRepository.delFriend(phone);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
    /**
     * Passes status through to the repository unchanged, alongside the phone.
     */
    public void ackFriend(int code,String phone,int status,ResultListener listener){
        String result = PushRepository.ackFriend(phone,status);
        if(listener != null){
            listener.onResult(code,result);
        }
    }
}
