/*
 * Exposes a uni-app native component that runs one-to-one and group video calls through the
 * TRTCCalling engine and lays out the call's video views for JavaScript callers. init must run
 * first. It requests runtime permissions, decides isAuth, and creates the engine, the beauty
 * manager, dataModel and the view collections that later methods read. Each JS method turns its
 * options into engine or view calls and replies once through its callback, with either {status} on
 * success or {code, msg} on failure; listener events instead flow through one kept-alive callback.
 * Local and remote TXCloudVideoViews sit in mContainer at positions scaled from a caller rect.
 * showFloatingWindow can move them into a draggable system overlay that snaps to a screen edge,
 * until a tap on it or hideFloatingWindow moves them back.
 */
package com.garviren.tencenttrtcvideocall;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvideocall.model.TRTCCalling;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 视频通话
 */
public class RYTrtcVideoCall extends UniComponent {

    /**
     * Obtained in init from TRTCCalling.sharedInstance and set to null by destroy, so every
     * engine-backed method needs init to have run since the last destroy.
     */
    private TRTCCalling mVideoCall;
    /**
     * Taken from the engine in init; the beauty, whiteness, ruddy, sharpness and filter methods
     * all act on this object.
     */
    private TXBeautyManager mBeautyManager;
    /**
     * Kept so that its delegate can be removed from the engine before a replacement is registered,
     * or on removeVideoCallListener.
     */
    private RYVideoCallListener mVideoCallListener;
    private RYTrtcVideoCallDataModel dataModel;
    /**
     * Set only in init. Encoder settings, view updates, beauty, filters and both floating-window
     * methods reply with code 110 and do nothing else while it is false.
     */
    private Boolean isAuth;
    private View mMainViewLayout;
    /**
     * Root of the overlay window built by showFloatingWindow; it is added to and removed from
     * mWindowManager, not the component's own view tree.
     */
    private View floatingViewLayout;
    /**
     * RelativeLayout from the video_call layout; every video view is placed in it with a width,
     * height and top-left margin taken from the caller's rect.
     */
    private RelativeLayout mContainer;
    private RelativeLayout mFloatingContainer;
    /**
     * The callback given to setVideoCallListener, kept alive so the listener can deliver many
     * events through it.
     */
    private UniJSCallback mVideoCallListenCallback;
    /**
     * Still image shown in the overlay only when no video view exists; it is null otherwise.
     */
    private ImageView imageView;
    /**
     * Maps a remote userId to the view startRemoteView created for it; stopRemoteView drops the
     * entry, and the floating-window code checks its size to choose image or video mode.
     */
    private Map<String, TXCloudVideoView> mRemoteViewList;
    private TXCloudVideoView mLocalView;
    /**
     * Ids whose remote views are currently inside the floating container; the list is emptied when
     * those views move back.
     */
    private ArrayList<String> remoteUserIdList;
    /**
     * Drag state for the overlay, in raw screen pixels: the down point for the move threshold, the
     * last touch point for step-by-step moves, and the window and screen widths used for edge
     * snapping.
     */
    private int mWidth, mStopX, mStopY, mStartX, mStartY, mTouchCurrentX, mTouchCurrentY, mTouchStartX, mTouchStartY, mScreenWidth;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private WindowManager mWindowManager;
    private boolean mIsMove;
    private Boolean isUserVolume;
    /**
     * True while the overlay window is on screen. The video views' touch listeners, destroy and
     * hideFloatingWindow read it.
     */
    private Boolean isFloating;

    public RYTrtcVideoCall(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // The inflated layout becomes the component's host view; mContainer inside it receives all
        // video views.
        mMainViewLayout = View.inflate(this.getContext(), R.layout.video_call, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        // This only asks for permissions. The request is asynchronous, and init carries on without
        // waiting for the user's answer.
        checkPermission();
        Boolean isServerAuth = false;
        if (options.containsKey("isServerAuth")) isServerAuth = options.getBooleanValue("isServerAuth");
        // isAuth ends true only when isServerAuth is true, sdkAppId is present, and the server
        // check on sdkAppId, package name and module name succeeds; otherwise it is false.
        if (isServerAuth && options.containsKey("sdkAppId")) {
            String packageName = getContext().getPackageName();
            int sdkAppId = options.getIntValue("sdkAppId");
            JSONObject data = new JSONObject();
            data.put("sdkAppId", sdkAppId);
            data.put("packageName", packageName);
            data.put("module", "trtcvideocall");
            isAuth = RYVideoCallUtils.getInstance().checkAuth("/app/trtcvideocall/auth", data);
        } else {
            isAuth = false;
        }
        // These collections start empty here, so init must come before any view method that reads
        // mRemoteViewList or remoteUserIdList.
        dataModel = RYTrtcVideoCallDataModel.getInstance();
        mRemoteViewList = new HashMap<>();
        remoteUserIdList = new ArrayList<>();
        isFloating = false;
        mVideoCall = TRTCCalling.sharedInstance(this.getContext());
        mBeautyManager = mVideoCall.getBeautyManager();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVideoCallListener(JSONObject options, UniJSCallback callback) {
        // Dropping the previous delegate first keeps a single listener attached, so repeated calls
        // do not deliver each event twice.
        if (mVideoCallListener != null) mVideoCall.removeDelegate(mVideoCallListener.getListener());
        mVideoCallListenCallback = callback;
        // A missing isUserVolume reads as false through fastjson's getBooleanValue.
        isUserVolume = options.getBooleanValue("isUserVolume");
        mVideoCallListener = new RYVideoCallListener();
        mVideoCallListener.setCallback(mVideoCallListenCallback);
        mVideoCallListener.setIsUserVolume(isUserVolume);
        mVideoCall.addDelegate(mVideoCallListener.getListener());
        JSONObject data = new JSONObject();
        data.put("status", true);
        // invokeAndKeepAlive leaves the callback usable after this first {status:true} reply, so
        // the listener can send later events through the same callback.
        mVideoCallListenCallback.invokeAndKeepAlive(data);
    }

    @UniJSMethod(uiThread = false)
    public void removeVideoCallListener(JSONObject options, UniJSCallback callback) {
        // Clears the stored event callback; the listener is then detached from the engine and
        // dropped.
        if (mVideoCallListenCallback != null) mVideoCallListenCallback = null;
        mVideoCall.removeDelegate(mVideoCallListener.getListener());
        mVideoCallListener = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject options, UniJSCallback callback) {
        ((Activity) this.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The overlay belongs to the system WindowManager, not to the component, so it has to be
        // removed explicitly while it is still shown.
        if (isFloating) mWindowManager.removeView(floatingViewLayout);
        mVideoCall.destroy();
        // After this, dataModel and mVideoCall are null until init runs again.
        dataModel = null;
        mVideoCall = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, UniJSCallback callback) {
        // A missing sdkAppId or userId ends the call with code 110 before the engine is touched.
        if (!options.containsKey("sdkAppId") || !options.containsKey("userId")) {
            callbackParam(callback, "sdkAppId和userId参数为必填");
            return;
        }
        int sdkAppId = options.getIntValue("sdkAppId");
        String userId = options.getString("userId");
        // The userSig source is chosen in order: an explicit userSig option, then one fetched from
        // the server for this userId when isAuth is true, otherwise code 110.
        String userSig = "";
        if (options.containsKey("userSig"))
            userSig = options.getString("userSig");
        else if (isAuth)
            userSig = RYVideoCallUtils.getInstance().getUserSig("/app/trtcvideocall/getusersig", userId);
        else {
            callbackParam(callback, "userSig参数为必填");
            return;
        }
        // The reply waits for the engine. onSuccess sends {status:true}, and onError passes the
        // engine's own code and message through callbackFail.
        mVideoCall.login(sdkAppId, userId, userSig, new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback, errCode, errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject options, UniJSCallback callback) {
        // Same reply pattern as login: the callback fires only when the engine reports the logout
        // result.
        mVideoCall.logout(new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback, errCode, errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setVideoEncoderParam(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Only resolution and bitrate are required. resMode defaults to 0, fps to 15,
        // minVideoBitrate to 0, and enableAdjustRes to false when absent.
        if (!options.containsKey("videoResolution") || !options.containsKey("videoBitrate")) {
            callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        int videoResolution = options.getIntValue("videoResolution");
        // The caller's resolution and resolution mode pass through dataModel's hy mapping methods
        // before they reach the encoder params; fps and bitrates are used as given.
        videoResolution = dataModel.hyVideoResolution(videoResolution);
        int resMode = 0;
        if (options.containsKey("resMode")) resMode = options.getIntValue("resMode");
        resMode = dataModel.hyVideoResolutionMode(resMode);
        int videoFps = 15;
        if (options.containsKey("videoFps")) videoFps = options.getIntValue("videoFps");
        int videoBitrate = options.getIntValue("videoBitrate");
        int minVideoBitrate = 0;
        if (options.containsKey("minVideoBitrate")) minVideoBitrate = options.getIntValue("minVideoBitrate");
        boolean enableAdjustRes = options.getBooleanValue("enableAdjustRes");
        TRTCCloudDef.TRTCVideoEncParam params = new TRTCCloudDef.TRTCVideoEncParam();
        params.videoResolution = videoResolution;
        params.videoResolutionMode = resMode;
        params.videoFps = videoFps;
        params.videoBitrate = videoBitrate;
        params.minVideoBitrate = minVideoBitrate;
        params.enableAdjustRes = enableAdjustRes;
        mVideoCall.setVideoEncoderParam(params);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void call(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // The type comes from dataModel.hyCallType with the fixed argument 1, so call and
        // groupCall always request the same call type. call invites exactly one user.
        int callType = dataModel.hyCallType(1);
        List<String> userIdList = new ArrayList<>();
        userIdList.add(userId);
        mVideoCall.call(userIdList, callType);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void groupCall(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("userIdList")) {
            callbackParam(callback, "userIdList参数为必填");
            return;
        }
        // Each array element is read as a string. groupId stays null when it is not given.
        JSONArray userIdList = options.getJSONArray("userIdList");
        String groupId = null;
        if (options.containsKey("groupId")) groupId = options.getString("groupId");
        List<String> lists = new ArrayList<>();
        for (int i = 0; i < userIdList.size(); i++) {
            lists.add(userIdList.getString(i));
        }
        int callType = dataModel.hyCallType(1);
        // Success is replied right after handing the list to the engine, without waiting for any
        // user to answer.
        mVideoCall.groupCall(lists, callType, groupId);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void accept(JSONObject options, UniJSCallback callback) {
        // accept, reject and hangup all reply success immediately after the engine call, whatever
        // the engine later reports.
        mVideoCall.accept();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void reject(JSONObject options, UniJSCallback callback) {
        mVideoCall.reject();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void hangup(JSONObject options, UniJSCallback callback) {
        mVideoCall.hangup();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void startRemoteView(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("userId") || !options.containsKey("rect")) {
            callbackParam(callback, "userId和rect参数为必填");
            return;
        }
        String userId = options.getString("userId");
        JSONObject rect = options.getJSONObject("rect");
        // Each rect value is scaled by pixToDip. w and h become the view size, and x and y become
        // its left and top margins inside mContainer.
        int x = pixToDip(rect.getIntValue("x"));
        int y = pixToDip(rect.getIntValue("y"));
        int w = pixToDip(rect.getIntValue("w"));
        int h = pixToDip(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);
        TXCloudVideoView remoteView = new TXCloudVideoView(this.getContext());
        // The new view is stored under userId so that updateRemoteView, stopRemoteView and the
        // floating window can find it later.
        mRemoteViewList.put(userId, remoteView);
        // Reacting to a confirmed single tap, rather than to the first tap, keeps a double tap
        // from firing onClick. The event carries type 1 and the userId, while the local view sends
        // type 0, so JS can tell them apart.
        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Map<String, Object> param = new HashMap<String, Object>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("type", 1);
                detail.put("userId", userId);
                param.put("detail", detail);
                fireEvent("onClick", param);
                return true;
            }
        });
        remoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // The detector sees every event. When not floating, the view consumes the touch.
                // While floating it returns false, so the event is not consumed here and can reach
                // the overlay's drag and tap handlers.
                return !isFloating;
            }
        });
        // The view is placed in mContainer and then handed to the engine, which renders that
        // user's stream into it.
        mContainer.addView(remoteView, layoutParams);
        mVideoCall.startRemoteView(userId, remoteView);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // Looked up by userId, so only views created by startRemoteView can be updated.
        TXCloudVideoView remoteView = mRemoteViewList.get(userId);
        if (options.containsKey("rect")) {
            JSONObject rect = options.getJSONObject("rect");
            int x = pixToDip(rect.getIntValue("x"));
            int y = pixToDip(rect.getIntValue("y"));
            int w = pixToDip(rect.getIntValue("w"));
            int h = pixToDip(rect.getIntValue("h"));
            // A rect replaces the whole layout params, size and margins together, using the same
            // pixToDip scaling as startRemoteView.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(x, y, 0, 0);
            remoteView.setLayoutParams(layoutParams);
        }
        Boolean isFront = false;
        if (options.containsKey("isFront")) isFront = options.getBooleanValue("isFront");
        // bringToFront reorders the RelativeLayout's children; requestLayout and invalidate make
        // the new stacking order show on screen.
        if (isFront) {
            remoteView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopRemoteView(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // The view leaves the container and the map before the engine stops rendering for that
        // user.
        TXCloudVideoView remoteView = mRemoteViewList.get(userId);
        mContainer.removeView(remoteView);
        mRemoteViewList.remove(userId);
        mVideoCall.stopRemoteView(userId);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void openCamera(JSONObject options, UniJSCallback callback) {
        // Here isFront is the camera choice passed to openCamera, and it reads false when absent.
        // It is read before the rect check.
        Boolean isFront = options.getBooleanValue("isFront");
        if (!options.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        int x = pixToDip(rect.getIntValue("x"));
        int y = pixToDip(rect.getIntValue("y"));
        int w = pixToDip(rect.getIntValue("w"));
        int h = pixToDip(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);
        // Each call builds a fresh local view and replaces the mLocalView reference.
        mLocalView = new TXCloudVideoView(this.getContext());
        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Map<String, Object> param = new HashMap<String, Object>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("type", 0);
                param.put("detail", detail);
                fireEvent("onClick", param);
                return true;
            }
        });
        mLocalView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Same touch rule as the remote views: consumed unless the overlay is showing.
                return !isFloating;
            }
        });
        mContainer.addView(mLocalView, layoutParams);
        mVideoCall.openCamera(isFront, mLocalView);
        ((Activity) this.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (options.containsKey("rect")) {
            JSONObject rect = options.getJSONObject("rect");
            int x = pixToDip(rect.getIntValue("x"));
            int y = pixToDip(rect.getIntValue("y"));
            int w = pixToDip(rect.getIntValue("w"));
            int h = pixToDip(rect.getIntValue("h"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(x, y, 0, 0);
            // As with remote views, a rect replaces both size and margins. Without rect, only the
            // optional bring-to-front step runs.
            mLocalView.setLayoutParams(layoutParams);
        }
        Boolean isFront = false;
        if (options.containsKey("isFront")) isFront = options.getBooleanValue("isFront");
        if (isFront) {
            mLocalView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void switchCamera(JSONObject options, UniJSCallback callback) {
        Boolean isFront = false;
        // isFront defaults to false when absent and goes straight to the engine.
        if (options.containsKey("isFront")) isFront = options.getBooleanValue("isFront");
        mVideoCall.switchCamera(isFront);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void closeCamera(JSONObject options, UniJSCallback callback) {
        // The local view is taken off the screen and then the engine closes the camera.
        mContainer.removeView(mLocalView);
        mVideoCall.closeCamera();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMicMute(JSONObject options, UniJSCallback callback) {
        Boolean isMute = false;
        // Absent options mean false for both mute and hands-free.
        if (options.containsKey("isMute")) isMute = options.getBooleanValue("isMute");
        mVideoCall.setMicMute(isMute);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setHandsFree(JSONObject options, UniJSCallback callback) {
        Boolean isHandsFree = false;
        if (options.containsKey("isHandsFree")) isHandsFree = options.getBooleanValue("isHandsFree");
        mVideoCall.setHandsFree(isHandsFree);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("mode")) {
            callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = options.getIntValue("mode");
        // The mode passes through dataModel.hyBeautyStyle before use. The level setters below pass
        // their value unchanged.
        mode = dataModel.hyBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(mode);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        int level = options.getIntValue("level");
        mBeautyManager.setBeautyLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        int level = options.getIntValue("level");
        mBeautyManager.setWhitenessLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        int level = options.getIntValue("level");
        mBeautyManager.setRuddyLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableSharpnessEnhancement(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        Boolean enable = options.getBooleanValue("enable");
        mBeautyManager.enableSharpnessEnhancement(enable);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setFilter(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        Bitmap bitmap = null;
        // img is treated as a file path decoded by BitmapFactory. Without img, a null bitmap is
        // passed to setFilter.
        if (options.containsKey("img")) {
            String img = options.getString("img");
            bitmap = BitmapFactory.decodeFile(img);
        }
        mBeautyManager.setFilter(bitmap);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setFilterStrength(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("strength")) {
            callbackParam(callback, "strength参数为必填");
            return;
        }
        // Strength is read as a float and passed on unchanged.
        float strength = options.getFloatValue("strength");
        mBeautyManager.setFilterStrength(strength);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        // Checks run in the order auth, rect, already shown, overlay permission. Each failure
        // replies code 110 and returns before any window state changes.
        if (isFloating) {
            callbackParam(callback, "悬浮窗已显示");
            return;
        }
        // From API 23, overlay windows need a user grant. This opens the app's overlay settings
        // and fails the call, so the caller must call again after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.getContext())) {
            this.getContext().startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getContext().getPackageName())));
            callbackParam(callback, "请先开启悬浮窗权限");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        int x = pixToDip(rect.getIntValue("x"));
        int y = pixToDip(rect.getIntValue("y"));
        int w = pixToDip(rect.getIntValue("w"));
        int h = pixToDip(rect.getIntValue("h"));
        // Set before the content is built. The only later early return, for a missing img, puts it
        // back to false.
        isFloating = true;
        mWindowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowLayoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is used from API 26, and TYPE_PHONE on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//解决声明悬浮窗,android 8.0以上需要设置
        } else {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag and snap code change directly.
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the overlay.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowLayoutParams.format = PixelFormat.TRANSPARENT;
        mWindowLayoutParams.x = x;
        mWindowLayoutParams.y = y;
        mWindowLayoutParams.width = w; //悬浮窗大小
        mWindowLayoutParams.height = h;
        floatingViewLayout = View.inflate(this.getContext(), R.layout.floating_window, null);
        mFloatingContainer = floatingViewLayout.findViewById(R.id.container);
        // With no local view and no remote view, the overlay shows only the still image from img.
        // Otherwise the existing video views move into it.
        if (mLocalView == null && mRemoteViewList.size() == 0) {
            Bitmap bitmap = null;
            if (options.containsKey("img")) {
                String img = options.getString("img");
                bitmap = BitmapFactory.decodeFile(img);
            }else{
                isFloating = false;
                callbackParam(callback, "img参数为必填");
                return;
            }
            imageView = new ImageView(this.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            mFloatingContainer.addView(imageView);
        } else {
            if (options.containsKey("remoteUserIdList")){
                // Ids that have a remote view are appended to the field list. hideFloatingWindow and
                // the tap handler walk the same list to move those views back, then clear it.
                JSONArray requestedUserIds = options.getJSONArray("remoteUserIdList");
                for (int i = 0; i < requestedUserIds.size(); i++) {
                    String userId = requestedUserIds.getString(i);
                    if (mRemoteViewList.containsKey(userId)) remoteUserIdList.add(userId);
                }
                // Each view leaves mContainer before joining mFloatingContainer, because an
                // Android view can have only one parent at a time.
                for (int i = 0; i < remoteUserIdList.size(); i++) {
                    String userId = remoteUserIdList.get(i);
                    View remoteView = mRemoteViewList.get(userId);
                    mContainer.removeView(remoteView);
                    mFloatingContainer.addView(remoteView);
                }
            }
            // The local view is moved whenever it exists, whatever remoteUserIdList holds.
            if (mLocalView != null) {
                mContainer.removeView(mLocalView);
                mFloatingContainer.addView(mLocalView);
            }
        }
        mWindowManager.addView(floatingViewLayout, mWindowLayoutParams);
        // The screen width is read once, when the window is shown, and the snapping code reuses
        // it.
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mWidth = w;
        floatingViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down event resets mIsMove. It records the point twice: mStart for the
                        // move threshold, and mTouchStart as the base for step-by-step moves.
                        mIsMove = false;
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mTouchCurrentX = (int) event.getRawX();
                        mTouchCurrentY = (int) event.getRawY();
                        if (mWindowManager != null && mFloatingContainer != null) {
                            // Each move adds only the delta since the previous event. For example,
                            // raw x going from 100 to 112 shifts the window x by 12.
                            mWindowLayoutParams.x += mTouchCurrentX - mTouchStartX;
                            mWindowLayoutParams.y += mTouchCurrentY - mTouchStartY;
                            mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
                        }
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        // falls through to ACTION_UP, which snaps only on release
                    case MotionEvent.ACTION_UP:
                        mStopX = (int) event.getRawX();
                        mStopY = (int) event.getRawY();
                        // Moving 5 pixels or more on either axis from the down point counts as a
                        // drag; anything smaller stays a tap.
                        if (Math.abs(mStartX - mStopX) >= 5 || Math.abs(mStartY - mStopY) >= 5) {
                            mIsMove = true;
                            if (mFloatingContainer != null && event.getAction() == MotionEvent.ACTION_UP) {
                                mWidth = w;
                                // The snap side follows the last move x against half the screen.
                                // With a screen 1080 wide and w = 300, a release after reaching
                                // 700 (above 540) animates to x = 780; a release below 540
                                // animates to x = 0.
                                if (mTouchCurrentX > mScreenWidth / 2) {
                                    startScroll(mWindowLayoutParams.x, mScreenWidth - mWidth, false);
                                } else {
                                    startScroll(mWindowLayoutParams.x, 0, true);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning true once dragging consumes the events, so the view's own handling and
                // its click listener do not run after a drag. A tap returns false and reaches the
                // click listener below.
                return mIsMove;
            }
        });
        floatingViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap restores the views the same way hideFloatingWindow does, then fires
                // onFloatingTap with an empty payload.
                isFloating = false;
                // Image mode is detected by the same test showFloatingWindow used to build the
                // window.
                if (mLocalView == null && mRemoteViewList.size() == 0){
                    mFloatingContainer.removeView(imageView);
                    imageView = null;
                }else{
                    if (remoteUserIdList != null){
                        for (int i = 0; i < remoteUserIdList.size(); i++) {
                            View view = mRemoteViewList.get(remoteUserIdList.get(i));
                            mFloatingContainer.removeView(view);
                            mContainer.addView(view);
                        }
                        remoteUserIdList.clear();
                    }
                    if (mLocalView != null) {
                        mFloatingContainer.removeView(mLocalView);
                        mContainer.addView(mLocalView);
                    }
                }
                // The overlay is removed only after its children have been moved back into
                // mContainer.
                mWindowManager.removeView(floatingViewLayout);
                Map<String, Object> param = new HashMap<String, Object>();
                fireEvent("onFloatingTap", param);
            }
        });
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // A window that is not shown, or that a tap already closed, has nothing left to hide.
        if (!isFloating) {
            callbackSucc(callback);
            return;
        }
        isFloating = false;
        // The view moves are the reverse of showFloatingWindow's. Each view leaves the floating
        // container before it rejoins mContainer; the still image is dropped.
        if (imageView != null) {
            mFloatingContainer.removeView(imageView);
            imageView = null;
        }
        // Only ids recorded by showFloatingWindow are moved back, so remote views left in
        // mContainer are not touched.
        if (remoteUserIdList != null){
            for (int i = 0; i < remoteUserIdList.size(); i++) {
                View view = mRemoteViewList.get(remoteUserIdList.get(i));
                mFloatingContainer.removeView(view);
                mContainer.addView(view);
            }
            remoteUserIdList.clear();
        }
        if (mLocalView != null) {
            mFloatingContainer.removeView(mLocalView);
            mContainer.addView(mLocalView);
        }
        // The window itself goes last, once nothing needed remains in mFloatingContainer.
        mWindowManager.removeView(floatingViewLayout);
        callbackSucc(callback);
    }

    /**
     * Animates the overlay's x over 300 ms. The animator's end value only sets its range; each
     * frame recomputes x from the fraction. Left: x·(1−f), so from 200 it passes 100 at halfway
     * and ends at 0. Right: x + (screenWidth − x − mWidth)·f, so from 700 on a 1080 screen with
     * width 300 it reaches 740 at halfway and ends at 780.
     */
    private void startScroll(int leftMargin, int rightMargin, final boolean left) {
        ValueAnimator animator = ValueAnimator.ofFloat(leftMargin, rightMargin).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames that arrive after the window manager or view is gone change nothing.
                if (mWindowManager == null || floatingViewLayout == null) return;
                if (left) {
                    mWindowLayoutParams.x = (int) (leftMargin * (1 - animation.getAnimatedFraction()));
                } else {
                    mWindowLayoutParams.x = (int) (leftMargin + (mScreenWidth - leftMargin - mWidth) * animation.getAnimatedFraction());
                }
                // Every frame also clamps y, so a drag past the top or bottom is pulled back while
                // snapping.
                calculateHeight();
                mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
            }
        });
        animator.start();
    }

    /**
     * Clamps y between 0 and the display height minus the view height and the status bar height.
     * For example, 1920 − 400 − 60 gives a maximum of 1460. The status bar height comes from the
     * platform's status_bar_height dimension.
     */
    private void calculateHeight() {
        if (mWindowManager == null) {
            return;
        }
        int view_h = floatingViewLayout.getHeight();
        int phone_h = mWindowManager.getDefaultDisplay().getHeight();
        int resourceId = this.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int heightStatusBar = this.getContext().getResources().getDimensionPixelSize(resourceId);//状态栏高度
        if (mWindowLayoutParams.y < 0) {
            mWindowLayoutParams.y = 0;
        } else if (mWindowLayoutParams.y > (phone_h - view_h - heightStatusBar)) {
            mWindowLayoutParams.y = phone_h - view_h - heightStatusBar;
        }
    }

    /**
     * Only on API 23 and later, it collects any of the four permissions not yet granted and
     * requests them in one prompt with request code 4096. It returns false when it asks, and true
     * when all are granted or the API is older.
     */
    private Boolean checkPermission() {
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions((Activity) this.getContext(), permissionList.toArray(new String[0]), 4096);
                return false;
            }
        }
        return true;
    }

    /**
     * Multiplies by densityDpi / 160 and truncates. At densityDpi 480 the factor is 3, so 100
     * becomes 300; at 160 the value is unchanged.
     */
    public int pixToDip(int pixValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return (int) (pixValue*((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Failure replies have the shape {code, msg}, while success replies carry {status} instead, so
     * callers can tell them apart by key.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg){
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        callback.invoke(data);
    }

    /**
     * Missing parameters and failed preconditions all use code 110.
     */
    private void callbackParam(UniJSCallback callback, String msg){
        callbackParam(callback, 110, msg);
    }

    /**
     * Success replies carry a single status field, which is true in every call shown.
     */
    private void callbackSucc(UniJSCallback callback, Boolean status){
        JSONObject data = new JSONObject();
        data.put("status", status);
        callback.invoke(data);
    }

    private void callbackSucc(UniJSCallback callback){
        callbackSucc(callback, true);
    }

    /**
     * Same shape as callbackParam. Engine failures pass the engine's own error code through here.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg){
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        callback.invoke(data);
    }

    /**
     * Fills in code 911 when the caller gives only a message.
     */
    private void callbackFail(UniJSCallback callback, String msg){
        callbackFail(callback, 911, msg);
    }
}
