/*
 * Stand-in for Tencent's TRTC SDK, whose served AAR is native Android code that cannot load on the JVM
 * (a cloud audio/video service, camera and renderer). Rooms live in this JVM, keyed by room id and shared
 * by every TRTCCloud: the device's sharedInstance, and other parties' made with the public constructor.
 * Events go to the listeners on the main looper. There is no camera, microphone or renderer: video views
 * stay empty and every volume is 0; mute and audio route go to the device's AudioManager.
 */
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TRTCCloud {

    private static final int ERR_ENTER_ROOM_PARAM = -3316;
    private static final Map<Integer, List<TRTCCloud>> sRooms = new HashMap<>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static TRTCCloud sInstance;

    private final AudioManager mAudioManager;
    private final List<TRTCCloudListener> mListeners = new CopyOnWriteArrayList<>();
    private final TXBeautyManager mBeautyManager = new TXBeautyManager() {
    };
    private TRTCCloudDef.TRTCParams mParams;
    private List<TRTCCloud> mRoom;
    private boolean mVideoOn;
    private int mVolumeInterval;
    private final Runnable mVolumeTask = new Runnable() {
        @Override
        public void run() {
            if (mRoom == null) return;
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            for (TRTCCloud member : mRoom) {
                TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                info.userId = member == TRTCCloud.this ? "" : member.mParams.userId;
                volumes.add(info);
            }
            emit(TRTCCloud.this, l -> l.onUserVoiceVolume(volumes, 0));
            sMain.postDelayed(this, mVolumeInterval);
        }
    };

    public TRTCCloud(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) sInstance = new TRTCCloud(context.getApplicationContext());
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance == null) return;
        sInstance.exitRoom();
        sInstance.mListeners.clear();
        sInstance = null;
    }

    public void addListener(TRTCCloudListener listener) {
        mListeners.add(listener);
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        if (params == null || params.sdkAppId <= 0 || params.roomId <= 0 || isEmpty(params.userId) || isEmpty(params.userSig)) {
            emit(this, l -> l.onError(ERR_ENTER_ROOM_PARAM, "enterRoom param invalid", null));
            emit(this, l -> l.onEnterRoom(ERR_ENTER_ROOM_PARAM));
            return;
        }
        exitRoom();
        mParams = params;
        synchronized (sRooms) {
            mRoom = sRooms.computeIfAbsent(params.roomId, id -> new CopyOnWriteArrayList<>());
        }
        for (TRTCCloud other : mRoom) {
            other.arrive(this);
            arrive(other);
        }
        mRoom.add(this);
        emit(this, l -> l.onEnterRoom(SystemClock.elapsedRealtime() - start + 1));
    }

    /** Tells this member that another one is in the room, and whether it sends video. */
    private void arrive(TRTCCloud other) {
        String userId = other.mParams.userId;
        boolean videoOn = other.mVideoOn;
        emit(this, l -> l.onRemoteUserEnterRoom(userId));
        if (videoOn) emit(this, l -> l.onUserVideoAvailable(userId, true));
    }

    public void exitRoom() {
        if (mRoom == null) return;
        sMain.removeCallbacks(mVolumeTask);
        synchronized (sRooms) {
            mRoom.remove(this);
            if (mRoom.isEmpty()) sRooms.remove(mParams.roomId);
        }
        String userId = mParams.userId;
        for (TRTCCloud other : mRoom) emit(other, l -> l.onRemoteUserLeaveRoom(userId, 0));
        mRoom = null;
        emit(this, l -> l.onExitRoom(0));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        setVideo(true);
    }

    public void stopLocalPreview() {
        setVideo(false);
    }

    private void setVideo(boolean on) {
        mVideoOn = on;
        if (mRoom == null) return;
        String userId = mParams.userId;
        for (TRTCCloud other : mRoom) {
            if (other != this) emit(other, l -> l.onUserVideoAvailable(userId, on));
        }
    }

    /** Nothing renders here: the view stays empty. */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId, int streamType) {
    }

    /** Nothing is encoded here: there is no camera. */
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    /** Nothing is captured here: there is no microphone. */
    public void startLocalAudio(int quality) {
    }

    public void muteLocalAudio(boolean mute) {
        mAudioManager.setMicrophoneMute(mute);
    }

    public void setAudioRoute(int route) {
        mAudioManager.setSpeakerphoneOn(route == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
    }

    public void enableAudioVolumeEvaluation(boolean enable, TRTCCloudDef.TRTCAudioVolumeEvaluateParams params) {
        sMain.removeCallbacks(mVolumeTask);
        mVolumeInterval = params.interval;
        if (enable && mVolumeInterval > 0) sMain.postDelayed(mVolumeTask, mVolumeInterval);
    }

    /** The camera can't fail to switch when there is none: 0, success. */
    public TXDeviceManager getDeviceManager() {
        return frontCamera -> 0;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void emit(TRTCCloud target, Consumer<TRTCCloudListener> event) {
        sMain.post(() -> {
            for (TRTCCloudListener listener : target.mListeners) event.accept(listener);
        });
    }
}
