/*
 * Stand-in for Tencent's TRTC SDK (native, not loadable on the JVM): beauty and filter settings. They act
 * on the camera image, and there is no camera or renderer here, so each setting has nothing to act on.
 */
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

public interface TXBeautyManager {
    int TXBeautyStyleSmooth = 0;
    int TXBeautyStyleNature = 1;
    int TXBeautyStylePitu = 2;

    default void setBeautyStyle(int beautyStyle) {
    }

    default void setBeautyLevel(float beautyLevel) {
    }

    default void setWhitenessLevel(float whitenessLevel) {
    }

    default void setRuddyLevel(float ruddyLevel) {
    }

    default void enableSharpnessEnhancement(boolean enable) {
    }

    default void setFilter(Bitmap image) {
    }

    default void setFilterStrength(float strength) {
    }
}
