/*
 * Single-method callback; an implementer switches fragments according to the given string.
 */
package com.android.tv.torroza.interfaces;

public interface FragmentChangeInterface {
    void switchFragment(String fragment);
}
