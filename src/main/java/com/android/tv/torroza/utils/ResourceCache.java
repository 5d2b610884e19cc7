/*
 * Memoizes findViewById per id: later calls return the cached view even if they pass a different
 * root, and null results are looked up again.
 */
package com.android.tv.torroza.utils;

import android.util.SparseArray;
import android.view.View;

public class ResourceCache {
	private final SparseArray<View> mCachedViews = new SparseArray<>();

	public <ViewType extends View> ViewType getViewById(View root, int resId) {
		View view = mCachedViews.get(resId, null);
		if (view == null) {
			view = root.findViewById(resId);
			mCachedViews.put(resId, view);
		}
		//noinspection unchecked
		return (ViewType) view;
	}
}
