/*
 * Stand-in for TUICore (not served): the activity that asks the user for permissions.
 */
package com.tencent.qcloud.tuicore.permission;

import android.app.Activity;

public class PermissionActivity extends Activity {
}
