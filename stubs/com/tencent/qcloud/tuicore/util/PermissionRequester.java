/*
 * Stand-in for TUICore (not served): the older permission helper, with its own permission activity.
 */
package com.tencent.qcloud.tuicore.util;

import android.app.Activity;

public class PermissionRequester {

    public static class PermissionActivity extends Activity {
    }
}
