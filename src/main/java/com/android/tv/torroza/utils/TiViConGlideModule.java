/*
 * Supplies app-wide Glide configuration, found through the annotation; its one option cuts Glide's
 * own logging to errors only.
 */
package com.android.tv.torroza.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class TiViConGlideModule extends AppGlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		builder.setLogLevel(Log.ERROR); // 只顯示 ERROR 級別的日誌
	}
}
