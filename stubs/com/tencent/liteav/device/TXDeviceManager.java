/*
 * Stand-in for Tencent's TRTC SDK (native, not loadable on the JVM): the device manager's camera switch.
 */
package com.tencent.liteav.device;

public interface TXDeviceManager {
    int switchCamera(boolean frontCamera);
}
