/*
 * A single Robolectric test hands real Android objects to b$$ExternalSyntheticApiModelOutline0.m
 * and checks the outcome through Android's own state. It looks at which broadcasts arrived, the
 * permission request code Robolectric recorded, and whether a task is still queued on a handler.
 * The three parts share only the main looper, which must be idled before broadcasts reach the
 * receiver.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.tencent.liteav.base.util.CustomHandler;
import com.tencent.qcloud.tuicore.permission.PermissionActivity;
import com.tencent.qcloud.tuicore.util.PermissionRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExternalSyntheticApiModelOutlineTest {

    /**
     * Reads the request code that Robolectric's shadow recorded for the latest permission request
     * on this activity.
     */
    private static int lastRequestCode(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    @Test
    public void eachForwardReachesItsTarget() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> received = new ArrayList<>();
        // Records each action in arrival order, which the assertion below compares against.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        // RECEIVER_NOT_EXPORTED still lets broadcasts sent from this app's own activity arrive.
        b$$ExternalSyntheticApiModelOutline0.m(activity, receiver, new IntentFilter("one"), Context.RECEIVER_NOT_EXPORTED);
        b$$ExternalSyntheticApiModelOutline0.m(activity, receiver, new IntentFilter("two"), null,
                new Handler(Looper.getMainLooper()), Context.RECEIVER_NOT_EXPORTED);
        activity.sendBroadcast(new Intent("one"));
        activity.sendBroadcast(new Intent("two"));
        // Robolectric delivers broadcasts through the main looper, so received stays empty until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("one", "two"), received);

        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Distinct codes, 7 here and 8 below, tie each assertion to its own activity's request.
        b$$ExternalSyntheticApiModelOutline0.m(permissionActivity, new String[]{"android.permission.CAMERA"}, 7);
        assertEquals(7, lastRequestCode(permissionActivity));
        PermissionRequester.PermissionActivity requesterActivity =
                Robolectric.buildActivity(PermissionRequester.PermissionActivity.class).setup().get();
        b$$ExternalSyntheticApiModelOutline0.m(requesterActivity, new String[]{"android.permission.CAMERA"}, 8);
        assertEquals(8, lastRequestCode(requesterActivity));

        CustomHandler handler = new CustomHandler(Looper.getMainLooper());
        // Only the task's identity matters, since Handler matches posted callbacks by reference.
        Runnable task = () -> { };
        // The 1000 ms delay keeps the task pending because nothing here advances the main looper's
        // clock; once removeCallbacks drops it, the test expects false.
        handler.postDelayed(task, 1000);
        assertTrue(b$$ExternalSyntheticApiModelOutline0.m(handler, task));
        handler.removeCallbacks(task);
        assertFalse(b$$ExternalSyntheticApiModelOutline0.m(handler, task));
    }
}
