package com.android.tv.torroza.recommendations.tv.model;

import android.content.Context;

import com.android.tv.torroza.R;
import com.android.tv.torroza.recommendations.utils.AppLinkHelper;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.ChannelListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the base recommendation channels and the channel lists from the database.
 */
public final class MockBaseChannelsService {
    private final static String TAG = "MockBaseChannelsService";

    /**
     * The most recently built list; each getList call replaces it with a newly built instance and
     * leaves lists held by earlier callers untouched.
     */
    private static List<ChannelCard> list;
    private static final boolean DEBUG = false;

    /**
     * Builds the fixed TV and RADIO subscriptions; each title also serves as the browse link name
     * that AppLinkActivity looks up.
     */
    public static List<RecommendationChannel> createBaseRecommendedChannels(Context context)
    {
        Log("createBaseRecommendedChannels");
        List<RecommendationChannel> channels = new ArrayList<>();
        String title;

        title = context.getString(R.string.string_app_mainmenu_title_channels);
        channels.add(RecommendationChannel.createSubscription(
                title,
                context.getString(R.string.live_tv_description),
                AppLinkHelper.buildBrowseUri(title).toString(),
                R.drawable.logo_default,
                "TV"));

        title = context.getString(R.string.string_app_mainmenu_title_radio);
        channels.add(RecommendationChannel.createSubscription(
                title,
                context.getString(R.string.radio_description),
                AppLinkHelper.buildBrowseUri(title).toString(),
                R.drawable.logo_default,
                "RADIO"));

        return channels;
    }

    public static List<ChannelCard> getList(String channelType) {
        Log("getRecordedFilesList");

        // Dropping the old reference first makes the check below always true, so the list is
        // rebuilt from the database on every call.
        if (list != null) {
            list = null;
        }

        /* build list */
        if (list == null || list.isEmpty())
        {
            list = createChannelList(channelType);
        }

        return list;
    }

    public static List<ChannelCard> getFreshList(String channelType) {
        Log("getFreshList");
        // A copy is shuffled so the shared list keeps its order.
        List<ChannelCard> curList = new ArrayList<>(getList(channelType));
        Collections.shuffle(curList);
        return curList;
    }

    public static List<ChannelCard> createChannelList(String channelType)
    {
        Log("createChannelList for : " + channelType);

        ChannelListManager channelListManager = ChannelListManager.getInstance();
        List<ChannelCard> videoList = channelListManager.getChannelListFromDatabase(channelType);

        return videoList;
    }

    private static void Log( String toLog)
    {
    }
}
