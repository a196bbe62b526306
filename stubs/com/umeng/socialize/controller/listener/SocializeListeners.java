/*
 * Only declares callback interfaces; nothing here invokes them, so each method's timing depends on
 * the caller and implementers.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

/**
 * Stands in for the Umeng social SDK's listener interfaces, as ui/ShareBoardCallback,
 * ShareResultListener, LoginAuthListener and UserInfoListener implement them.
 */
public class SocializeListeners {

    /** a(): the share board is shown; b(): it is dismissed. */
    public interface UMShareBoardListener {
        void a();

        void b();
    }

    /** a(): a share starts; a(platform, status, entity): it ended, status 200 = shared. */
    public interface SnsPostListener {
        void a();

        void a(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }

    /** Authorisation started, failed, succeeded (the Bundle carries "uid"), cancelled. */
    public interface UMAuthListener {
        void a(SHARE_MEDIA platform);

        void a(com.umeng.socialize.a.a error, SHARE_MEDIA platform);

        void a(Bundle value, SHARE_MEDIA platform);

        void b(SHARE_MEDIA platform);
    }

    /** a(): the request starts; a(status, info): user info, status 200 = got it. */
    public interface UMDataListener {
        void a();

        void a(int status, Map<String, Object> info);
    }
}
