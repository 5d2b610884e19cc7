/*
 * Holds a fixed list of package names of video and streaming apps. The app list builder walks this
 * list and adds a placeholder card for each app that is not installed.
 */
package com.android.tv.torroza.ui.apps.helpers;

class AppCategorizer {
	public final static String[] HOME_VIDEO_APPS = {
		"com.amazon.amazonvideo.livingroom",
		"com.disney.disneyplus",
		"com.espn.score_center",
		"com.google.android.youtube.tvmusic",
		"com.google.android.youtube.tv",
		"com.google.android.youtube.tvkids",
		"com.netflix.ninja",
		"com.netflix.mediaclient",
		"com.spotify.tv.android",
		"com.ted.android.tv",
		"com.viki.android",
		"com.vimeo.android.videoapp",
		"eu.hbogo.androidtv.production",
		"tv.twitch.android.app",
		"tv.wuaki",
	};

	AppCategorizer() {
	}
}
