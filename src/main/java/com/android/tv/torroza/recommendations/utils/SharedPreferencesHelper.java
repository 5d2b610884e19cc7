package com.android.tv.torroza.recommendations.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.tv.torroza.recommendations.tv.model.RecommendationChannel;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home-screen recommendation channels and the programs of each of them in the shared
 * preferences, as JSON lists. The lists read back are fresh, modifiable copies, empty when nothing
 * is stored.
 */
public final class SharedPreferencesHelper {

    private static final String PREFS_NAME = "recommendations";
    private static final String PREFS_SUBSCRIPTIONS_KEY = "subscriptions";
    private static final String PREFS_PROGRAMS_KEY_PREFIX = "programs_";

    private static final Gson gson = new Gson();

    private SharedPreferencesHelper() {
    }

    public static void storeSubscriptions(Context context, List<RecommendationChannel> channels) {
        store(context, PREFS_SUBSCRIPTIONS_KEY, gson.toJson(channels));
    }

    public static List<RecommendationChannel> readSubscriptions(Context context) {
        Type listType = new TypeToken<ArrayList<RecommendationChannel>>() {}.getType();
        return read(context, PREFS_SUBSCRIPTIONS_KEY, listType);
    }

    public static void storePrograms(Context context, long channelId, List<ChannelCard> programs) {
        store(context, PREFS_PROGRAMS_KEY_PREFIX + channelId, gson.toJson(programs));
    }

    public static List<ChannelCard> readPrograms(Context context, long channelId) {
        Type listType = new TypeToken<ArrayList<ChannelCard>>() {}.getType();
        return read(context, PREFS_PROGRAMS_KEY_PREFIX + channelId, listType);
    }

    private static void store(Context context, String key, String json) {
        getPreferences(context).edit().putString(key, json).apply();
    }

    private static <T> List<T> read(Context context, String key, Type listType) {
        String json = getPreferences(context).getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<T> list = gson.fromJson(json, listType);
        return list != null ? list : new ArrayList<>();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
