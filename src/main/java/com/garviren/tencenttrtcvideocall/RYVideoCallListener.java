/*
 * Passes call events to a uni-app JS callback. The inner TRTCCallingDelegate turns each event into
 * a fastjson object whose type names the event. send hands that object to invokeAndKeepAlive, so
 * the same callback keeps receiving later events. The callback and the volume flag are set
 * separately and read on each event, so a delegate fetched earlier through getListener follows
 * later changes to either. With no callback set, events are dropped.
 */
package com.garviren.tencenttrtcvideocall;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvideocall.model.TRTCCallingDelegate;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.Map;

/**
 * Sends each call event to JS as {type: the delegate method's name, its arguments by name}, keeping the
 * callback alive. Voice-volume events go only when isUserVolume is true.
 */
public class RYVideoCallListener {

    private UniJSCallback mCallback;
    private boolean mIsUserVolume;

    private final TRTCCallingDelegate mListener = new TRTCCallingDelegate() {
        @Override
        public void onError(int code, String msg) {
            send("onError", "code", code, "msg", msg);
        }

        @Override
        public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType) {
            send("onInvited", "sponsor", sponsor, "userIdList", userIdList, "isFromGroup", isFromGroup, "callType", callType);
        }

        @Override
        public void onUserEnter(String userId) {
            send("onUserEnter", "userId", userId);
        }

        @Override
        public void onUserLeave(String userId) {
            send("onUserLeave", "userId", userId);
        }

        @Override
        public void onReject(String userId) {
            send("onReject", "userId", userId);
        }

        @Override
        public void onCallingCancel() {
            send("onCallingCancel");
        }

        @Override
        public void onCallEnd() {
            send("onCallEnd");
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
            send("onUserVideoAvailable", "userId", userId, "isVideoAvailable", isVideoAvailable);
        }

        @Override
        public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
            // The flag is read when each report arrives, so setIsUserVolume takes effect from the
            // next volume report.
            if (mIsUserVolume) send("onUserVoiceVolume", "volumeMap", volumeMap);
        }
    };

    public void setCallback(UniJSCallback callback) {
        mCallback = callback;
    }

    public void setIsUserVolume(Boolean isUserVolume) {
        mIsUserVolume = isUserVolume;
    }

    public TRTCCallingDelegate getListener() {
        return mListener;
    }

    /**
     * namesAndValues alternate: a name, then its value.
     */
    private void send(String type, Object... namesAndValues) {
        // Without a callback the event is discarded, not queued for a later setCallback.
        if (mCallback == null) return;
        JSONObject data = new JSONObject();
        data.put("type", type);
        // The loop steps by two, so send("onUserEnter", "userId", "bob") yields
        // {"type":"onUserEnter","userId":"bob"}. Names must be Strings and must come in pairs,
        // because an odd count reads past the end of the array.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            data.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        mCallback.invokeAndKeepAlive(data);
    }
}
