/*
 * Keeps the home-screen recommendation data in two stores through SharedPreferencesHelper: a list
 * of recommendation channels identified by name, and one program list per channel id holding
 * ChannelCard entries identified by getProgIdx. The save methods use read-modify-write: they read
 * the whole stored list, replace a matching entry or append a new one, then write the whole list
 * back. The lookup methods read the list and return the first match or null. Channel builders
 * combine live data from ChannelListManager with stored channels, so a channel already saved under
 * the same name is returned instead of a new one.
 */
package com.android.tv.torroza.recommendations.tv.model;

import android.content.Context;

import com.android.tv.torroza.R;
import com.android.tv.torroza.recommendations.utils.AppLinkHelper;
import com.android.tv.torroza.recommendations.utils.SharedPreferencesHelper;
import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.ChannelListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores and looks up recommendation channels and their programs in the shared preferences.
 */
public final class MockDatabase {
    private MockDatabase() {}


    /**
     * Builds a recommendation channel for every bouquet and user bouquet, reusing stored ones by name.
     */
    public static List<RecommendationChannel> getBouquetsRecommendationChannel(Context context)
    {
        // The result lists all bouquets first, then all user bouquets, in the order
        // ChannelListManager returns them.
        List<RecommendationChannel> channels = new ArrayList<>();

        ChannelListManager channelListManager = ChannelListManager.getInstance();
        List<Bouquet> bouquets = channelListManager.getBouquetList();
        RecommendationChannel ch;
        for (Bouquet b : bouquets) {
            // Each lookup reads the stored subscriptions again, so the stored list is read once
            // per bouquet.
            ch = findRecommendationChannelByTitle(context, b.getBouquetName());
            if (ch != null) {
                channels.add(ch);
            } else {
                // Channels created here are only returned, not saved; a caller must pass the list
                // to saveRecommendationChannels to persist them.
                channels.add(RecommendationChannel.createSubscription(
                        b.getBouquetName(),
                        context.getString(R.string.live_tv_description),
                        AppLinkHelper.buildBrowseUri(b.getBouquetName()).toString(),
                        R.drawable.logo_default,
                        b.getBouquetName()));
            }
        }

        // User bouquets go through the same reuse-or-create rule, so a name matching a stored
        // channel reuses that channel.
        bouquets = channelListManager.getUserBouquetList();
        for (Bouquet b : bouquets) {
            ch = findRecommendationChannelByTitle(context, b.getBouquetName());
            if (ch != null) {
                channels.add(ch);
            } else {
                channels.add(RecommendationChannel.createSubscription(
                        b.getBouquetName(),
                        context.getString(R.string.live_tv_description),
                        AppLinkHelper.buildBrowseUri(b.getBouquetName()).toString(),
                        R.drawable.logo_default,
                        b.getBouquetName()));
            }
        }

        return  channels;
    }

    public static RecommendationChannel getLiveTvRecommendationChannel(Context context)
    {
        // The channel's name is the localized string resource, so a stored "TV" channel is only
        // found while the current locale yields the same title.
        return findOrCreateRecommendationChannel(
                context,
                R.string.string_app_mainmenu_title_channels,
                R.string.live_tv_description,
                R.drawable.logo_default,
                "TV");
    }

    public static RecommendationChannel getRadioRecommendationChannel(Context context)
    {
        return findOrCreateRecommendationChannel(
                context,
                R.string.string_app_mainmenu_title_radio,
                R.string.radio_description,
                R.drawable.logo_default,
                "RADIO");
    }

    private static RecommendationChannel findOrCreateRecommendationChannel(
            Context context,
            int nameResId,
            int descriptionResId,
            int logoResId,
            String channelType)
    {
        String title = context.getString(nameResId);
        // A stored channel with this title takes precedence, which keeps whatever the stored entry
        // already holds; otherwise a new unsaved subscription is built.
        RecommendationChannel ch = findRecommendationChannelByTitle(context, title);
        if (ch != null) {
            return ch;
        } else {
            return RecommendationChannel.createSubscription(
                    title,
                    context.getString(descriptionResId),
                    AppLinkHelper.buildBrowseUri(title).toString(),
                    logoResId,
                    channelType);
        }
    }

    private static RecommendationChannel findRecommendationChannelByTitle(Context context, String title)
    {
        // Matches on exact name equality and returns the first match, or null when nothing is
        // stored under that title.
        List<RecommendationChannel> channels = getRecommendationChannels(context);

        for (RecommendationChannel ch : channels) {
            if (ch.getName().equals(title)) {
                return ch;
            }
        }

        return null;
    }

    // Saves a list of recommendation channels.
    public static void saveRecommendationChannels(Context context, List<RecommendationChannel> channels) {
        SharedPreferencesHelper.storeSubscriptions(context, channels);
    }

    // Saves a recommendation channel.
    public static void saveRecommendationChannel(Context context, RecommendationChannel channel) {
        // Example: with stored names [Live, Radio], saving a channel named Radio replaces index 1,
        // while saving News appends it and gives [Live, Radio, News]; in both cases the full list
        // is written back.
        List<RecommendationChannel> channels = getRecommendationChannels(context);
        int index = findRecommendationChannel(channels, channel);
        if (index == -1) {
            channels.add(channel);
        } else {
            channels.set(index, channel);
        }
        saveRecommendationChannels(context, channels);
    }

    private static int findRecommendationChannel(List<RecommendationChannel> channels, RecommendationChannel channel) {
        for (int i = 0; i < channels.size(); i++) {
            RecommendationChannel ch = channels.get(i);
            // Channels are identified by name only, so two different channels with the same name
            // cannot both be stored.
            if (ch.getName().equals(channel.getName())) {
                return i;
            }
        }
        return -1;
    }

    // Reads all stored recommendation channels.
    public static List<RecommendationChannel> getRecommendationChannels(Context context) {
        return SharedPreferencesHelper.readSubscriptions(context);
    }

    // Finds the channel {@link RecommendationChannel} with the given {@code channelId}.
    public static RecommendationChannel findRecommendationChannelByChannelId(Context context, long channelId) {
        List<RecommendationChannel> channels = getRecommendationChannels(context);
        for (RecommendationChannel ch : channels) {
            // Compares channel ids as long values and returns the first match, or null.
            if (ch.getChannelId() == channelId) {
                return ch;
            }
        }
        return null;
    }

    // Finds the channel {@link RecommendationChannel} with the given {@code name}.
    public static RecommendationChannel findRecommendationChannelByName(Context context, String name) {
        List<RecommendationChannel> channels = getRecommendationChannels(context);
        for (RecommendationChannel ch : channels) {
            if (ch.getName().equals(name)) {
                return ch;
            }
        }
        return null;
    }

    public static void savePrograms(Context context, long channelId, List<ChannelCard> programs) {
        SharedPreferencesHelper.storePrograms(context, channelId, programs);
    }

    // Removes all programs of the recommendation channel with the given {@code channelId}.
    public static void removeProgram(Context context, long channelId) {
        // Writing an empty list clears every program of the channel in one step, rather than
        // removing a single entry.
        savePrograms(context, channelId, Collections.<ChannelCard>emptyList());
    }

    // Saves the program to the list of programs with the channel id {@code channelId}.
    public static void saveProgram(Context context, long channelId, ChannelCard program) {
        // Example: with stored progIdx values [3, 7], saving a card with progIdx 7 replaces index
        // 1, while progIdx 9 is appended, giving [3, 7, 9].
        List<ChannelCard> programs = getPrograms(context, channelId);
        int index = findProgram(programs, program);
        if (index == -1) {
            programs.add(program);
        } else {
            programs.set(index, program);
        }
        savePrograms(context, channelId, programs);
    }

    private static int findProgram(List<ChannelCard> programs, ChannelCard program) {
        for (int i = 0; i < programs.size(); i++) {
            ChannelCard pr = programs.get(i);
            // Programs are identified only by getProgIdx, so other fields of a matching card are
            // overwritten on save.
            if (pr.getProgIdx() == program.getProgIdx()) {
                return i;
            }
        }
        return -1;
    }

    // Gets the list of programs with the given {@code channelId}.
    public static List<ChannelCard> getPrograms(Context context, long channelId) {
        return SharedPreferencesHelper.readPrograms(context, channelId);
    }

    // Finds the program with the given {@code id} in the recommendation channel
    // with the id {@code channelId}.
    public static ChannelCard findProgramById(Context context, long channelId, long programId) {
        List<ChannelCard> programs = getPrograms(context, channelId);
        for (ChannelCard pr : programs) {
            // This is the lookup used for playback links, where programId from the URI is compared
            // against each card's progIdx; no match yields null.
            if (pr.getProgIdx() == programId) {
                return pr;
            }
        }
        return null;
    }

}
