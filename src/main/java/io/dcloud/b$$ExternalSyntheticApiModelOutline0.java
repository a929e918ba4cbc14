/*
 * Each static method forwards its arguments unchanged to one method called on its first parameter
 * and returns that call's result, if it has one. The methods hold no state and need no particular
 * call order.
 */
package io.dcloud;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.tencent.liteav.base.util.CustomHandler;
import com.tencent.qcloud.tuicore.permission.PermissionActivity;
import com.tencent.qcloud.tuicore.util.PermissionRequester;

public final /* synthetic */ class b$$ExternalSyntheticApiModelOutline0 {
    /**
     * This registerReceiver overload, with receiver flags, exists only from API 26, so older devices
     * must not reach it.
     */
    public static /* synthetic */ Intent m(FragmentActivity fragmentActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return fragmentActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * Same as the four-argument overload, but also passes a permission the sender must hold and a
     * Handler whose thread runs onReceive; a null handler means the main thread.
     */
    public static /* synthetic */ Intent m(FragmentActivity fragmentActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String broadcastPermission, Handler handler, int flags) {
        return fragmentActivity.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, handler, flags);
    }

    /**
     * Passes the permission array and requestCode through unchanged and returns nothing.
     */
    public static /* synthetic */ void m(PermissionActivity permissionActivity, String[] permissions, int requestCode) {
        permissionActivity.requestPermissions(permissions, requestCode);
    }

    /**
     * PermissionRequester's nested PermissionActivity is a different type from the one above,
     * although both share the simple name.
     */
    public static /* synthetic */ void m(PermissionRequester.PermissionActivity permissionActivity, String[] permissions, int requestCode) {
        permissionActivity.requestPermissions(permissions, requestCode);
    }

    /**
     * Returns whatever hasCallbacks reports for this runnable at call time, with nothing cached.
     */
    public static /* synthetic */ boolean m(CustomHandler customHandler, Runnable runnable) {
        return customHandler.hasCallbacks(runnable);
    }
}
