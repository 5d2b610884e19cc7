package com.android.tv.torroza.recommendations.utils;

import android.net.Uri;

import java.util.List;

/**
 * Builds and reads the app links of the home-screen channels and programs:
 * tvdongle://com.android.tv.torroza/browse/{channel name} and
 * tvdongle://com.android.tv.torroza/playback/{channel id}/{program id}[/{position}].
 */
public class AppLinkHelper {

    private static final String SCHEME = "tvdongle";
    private static final String HOST = "com.android.tv.torroza";
    private static final String PLAYBACK = "playback";
    private static final String BROWSE = "browse";
    private static final long DEFAULT_POSITION = -1L;

    private AppLinkHelper() {
    }

    /**
     * Link of a program card: plays the program from the start.
     */
    public static Uri buildPlaybackUri(long channelId, int programId) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(HOST)
                .appendPath(PLAYBACK)
                .appendPath(String.valueOf(channelId))
                .appendPath(String.valueOf(programId))
                .build();
    }

    /**
     * Link of a channel: opens the app for the channel with this name.
     */
    public static Uri buildBrowseUri(String channelName) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(HOST)
                .appendPath(BROWSE)
                .appendPath(channelName)
                .build();
    }

    /**
     * The first path segment names the action. An unknown name gives an action that carries only
     * that name.
     */
    public static AppLinkAction extractAction(Uri uri) {
        List<String> segments = uri.getPathSegments();
        final String action = segments.get(0);
        if (PLAYBACK.equals(action)) {
            long channelId = Long.parseLong(segments.get(1));
            long programId = Long.parseLong(segments.get(2));
            long position = segments.size() > 3 ? Long.parseLong(segments.get(3)) : DEFAULT_POSITION;
            return new PlaybackAction(channelId, programId, position);
        } else if (BROWSE.equals(action)) {
            return new BrowseAction(segments.get(1));
        }
        return () -> action;
    }

    public interface AppLinkAction {
        String getAction();
    }

    public static class PlaybackAction implements AppLinkAction {
        private final long channelId;
        private final long programId;
        private final long position;

        PlaybackAction(long channelId, long programId, long position) {
            this.channelId = channelId;
            this.programId = programId;
            this.position = position;
        }

        @Override
        public String getAction() {
            return PLAYBACK;
        }

        public long getChannelId() {
            return channelId;
        }

        public long getProgramId() {
            return programId;
        }

        /**
         * -1 when the link carries no position.
         */
        public long getPosition() {
            return position;
        }
    }

    public static class BrowseAction implements AppLinkAction {
        private final String recommendationChannelName;

        BrowseAction(String recommendationChannelName) {
            this.recommendationChannelName = recommendationChannelName;
        }

        @Override
        public String getAction() {
            return BROWSE;
        }

        public String getRecommendationChannelName() {
            return recommendationChannelName;
        }
    }
}
