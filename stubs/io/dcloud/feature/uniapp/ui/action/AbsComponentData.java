/*
 * Stand-in for the uni-app host SDK (not served): what the page declares for a component, here its ref.
 */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {

    private final String mRef;

    public AbsComponentData(String ref) {
        mRef = ref;
    }

    public String getRef() {
        return mRef;
    }
}
