/*
 * Stand-in for the uni-app host SDK (not served): the page instance that a component lives on. The host
 * overrides fireEvent to receive the component's events.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {

    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Hands a component's event to the page; the page's handler for that type receives params.
     */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
    }
}
