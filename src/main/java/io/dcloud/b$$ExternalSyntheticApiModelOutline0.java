package io.dcloud;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.tencent.liteav.base.util.CustomHandler;
import com.tencent.qcloud.tuicore.permission.PermissionActivity;
import com.tencent.qcloud.tuicore.util.PermissionRequester;

/**
 * Every overload only forwards one call, keeping methods added in later Android releases out of
 * the callers' own bodies; callers must check the SDK level before reaching them.
 */
public final /* synthetic */ class b$$ExternalSyntheticApiModelOutline0 {
    /**
     * The int is the receiver flags value; this registerReceiver overload exists only from API 26,
     * so older devices must not reach it.
     */
    public static /* synthetic */ Intent m(FragmentActivity fragmentActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return fragmentActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static /* synthetic */ Intent m(FragmentActivity fragmentActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str, Handler handler, int i) {
        return fragmentActivity.registerReceiver(broadcastReceiver, intentFilter, str, handler, i);
    }

    public static /* synthetic */ void m(PermissionActivity permissionActivity, String[] strArr, int i) {
        permissionActivity.requestPermissions(strArr, i);
    }

    public static /* synthetic */ void m(PermissionRequester.PermissionActivity permissionActivity, String[] strArr, int i) {
        permissionActivity.requestPermissions(strArr, i);
    }

    public static /* synthetic */ boolean m(CustomHandler customHandler, Runnable runnable) {
        return customHandler.hasCallbacks(runnable);
    }
}
