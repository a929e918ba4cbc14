/*
 * Stand-in for the uni-app host SDK (not served): a JS callback; invoke answers once, invokeAndKeepAlive
 * keeps it for later answers.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
