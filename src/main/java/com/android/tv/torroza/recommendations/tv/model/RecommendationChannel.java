package com.android.tv.torroza.recommendations.tv.model;

/**
 * A channel of the Android TV home screen: its name, description, app link, logo and the channel
 * type whose list fills its programs. The id is the TV provider's, 0 until the channel is created
 * there.
 */
public class RecommendationChannel {

    private long channelId;
    private String name;
    private String description;
    private String appLinkIntentUri;
    private int channelLogo;
    private String channelType;

    private RecommendationChannel() {
    }

    public static RecommendationChannel createSubscription(String name, String description,
                                                           String appLinkIntentUri, int channelLogo,
                                                           String channelType) {
        RecommendationChannel channel = new RecommendationChannel();
        channel.name = name;
        channel.description = description;
        channel.appLinkIntentUri = appLinkIntentUri;
        channel.channelLogo = channelLogo;
        channel.channelType = channelType;
        return channel;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAppLinkIntentUri() {
        return appLinkIntentUri;
    }

    public int getChannelLogo() {
        return channelLogo;
    }

    public String getChannelType() {
        return channelType;
    }
}
