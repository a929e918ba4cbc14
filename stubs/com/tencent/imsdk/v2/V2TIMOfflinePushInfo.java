/*
 * Stand-in for Tencent IM (not served): push text for offline invitees; nothing pushes here.
 */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
