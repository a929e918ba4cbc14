/*
 * Drives the uni-app component end to end under Robolectric. Each JS method is called with
 * fastjson options and an Answers callback, the main looper is drained, and the last answer is
 * checked. Party objects act as other users, each with its own IM login and TRTC cloud, so
 * invitations, acceptances and room entries can be checked from both sides. setUp builds a fresh
 * component and checks that init succeeds; tearDown destroys it. Licence checks use a local
 * sdktoken server chosen through the ryvideocall.server property.
 */
package com.garviren.tencenttrtcvideocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvideocall.model.TRTCCalling;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import sdktoken.SdkTokenServer;

@RunWith(RobolectricTestRunner.class)
public class RYTrtcVideoCallTest {

    /**
     * Login credentials whose app id matches the one every Party uses, so both sides share one
     * app.
     */
    private static final String LOGIN = "{sdkAppId:1400000001,userId:'alice',userSig:'sig'}";
    private static final String RECT = "{x:0,y:0,w:100,h:100}";
    private static final String UNREGISTERED = "您未注册sdktoken平台应用, 请先开通";
    /**
     * Completion for Party signalling calls whose result these tests ignore.
     */
    private static final V2TIMCallback NONE = new V2TIMCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String desc) {
        }
    };

    private Activity mActivity;
    private RYTrtcVideoCall mComponent;
    private ViewGroup mContainer;
    private final List<String> mEvents = new ArrayList<>();

    /** A JS callback that keeps every answer. */
    private static class Answers implements UniJSCallback {
        /**
         * Answers from invoke and invokeAndKeepAlive land in this one list alike, so one-shot
         * results and kept-alive events are checked the same way.
         */
        final List<JSONObject> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add((JSONObject) data);
        }

        boolean has(String json) {
            // Subset match: true when some answer holds every top-level entry of json, so
            // has("{type:'onUserEnter',userId:'bob'}") ignores other keys. Values are compared
            // with equals, so a nested map or list must match entirely.
            JSONObject wanted = JSON.parseObject(json);
            return got.stream().anyMatch(a -> a.entrySet().containsAll(wanted.entrySet()));
        }
    }

    /** Another device: its own IM login and TRTC cloud, recording what reaches it. */
    private static class Party extends V2TIMSignalingListener {
        final String userId;
        /**
         * Its own IM manager instance, not the shared one, so its login is separate from the
         * component's.
         */
        final V2TIMManager im = new V2TIMManager();
        final TRTCCloud cloud;
        final List<String> seen = new ArrayList<>();
        String inviteId;
        JSONObject data;

        Party(Context context, String userId) {
            this.userId = userId;
            cloud = new TRTCCloud(context);
            cloud.addListener(new TRTCCloudListener() {
                @Override
                public void onRemoteUserEnterRoom(String user) {
                    seen.add("enter " + user);
                }

                @Override
                public void onRemoteUserLeaveRoom(String user, int reason) {
                    seen.add("leave " + user);
                }
            });
            im.initSDK(context, 1400000001, null);
            im.login(userId, "sig", NONE);
            im.getSignalingManager().addSignalingListener(this);
        }

        @Override
        public void onReceiveNewInvitation(String id, String inviter, String groupID, List<String> invitees, String data) {
            inviteId = id;
            this.data = JSON.parseObject(data);
            // The tests compare against this exact format, e.g. "invited by alice in 'team'"; a
            // one-to-one invitation arrives with an empty group id and shows as ''.
            seen.add("invited by " + inviter + " in '" + groupID + "'");
        }

        @Override
        public void onInviteeRejected(String id, String invitee, String data) {
            seen.add("rejected by " + invitee);
        }

        @Override
        public void onInvitationCancelled(String id, String inviter, String data) {
            seen.add("cancelled by " + inviter);
        }

        void enter(int roomId) {
            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
            params.sdkAppId = 1400000001;
            params.userId = userId;
            params.userSig = "sig";
            params.roomId = roomId;
            cloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        }

        /**
         * Accepts the last invitation received and enters the room id that invitation carried.
         */
        void accept() {
            im.getSignalingManager().accept(inviteId, null, NONE);
            enter(data.getIntValue("room_id"));
        }

        /**
         * Enters the room before inviting, so that when the component accepts and joins, bob sees
         * "enter alice". idle then delivers the invitation.
         */
        void invite(String invitee, int roomId) {
            enter(roomId);
            im.getSignalingManager().invite(invitee, "{room_id:" + roomId + ",call_type:2}", false, null, 0, NONE);
            idle();
        }
    }

    /**
     * Runs the tasks already due on the Robolectric main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock, running delayed tasks such as the periodic volume reports.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Calls a JS method as the bridge does, runs what it posted, and returns its last answer. */
    private JSONObject run(BiConsumer<JSONObject, UniJSCallback> method, String options) {
        Answers answers = new Answers();
        method.accept(JSON.parseObject(options), answers);
        idle();
        // Only the last answer is returned; if the method posted no answer, the get on an empty
        // list throws.
        return answers.got.get(answers.got.size() - 1);
    }

    private Answers listen(boolean isUserVolume) {
        Answers answers = new Answers();
        // The first answer to this call is the registration result; later ones are events.
        mComponent.setVideoCallListener(JSON.parseObject("{isUserVolume:" + isUserVolume + "}"), answers);
        idle();
        return answers;
    }

    private static void assertOk(JSONObject answer) {
        // Compared whole, so any extra field in a success answer fails the test.
        assertEquals(JSON.parseObject("{status:true}"), answer);
    }

    private static void assertCode110(String msg, JSONObject answer) {
        assertEquals(110, answer.getIntValue("code"));
        assertEquals(msg, answer.getString("msg"));
    }

    @Before
    public void setUp() {
        // A real activity is needed for the host view, window flags and permission requests
        // checked below.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // fireEvent is overridden to record component events as "type params-json" strings, which
        // tapOnAVideoViewFiresOnClick compares.
        UniSDKInstance instance = new UniSDKInstance(mActivity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> params) {
                mEvents.add(type + " " + JSON.toJSONString(params));
            }
        };
        mComponent = new RYTrtcVideoCall(instance, null, new AbsComponentData("video"));
        mActivity.setContentView(mComponent.getHostView());
        mContainer = mComponent.getHostView().findViewById(R.id.container);
        assertOk(run(mComponent::init, "{}"));
    }

    @After
    public void tearDown() {
        run(mComponent::destroy, "{}");
    }

    @Test
    public void hostViewHoldsTheContainer() {
        assertTrue(mContainer instanceof android.widget.RelativeLayout);
    }

    @Test
    public void initRequestsMissingPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(4096, request.requestCode);
        // Compared as sets, so the order of the requested permissions does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));
    }

    @Test
    public void refusedLicenceClosesTheLicensedMethods() throws Exception {
        // Port 0 is passed and the actual port is read back through getPort.
        SdkTokenServer server = new SdkTokenServer(0);
        System.setProperty("ryvideocall.server", "http://127.0.0.1:" + server.getPort());
        try {
            // init still answers status true when the licence is refused; the refusal shows only
            // in the later methods.
            assertOk(run(mComponent::init, "{isServerAuth:true,sdkAppId:1400000001}"));
            // Each recorded request is the path, a space, then the JSON body, which the split at
            // the first space relies on.
            String request = server.getRequests().get(0);
            assertTrue(request, request.startsWith("/app/trtcvideocall/auth "));
            assertEquals(JSON.parseObject("{sdkAppId:1400000001,packageName:'" + mActivity.getPackageName() + "',module:'trtcvideocall'}"),
                    JSON.parseObject(request.substring(request.indexOf(' ') + 1)));
            assertCode110(UNREGISTERED, run(mComponent::setVideoEncoderParam, "{videoResolution:1,videoBitrate:900}"));
            assertCode110(UNREGISTERED, run(mComponent::setBeautyStyle, "{mode:1}"));
            assertCode110(UNREGISTERED, run(mComponent::showFloatingWindow, "{rect:" + RECT + "}"));
            // Expects login's own parameter error, not the licence message, for a request that
            // lacks userSig.
            assertCode110("userSig参数为必填", run(mComponent::login, "{sdkAppId:1400000001,userId:'alice'}"));
            // Only the init request reached the server; none of the refused calls asked it again.
            assertEquals(1, server.getRequests().size());
        } finally {
            // Cleared in finally so that later tests do not see the server property.
            System.clearProperty("ryvideocall.server");
            server.stop();
        }
    }

    @Test
    public void listenerSendsEventsToJsUntilRemoved() {
        assertOk(run(mComponent::login, LOGIN));
        Answers js = listen(true);
        assertOk(js.got.get(0));
        // Calling an unknown user still puts alice in a room, so volume evaluation starts. After
        // one second her own level shows under her id.
        run(mComponent::call, "{userId:'nobody'}");
        idleFor(1000);
        assertTrue(js.has("{type:'onUserVoiceVolume',volumeMap:{alice:0}}"));
        run(mComponent::removeVideoCallListener, "{}");
        int count = js.got.size();
        // After removal the old callback receives nothing more. The new one, with volume off, gets
        // only its registration answer.
        Answers quiet = listen(false);
        idleFor(1000);
        assertEquals(count, js.got.size());
        assertEquals(1, quiet.got.size());
    }

    @Test
    public void dataModelMapsJsValuesAndFallsBackToDefaults() {
        RYTrtcVideoCallDataModel model = RYTrtcVideoCallDataModel.getInstance();
        // The edge indexes 0 and 19 map directly, while 20 and -1 fall back to the default.
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120, model.hyVideoResolution(0));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080, model.hyVideoResolution(19));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, model.hyVideoResolution(20));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, model.hyVideoResolution(-1));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE, model.hyVideoResolutionMode(1));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT, model.hyVideoResolutionMode(2));
        assertEquals(TRTCCalling.TYPE_AUDIO_CALL, model.hyCallType(0));
        // 2 is out of range for the two-entry call-type array, so TYPE_VIDEO_CALL here comes from
        // the default.
        assertEquals(TRTCCalling.TYPE_VIDEO_CALL, model.hyCallType(2));
        assertEquals(TXBeautyManager.TXBeautyStylePitu, model.hyBeautyStyle(2));
        assertEquals(TXBeautyManager.TXBeautyStyleSmooth, model.hyBeautyStyle(3));
    }

    @Test
    public void loginAndLogout() {
        assertOk(run(mComponent::login, LOGIN));
        assertOk(run(mComponent::logout, "{}"));
        // After logout, a login lacking userId reports the missing parameters.
        assertCode110("sdkAppId和userId参数为必填", run(mComponent::login, "{sdkAppId:1400000001,userSig:'sig'}"));
    }

    @Test
    public void callReachesTheInviteeAndGroupCallInvitesEveryone() {
        Party bob = new Party(mActivity, "bob");
        assertOk(run(mComponent::login, LOGIN));
        Answers js = listen(false);
        assertOk(run(mComponent::call, "{userId:'bob'}"));
        // A one-to-one invitation carries an empty group id, and with no type given the invitation
        // says video.
        assertEquals(List.of("invited by alice in ''"), bob.seen);
        assertEquals(TRTCCalling.TYPE_VIDEO_CALL, bob.data.getIntValue("call_type"));
        bob.accept();
        idle();
        assertTrue(js.has("{type:'onUserEnter',userId:'bob'}"));

        Party carol = new Party(mActivity, "carol");
        Party dave = new Party(mActivity, "dave");
        // groupCall during the call with bob reuses the same room, so carol's invitation data,
        // room id and type included, equals bob's.
        assertOk(run(mComponent::groupCall, "{userIdList:['carol','dave'],groupId:'team'}"));
        assertEquals(List.of("invited by alice in 'team'"), carol.seen);
        assertEquals(List.of("invited by alice in 'team'"), dave.seen);
        assertEquals(bob.data, carol.data);
    }

    @Test
    public void incomingCallIsAcceptedRejectedOrHungUp() {
        Party bob = new Party(mActivity, "bob");
        assertOk(run(mComponent::login, LOGIN));
        Answers js = listen(false);

        bob.invite("alice", 41);
        assertTrue(js.has("{type:'onInvited',sponsor:'bob',userIdList:['alice'],isFromGroup:false,callType:2}"));
        // Accepting joins bob's room, which bob's cloud records as "enter alice"; hangup then
        // leaves it.
        assertOk(run(mComponent::accept, "{}"));
        assertTrue(bob.seen.contains("enter alice"));
        assertOk(run(mComponent::hangup, "{}"));
        assertTrue(bob.seen.contains("leave alice"));

        // A new room after hangup, when alice is idle again; otherwise the busy guard would reject
        // the invitation by itself.
        bob.invite("alice", 42);
        assertOk(run(mComponent::reject, "{}"));
        assertTrue(bob.seen.contains("rejected by alice"));

        // Hanging up an outgoing call that bob has not answered sends a cancel, which bob sees
        // after idle.
        run(mComponent::call, "{userId:'bob'}");
        assertOk(run(mComponent::hangup, "{}"));
        idle();
        assertTrue(bob.seen.contains("cancelled by alice"));
    }

    @Test
    public void cameraViewJoinsAndLeavesTheContainer() {
        assertCode110("rect参数为必填", run(mComponent::openCamera, "{}"));
        assertOk(run(mComponent::openCamera, "{isFront:true,rect:" + RECT + "}"));
        assertTrue(mContainer.getChildAt(0) instanceof TXCloudVideoView);
        // Opening the camera sets FLAG_KEEP_SCREEN_ON on the activity window;
        // destroyClearsKeepScreenOnAndInitStartsAgain checks that it is cleared.
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertOk(run(mComponent::switchCamera, "{isFront:false}"));
        assertOk(run(mComponent::closeCamera, "{}"));
        assertEquals(0, mContainer.getChildCount());
    }

    @Test
    public void remoteViewJoinsAndLeavesTheContainer() {
        assertOk(run(mComponent::startRemoteView, "{userId:'bob',rect:" + RECT + "}"));
        assertTrue(mContainer.getChildAt(0) instanceof TXCloudVideoView);
        assertOk(run(mComponent::stopRemoteView, "{userId:'bob'}"));
        assertEquals(0, mContainer.getChildCount());
    }

    @Test
    public void micMuteAndHandsFreeReachTheAudioDevice() {
        // Checked through Android's AudioManager, so mute and speaker routing must reach the
        // device audio settings.
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        assertOk(run(mComponent::setMicMute, "{isMute:true}"));
        assertOk(run(mComponent::setHandsFree, "{isHandsFree:true}"));
        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());
        run(mComponent::setHandsFree, "{isHandsFree:false}");
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void tapOnAVideoViewFiresOnClick() {
        run(mComponent::openCamera, "{rect:" + RECT + "}");
        run(mComponent::startRemoteView, "{userId:'bob',rect:" + RECT + "}");
        // Taps the local view at index 0, then the remote view at index 1. Each tap is a down and
        // an up 10 ms apart at (5, 5), with a second of idle so delayed click handling can run.
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            mContainer.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            mContainer.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
            idleFor(1000);
        }
        // A local view's click carries type 0; a remote view's carries type 1 plus the user id.
        assertEquals(List.of("onClick {\"detail\":{\"type\":0}}", "onClick {\"detail\":{\"type\":1,\"userId\":\"bob\"}}"), mEvents);
    }

    @Test
    public void destroyClearsKeepScreenOnAndInitStartsAgain() {
        run(mComponent::openCamera, "{rect:" + RECT + "}");
        assertOk(run(mComponent::destroy, "{}"));
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After destroy, init must work again on a new TRTCCalling instance.
        assertOk(run(mComponent::init, "{}"));
        Answers js = listen(false);
        // With no login after the restart, the call is expected to report onError with code -3316
        // through the newly registered listener.
        run(mComponent::call, "{userId:'bob'}");
        assertTrue(js.has("{type:'onError',code:-3316}"));
    }
}
