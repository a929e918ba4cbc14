/*
 * Stand-in for Tencent IM (not served; a server): login state of one device. getInstance() is this device;
 * another V2TIMManager made with the public constructor plays another device in the same JVM.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class V2TIMManager {

    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final Handler sMain = new Handler(Looper.getMainLooper());
    /** The logged-in users, by userID. */
    static final Map<String, V2TIMManager> sOnline = new HashMap<>();
    private static V2TIMManager sInstance;

    private final V2TIMSignalingManager mSignalingManager = new V2TIMSignalingManager(this);
    private int mSdkAppId;
    String mUserId;

    public static synchronized V2TIMManager getInstance() {
        if (sInstance == null) sInstance = new V2TIMManager();
        return sInstance;
    }

    /**
     * Context and config are ignored in this stub, while the real SDK uses them to set itself up.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        mSdkAppId = sdkAppID;
        return sdkAppID > 0;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        // Any non-empty userSig logs in here, unlike the real service, which checks the signature
        // against the sdkAppID and userID.
        if (mSdkAppId <= 0 || userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            sMain.post(() -> callback.onError(ERR_INVALID_PARAMETERS, "invalid sdkAppID, userID or userSig"));
            return;
        }
        synchronized (sOnline) {
            if (mUserId != null) sOnline.remove(mUserId, this);
            mUserId = userID;
            sOnline.put(userID, this);
        }
        sMain.post(callback::onSuccess);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (sOnline) {
            if (mUserId != null) sOnline.remove(mUserId, this);
            mUserId = null;
        }
        sMain.post(callback::onSuccess);
    }

    public V2TIMSignalingManager getSignalingManager() {
        return mSignalingManager;
    }
}
