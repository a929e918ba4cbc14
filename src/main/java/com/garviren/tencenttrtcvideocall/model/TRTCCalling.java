/*
 * Runs one-to-one and group calls from a process-wide singleton. An outgoing call enters a TRTC
 * room with a random id and sends IM signalling invitations whose JSON payload carries that room
 * id and the call type. An incoming invitation is parsed for the same fields, so accept can enter
 * the inviter's room. Room events and signalling replies update the set of users in the room and
 * the map of unanswered outgoing invites, and checkCallEnd leaves the room once both are empty.
 * Every event fans out to the registered delegates, and login must succeed first because enterRoom
 * reuses the stored app id, user id and signature.
 */
package com.garviren.tencenttrtcvideocall.model;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * One-to-one and group calls: the room, camera and audio through TRTC, the invitations through IM
 * signalling. A call ends when no one is left in its room and no invitation is unanswered.
 */
public class TRTCCalling {

    /**
     * These values are written as call_type in invitations. They differ from the 0 and 1 JS
     * indexes that the data model maps onto them.
     */
    public static final int TYPE_AUDIO_CALL = 1;
    public static final int TYPE_VIDEO_CALL = 2;

    /**
     * Reports the outcome of login or logout, forwarding the IM SDK's code and description on
     * failure.
     */
    public interface ActionCallBack {
        void onError(int code, String msg);

        void onSuccess();
    }

    private static TRTCCalling sInstance;

    private final Context mContext;
    private final TRTCCloud mTRTCCloud;
    /**
     * Copy-on-write, so a delegate added or removed while notifyDelegates runs does not disturb
     * the iteration already in progress.
     */
    private final List<TRTCCallingDelegate> mDelegates = new CopyOnWriteArrayList<>();
    private int mSdkAppId;
    private String mUserId;
    private String mUserSig;
    /** The room of the current call; 0 outside a call. */
    private int mRoomId;
    /**
     * Holds the type of the current or pending call; an incoming invitation overwrites it with the
     * inviter's call_type.
     */
    private int mCallType;
    /** The unanswered incoming invitation and its room. */
    private String mInviteId;
    private int mInviteRoomId;
    /** Unanswered outgoing invitations: invite id by invitee. */
    private final Map<String, String> mInvitees = new HashMap<>();
    /**
     * Holds the remote users now in the room. When this set and mInvitees are both empty,
     * checkCallEnd ends the call.
     */
    private final Set<String> mRoomUsers = new HashSet<>();

    /**
     * Shared completion for every signalling action; only failures reach the delegates, as
     * onError.
     */
    private final V2TIMCallback mSignalingCallback = new V2TIMCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String desc) {
            notifyDelegates(d -> d.onError(code, desc));
        }
    };

    private final V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            // Busy guard: while in a room, or while an invitation is still unanswered, a new
            // invitation is rejected at once and the delegates never hear of it.
            if (mRoomId != 0 || mInviteId != null) {
                signaling().reject(inviteID, null, mSignalingCallback);
                return;
            }
            // The payload is the JSON that groupCall writes; a missing room_id or call_type reads
            // as 0.
            JSONObject call = JSON.parseObject(data);
            mInviteId = inviteID;
            mInviteRoomId = call.getIntValue("room_id");
            mCallType = call.getIntValue("call_type");
            // A null or empty group id counts as a one-to-one invitation.
            boolean isFromGroup = groupID != null && !groupID.isEmpty();
            notifyDelegates(d -> d.onInvited(inviter, inviteeList, isFromGroup, mCallType));
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            // remove(key, value) succeeds only when this invitee's recorded invite id matches. A
            // rejection of an older or unrelated invitation is therefore ignored.
            if (!mInvitees.remove(invitee, inviteID)) return;
            notifyDelegates(d -> d.onReject(invitee));
            checkCallEnd();
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            // Only the pending incoming invitation can be cancelled; any other id is ignored.
            if (!inviteID.equals(mInviteId)) return;
            mInviteId = null;
            notifyDelegates(TRTCCallingDelegate::onCallingCancel);
        }
    };

    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            notifyDelegates(d -> d.onError(errCode, errMsg));
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            mRoomUsers.add(userId);
            // Entering the room counts as answering, so this user no longer keeps the call open as
            // an invitee.
            mInvitees.remove(userId);
            notifyDelegates(d -> d.onUserEnter(userId));
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            mRoomUsers.remove(userId);
            notifyDelegates(d -> d.onUserLeave(userId));
            // The user who left may have been the last one, so the end condition is checked again.
            checkCallEnd();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            notifyDelegates(d -> d.onUserVideoAvailable(userId, available));
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            Map<String, Integer> volumeMap = new HashMap<>();
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // TRTC reports the local user with an empty userId, which is keyed under mUserId
                // here. Alone in a call, alice therefore gets a map of {alice: level}.
                volumeMap.put(info.userId.isEmpty() ? mUserId : info.userId, info.volume);
            }
            notifyDelegates(d -> d.onUserVoiceVolume(volumeMap));
        }
    };

    private TRTCCalling(Context context) {
        mContext = context.getApplicationContext();
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        // Both listeners are attached for the instance's whole life. destroy removes the
        // signalling listener and destroys the shared TRTC cloud.
        mTRTCCloud.addListener(mTRTCListener);
        signaling().addSignalingListener(mSignalingListener);
    }

    public static synchronized TRTCCalling sharedInstance(Context context) {
        if (sInstance == null) sInstance = new TRTCCalling(context);
        return sInstance;
    }

    private static V2TIMSignalingManager signaling() {
        return V2TIMManager.getInstance().getSignalingManager();
    }

    public void addDelegate(TRTCCallingDelegate delegate) {
        mDelegates.add(delegate);
    }

    public void removeDelegate(TRTCCallingDelegate delegate) {
        mDelegates.remove(delegate);
    }

    private void notifyDelegates(Consumer<TRTCCallingDelegate> event) {
        for (TRTCCallingDelegate delegate : mDelegates) event.accept(delegate);
    }

    /**
     * initSDK runs on every login with the given app id. The credentials are stored only in
     * onSuccess, so a failed login leaves any earlier ones in place.
     */
    public void login(int sdkAppId, String userId, String userSig, ActionCallBack callback) {
        V2TIMManager.getInstance().initSDK(mContext, sdkAppId, new V2TIMSDKConfig());
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                mSdkAppId = sdkAppId;
                mUserId = userId;
                mUserSig = userSig;
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public void logout(ActionCallBack callback) {
        // Hangs up first so the room and invitations are released before the IM logout; mUserId is
        // cleared only after logout succeeds.
        hangup();
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                mUserId = null;
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public void call(List<String> userIdList, int type) {
        groupCall(userIdList, type, null);
    }

    /**
     * Enters a new room unless already in a call, then invites each user, through the group when a
     * groupId is given.
     */
    public void groupCall(List<String> userIdList, int type, String groupId) {
        // Runs only when not already in a call. The fresh room id lies in 1 to Integer.MAX_VALUE,
        // never 0, because 0 means no call. Inside a call, type is ignored and the invitations
        // carry the current mCallType.
        if (mRoomId == 0) enterRoom(new Random().nextInt(Integer.MAX_VALUE) + 1, type);
        JSONObject data = new JSONObject();
        data.put("room_id", mRoomId);
        data.put("call_type", mCallType);
        String json = data.toJSONString();
        boolean inGroup = groupId != null && !groupId.isEmpty();
        // A group call sends one invitation whose id is shared by every invitee.
        String groupInviteId = inGroup ? signaling().inviteInGroup(groupId, userIdList, json, false, 0, mSignalingCallback) : null;
        for (String userId : userIdList) {
            String inviteId = inGroup ? groupInviteId : signaling().invite(userId, json, false, null, 0, mSignalingCallback);
            if (inviteId != null) mInvitees.put(userId, inviteId);
        }
    }

    public void accept() {
        if (mInviteId == null) return;
        // The invite id is cleared before entering the room. From then on, mRoomId marks the call
        // in progress for the busy guard and for hangup.
        signaling().accept(mInviteId, null, mSignalingCallback);
        mInviteId = null;
        enterRoom(mInviteRoomId, mCallType);
    }

    public void reject() {
        if (mInviteId == null) return;
        signaling().reject(mInviteId, null, mSignalingCallback);
        mInviteId = null;
    }

    /**
     * Rejects a pending incoming call; else cancels the unanswered invitations and leaves the room.
     */
    public void hangup() {
        // With an incoming invitation pending, hangup only rejects it and leaves no room.
        if (mInviteId != null) {
            reject();
            return;
        }
        // Copied into a set so that a group invitation shared by several invitees is cancelled
        // once.
        for (String inviteId : new HashSet<>(mInvitees.values())) {
            signaling().cancel(inviteId, null, mSignalingCallback);
        }
        leaveRoom();
    }

    private void enterRoom(int roomId, int type) {
        mRoomId = roomId;
        mCallType = type;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mSdkAppId;
        params.userId = mUserId;
        params.userSig = mUserSig;
        params.roomId = roomId;
        // The call type picks the TRTC scene; any value other than TYPE_VIDEO_CALL enters as an
        // audio call.
        mTRTCCloud.enterRoom(params, type == TYPE_VIDEO_CALL ? TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL : TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        // Volume evaluation starts on every room entry and is what drives onUserVoiceVolume.
        mTRTCCloud.enableAudioVolumeEvaluation(true, new TRTCCloudDef.TRTCAudioVolumeEvaluateParams());
    }

    private void leaveRoom() {
        // Returns early outside a call, so a second hangup or a logout outside a call does nothing
        // here.
        if (mRoomId == 0) return;
        mTRTCCloud.exitRoom();
        mRoomId = 0;
        mRoomUsers.clear();
        mInvitees.clear();
    }

    private void checkCallEnd() {
        // The call ends only inside a call, with nobody in the room and no invitation pending. For
        // example, if one invitee rejects while another is still invited, the call stays up.
        if (mRoomId == 0 || !mRoomUsers.isEmpty() || !mInvitees.isEmpty()) return;
        leaveRoom();
        notifyDelegates(TRTCCallingDelegate::onCallEnd);
    }

    public void openCamera(boolean isFrontCamera, TXCloudVideoView view) {
        mTRTCCloud.startLocalPreview(isFrontCamera, view);
    }

    public void switchCamera(boolean isFrontCamera) {
        mTRTCCloud.getDeviceManager().switchCamera(isFrontCamera);
    }

    public void closeCamera() {
        mTRTCCloud.stopLocalPreview();
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    public void stopRemoteView(String userId) {
        mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    public void setMicMute(boolean isMute) {
        mTRTCCloud.muteLocalAudio(isMute);
    }

    public void setHandsFree(boolean isHandsFree) {
        mTRTCCloud.setAudioRoute(isHandsFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mTRTCCloud.setVideoEncoderParam(param);
    }

    public TXBeautyManager getBeautyManager() {
        return mTRTCCloud.getBeautyManager();
    }

    /**
     * Leaves any call and drops every listener; the next sharedInstance is a new one.
     */
    public void destroy() {
        // Order matters: the call is released while the signalling manager and the TRTC cloud
        // still exist.
        hangup();
        signaling().removeSignalingListener(mSignalingListener);
        mDelegates.clear();
        TRTCCloud.destroySharedInstance();
        // Locks on the class as sharedInstance does, so a concurrent sharedInstance sees either
        // the old instance or null.
        synchronized (TRTCCalling.class) {
            sInstance = null;
        }
    }
}
