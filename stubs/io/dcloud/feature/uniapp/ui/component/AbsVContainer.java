/*
 * Stand-in for the uni-app host SDK (not served): the parent container of a component on the page.
 */
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
