/*
 * Process-wide cache of resource ids keyed by "type/name". getInstance builds the single instance
 * from the application context on the first call and ignores the context after that. getResourceId
 * asks Resources.getIdentifier once per key with TiViConConnectApp.packageName and stores the
 * answer, including 0 for names that do not exist.
 */
package com.android.tv.torroza.utils;

import android.content.Context;
import android.content.res.Resources;

import com.android.tv.torroza.TiViConConnectApp;

import java.util.HashMap;
import java.util.Map;

public class ResourceIdCache {
	private static ResourceIdCache instance;
	private final Resources resources;
	private final String packageName;
	private final Map<String, Integer> cache = new HashMap<>();

	private ResourceIdCache(Context context) {
		// 預先快取 Resources 和包名，避免重複取得
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
	}

	// 單例模式來確保 ResourceIdCache 只有一份
	public static synchronized ResourceIdCache getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceIdCache(context.getApplicationContext());
		}
		return instance;
	}

	public int getResourceId(String resourceName, String resourceType) {
		String key = resourceType + "/" + resourceName;

		// 如果快取中已經存在，直接返回
		if (cache.containsKey(key)) {
			return cache.get(key);
		} else {
			// 否則，查找資源 ID 並快取該結果
			int resId = resources.getIdentifier(resourceName,resourceType, TiViConConnectApp.packageName);
			cache.put(key, resId);
			return resId;
		}
	}
}
