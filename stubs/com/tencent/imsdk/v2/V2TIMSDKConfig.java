/*
 * Stand-in for Tencent IM (not served): SDK settings; none are used here.
 */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
