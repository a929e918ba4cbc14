/*
 * Receives call events from TRTCCalling, which calls every registered delegate in registration
 * order for each event. Implementers must provide all nine methods, since none has a default.
 */
package com.garviren.tencenttrtcvideocall.model;

import java.util.List;
import java.util.Map;

/**
 * Events of a call, from TRTCCalling.
 */
public interface TRTCCallingDelegate {
    void onError(int code, String msg);

    void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType);

    void onUserEnter(String userId);

    void onUserLeave(String userId);

    void onReject(String userId);

    void onCallingCancel();

    void onCallEnd();

    void onUserVideoAvailable(String userId, boolean isVideoAvailable);

    void onUserVoiceVolume(Map<String, Integer> volumeMap);
}
