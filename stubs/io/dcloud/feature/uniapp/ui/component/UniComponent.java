/*
 * Stand-in for the uni-app host SDK (not served): the base of a native component. The host asks it for its
 * view with getHostView and receives its events through the instance's fireEvent.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent {

    private final UniSDKInstance mInstance;
    private final String mRef;
    private View mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mInstance = instance;
        mRef = basicComponentData.getRef();
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    protected abstract View initComponentHostView(Context context);

    /**
     * Creates the component's view on first use.
     */
    public View getHostView() {
        if (mHost == null) mHost = initComponentHostView(getContext());
        return mHost;
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(mRef, type, params);
    }
}
