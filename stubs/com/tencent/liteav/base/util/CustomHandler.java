/*
 * Stand-in for Tencent's TRTC SDK (native, not loadable on the JVM): its Handler on a given looper.
 */
package com.tencent.liteav.base.util;

import android.os.Handler;
import android.os.Looper;

public class CustomHandler extends Handler {

    public CustomHandler(Looper looper) {
        super(looper);
    }
}
