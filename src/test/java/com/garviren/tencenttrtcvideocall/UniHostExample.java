/*
 * Builds the component named by the first native plugin in package.json by reflection on a resumed
 * Robolectric Activity, then drives it from the calls file one line at a time. Events reach the
 * overridden fireEvent and answers reach a per-call callback, and both are printed. The main
 * looper is drained after each call, so posted work prints before the next line runs.
 */
package com.garviren.tencenttrtcvideocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Example uni-app host: reads package.json for the component's class, creates the component on an Activity,
 * then runs a calls file (one `method {json}` a line; -Dcalls=FILE, default examples/calls.txt) through its
 * JS methods as the uni-app bridge does, printing every callback and event.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    @Test
    public void run() throws Exception {
        // Each level of this path must exist: fastjson's getJSONObject gives null for a missing
        // key, so the next chained call then throws NullPointerException.
        JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins").getJSONObject(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> params) {
                System.out.println("event " + type + " " + JSON.toJSONString(params));
            }
        };
        // The class needs a public constructor of exactly these three parameter types, or
        // getConstructor throws; the parent container is null and the ref is fixed at "1".
        UniComponent component = (UniComponent) Class.forName(plugin.getString("class"))
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(instance, null, new AbsComponentData("1"));
        activity.setContentView(component.getHostView());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            if (line.isBlank()) continue;
            // Splits at the first whitespace run only, so the JSON may contain spaces: "start
            // {\"a\": 1}" gives "start" and "{\"a\": 1}".
            String[] call = line.trim().split("\\s+", 2);
            // Only public methods with exactly these parameter types are found; an unknown name
            // throws NoSuchMethodException and ends the whole run.
            Method method = component.getClass().getMethod(call[0], JSONObject.class, UniJSCallback.class);
            if (!method.isAnnotationPresent(UniJSMethod.class)) continue;
            // A line with no argument passes "{}", an empty object, never null.
            method.invoke(component, JSON.parseObject(call.length > 1 ? call[1] : "{}"), new UniJSCallback() {
                // Both callback kinds print the same way, so the output does not show which one
                // the component used.
                @Override
                public void invoke(Object data) {
                    System.out.println(call[0] + " -> " + data);
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    System.out.println(call[0] + " -> " + data);
                }
            });
            // Runs the main looper's tasks that are due now, which is where TRTCCloud and
            // V2TIMManager post their events, so they print before the next call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
