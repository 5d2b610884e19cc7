/*
 * Empty Activity subclass declaring no fields, methods or behavior.
 */
package com.android.tv.torroza.ui.player.advert;

import android.app.Activity;

public class AdMobNativeAdvanced extends Activity{
}
