/*
 * Stand-in for Tencent's TRTC SDK (native, not loadable on the JVM): the view that video renders into.
 * There is no renderer here, so it stays an empty FrameLayout.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }
}
