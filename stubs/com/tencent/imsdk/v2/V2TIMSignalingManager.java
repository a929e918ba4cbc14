/*
 * Stand-in for Tencent IM signalling (not served; a server): routes invitations between the users logged in
 * on the V2TIMManagers of this JVM, posting each event and answer on the main looper. An invitee who is not
 * online misses the invitation, as nothing pushes here.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class V2TIMSignalingManager {

    private static final int ERR_INVALID_INVITE_ID = 8010;
    /** Open invitations by invite id: the inviter, then the invitees who have not answered. */
    private static final Map<String, List<String>> sInvitations = new HashMap<>();

    private final V2TIMManager mManager;
    private final List<V2TIMSignalingListener> mListeners = new CopyOnWriteArrayList<>();

    V2TIMSignalingManager(V2TIMManager manager) {
        mManager = manager;
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        mListeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        mListeners.remove(listener);
    }

    /**
     * onlineUserOnly, offlinePushInfo and timeout are ignored. An unanswered invitation here stays
     * open until it is answered or cancelled, whereas the real SDK, given a positive timeout, ends
     * it after that many seconds with onInvitationTimeout.
     */
    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, V2TIMCallback callback) {
        return send("", Collections.singletonList(invitee), data, callback);
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        return send(groupID, inviteeList, data, callback);
    }

    private String send(String groupID, List<String> inviteeList, String data, V2TIMCallback callback) {
        String inviter = mManager.mUserId;
        if (inviter == null) {
            answer(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (inviteeList == null || inviteeList.isEmpty()) {
            answer(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "no invitee");
            return null;
        }
        String inviteID = UUID.randomUUID().toString();
        List<String> parties = new ArrayList<>();
        parties.add(inviter);
        parties.addAll(inviteeList);
        synchronized (sInvitations) {
            sInvitations.put(inviteID, parties);
        }
        List<String> invitees = new ArrayList<>(inviteeList);
        for (String invitee : invitees) {
            deliver(invitee, l -> l.onReceiveNewInvitation(inviteID, inviter, groupID, invitees, data));
        }
        answer(callback, 0, null);
        return inviteID;
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        String invitee = mManager.mUserId;
        String inviter = reply(inviteID, callback);
        if (inviter != null) deliver(inviter, l -> l.onInviteeAccepted(inviteID, invitee, data));
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        String invitee = mManager.mUserId;
        String inviter = reply(inviteID, callback);
        if (inviter != null) deliver(inviter, l -> l.onInviteeRejected(inviteID, invitee, data));
    }

    /** Takes this user's answer off the invitation; returns its inviter, or null after answering the error. */
    private String reply(String inviteID, V2TIMCallback callback) {
        String userId = mManager.mUserId;
        synchronized (sInvitations) {
            List<String> parties = sInvitations.get(inviteID);
            if (userId == null || parties == null || !parties.subList(1, parties.size()).remove(userId)) {
                answer(callback, userId == null ? V2TIMManager.ERR_SDK_NOT_LOGGED_IN : ERR_INVALID_INVITE_ID, "no such invitation");
                return null;
            }
            if (parties.size() == 1) sInvitations.remove(inviteID);
            answer(callback, 0, null);
            return parties.get(0);
        }
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        String inviter = mManager.mUserId;
        List<String> parties;
        synchronized (sInvitations) {
            parties = sInvitations.get(inviteID);
            if (inviter == null || parties == null || !parties.get(0).equals(inviter)) {
                answer(callback, inviter == null ? V2TIMManager.ERR_SDK_NOT_LOGGED_IN : ERR_INVALID_INVITE_ID, "no such invitation");
                return;
            }
            sInvitations.remove(inviteID);
        }
        for (String invitee : parties.subList(1, parties.size())) {
            deliver(invitee, l -> l.onInvitationCancelled(inviteID, inviter, data));
        }
        answer(callback, 0, null);
    }

    private static void deliver(String userId, Consumer<V2TIMSignalingListener> event) {
        V2TIMManager target;
        synchronized (V2TIMManager.sOnline) {
            target = V2TIMManager.sOnline.get(userId);
        }
        if (target == null) return;
        V2TIMManager.sMain.post(() -> {
            for (V2TIMSignalingListener listener : target.getSignalingManager().mListeners) event.accept(listener);
        });
    }

    /** Posts the answer: success for code 0, else the error. */
    private static void answer(V2TIMCallback callback, int code, String desc) {
        if (callback == null) return;
        V2TIMManager.sMain.post(() -> {
            if (code == 0) callback.onSuccess();
            else callback.onError(code, desc);
        });
    }
}
