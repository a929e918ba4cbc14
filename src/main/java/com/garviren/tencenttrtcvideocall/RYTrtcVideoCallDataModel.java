/*
 * Turns the small integer indexes that JS sends into the SDK constants for video resolution,
 * resolution mode, call type and beauty style. Each public method looks its index up in one fixed
 * array through map. The JS value is the array position, and an index out of range at either end
 * gives that method's default instead of throwing. The singleton holds no changing state, so the
 * lookups can be called in any order.
 */
package com.garviren.tencenttrtcvideocall;

import com.garviren.tencenttrtcvideocall.model.TRTCCalling;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloudDef;

/**
 * Maps the values that JS sends to the SDK's values; an unknown value maps to the default.
 */
public class RYTrtcVideoCallDataModel {

    /**
     * The position is the JS value: 0 gives 120x120 and 19 gives 1920x1080, so valid input runs
     * from 0 to 19, and 20 or -1 falls back to 640x360.
     */
    private static final int[] RESOLUTIONS = {
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_280_210, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_256_144,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080};
    private static final int[] RESOLUTION_MODES = {
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE};
    /**
     * Index 0 is an audio call and index 1 a video call. A JS value of 2 is out of range, so it
     * reaches TYPE_VIDEO_CALL only through the default, not by matching that constant's number.
     */
    private static final int[] CALL_TYPES = {TRTCCalling.TYPE_AUDIO_CALL, TRTCCalling.TYPE_VIDEO_CALL};
    private static final int[] BEAUTY_STYLES = {
            TXBeautyManager.TXBeautyStyleSmooth, TXBeautyManager.TXBeautyStyleNature, TXBeautyManager.TXBeautyStylePitu};

    private static RYTrtcVideoCallDataModel sInstance;

    public static synchronized RYTrtcVideoCallDataModel getInstance() {
        if (sInstance == null) sInstance = new RYTrtcVideoCallDataModel();
        return sInstance;
    }

    public int hyVideoResolution(int value) {
        return map(RESOLUTIONS, value, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360);
    }

    public int hyVideoResolutionMode(int value) {
        return map(RESOLUTION_MODES, value, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT);
    }

    public int hyCallType(int value) {
        return map(CALL_TYPES, value, TRTCCalling.TYPE_VIDEO_CALL);
    }

    public int hyBeautyStyle(int value) {
        return map(BEAUTY_STYLES, value, TXBeautyManager.TXBeautyStyleSmooth);
    }

    private static int map(int[] values, int index, int defaultValue) {
        // Both bounds are checked. For example, hyBeautyStyle(3) on the three-entry array fails
        // index < 3 and returns the smooth default.
        return index >= 0 && index < values.length ? values[index] : defaultValue;
    }
}
