/*
 * Callback reporting a menu toggle; the Boolean is boxed, so it can be null.
 */
package com.android.tv.torroza.interfaces;

public interface NavigationMenuCallback {
   void navMenuToggle(Boolean isOpen);
}
