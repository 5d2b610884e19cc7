/*
 * Listener receiving a boxed drawer-open flag together with a state name string.
 */
package com.android.tv.torroza.interfaces;

public interface NavigationStateListener {
    void onStateChanged(Boolean isDrawerOpen, String stateName);
}
