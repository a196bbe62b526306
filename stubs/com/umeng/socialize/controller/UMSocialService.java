package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.a.a;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMShareBoardListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Umeng social SDK's service object (share board, Weixin sign-in, Weixin user
 * info). Plain: no share or sign-in server. The board is a list dialog of the two Weixin
 * targets; a chosen target counts as shared and the item is kept in {@link #sharedItems}. The
 * Weixin account signed in as is the one a run or test gave {@link #setWeixinAccount}; with none,
 * authorisation fails. Answers come later on the main thread, as from a server.
 */
public class UMSocialService {
    /** Every item shared in this run, oldest first. */
    public static final List<SocializeEntity> sharedItems =
            Collections.synchronizedList(new ArrayList<SocializeEntity>());

    /** {union id, nickname} of the Weixin account, or null. */
    private static volatile String[] weixinAccount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog board;

    /** Sets the Weixin account the authorisation signs in as; a null union id removes it. */
    public static void setWeixinAccount(String unionId, String nickname) {
        weixinAccount = unionId == null ? null : new String[] {unionId, nickname};
    }

    /** Opens the share board for the content; title, url and image may be null. */
    public void openShareBoard(Activity activity, final String title, final String content,
            final String url, final Bitmap image, final UMShareBoardListener boardListener,
            final SnsPostListener postListener) {
        a();
        final SHARE_MEDIA[] targets = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        final Dialog dialog = new AlertDialog.Builder(activity)
                .setItems(new CharSequence[] {"微信", "微信朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        SocializeEntity entity = new SocializeEntity(targets[which], title, content, url, image);
                        postListener.a();
                        sharedItems.add(entity);
                        postListener.a(targets[which], 200, entity);
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (board == dialog) {
                    board = null;
                }
                boardListener.b();
            }
        });
        board = dialog;
        dialog.show();
        boardListener.a();
    }

    /** Closes the share board if it is open. */
    public void a() {
        if (board != null) {
            board.dismiss();
        }
    }

    /** Authorises with the platform; the Bundle given on success carries "uid". */
    public void authorize(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(platform);
                String[] account = weixinAccount;
                if (platform != SHARE_MEDIA.WEIXIN || account == null) {
                    listener.a(new a("没有可登录的微信账号"), platform);
                    return;
                }
                Bundle value = new Bundle();
                value.putString("uid", account[0]);
                listener.a(value, platform);
            }
        });
    }

    /** Gets the user info: status 200 with "unionid" and "nickname", else -101 (not authorised). */
    public void a(Context context, final SHARE_MEDIA platform, final UMDataListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
                String[] account = weixinAccount;
                if (platform != SHARE_MEDIA.WEIXIN || account == null) {
                    listener.a(-101, null);
                    return;
                }
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("unionid", account[0]);
                info.put("nickname", account[1]);
                listener.a(200, info);
            }
        });
    }
}
