/*
 * Holds one program guide event: start, end and duration in milliseconds, title, description,
 * channel name, several integer identifiers and two timer flags. It extends CardModel and
 * implements Parcelable so instances can cross Android component boundaries, which ties
 * writeToParcel and the Parcel constructor to one shared field order. isCurrent and isFuture
 * compare the stored times with the clock value read through TvTime. Each constructor fills a
 * different subset of fields, and the setters let callers complete or change the rest afterwards.
 */
package com.android.tv.torroza.ui.epg.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.tv.torroza.ui.models.CardModel;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

public class EPGEvent extends CardModel implements Parcelable {

    private long startTimeUtcMillis;
    private long endTimeUtcMillis;
    /**
     * Stored as passed in and never computed from the start and end times, so it can hold any
     * value the caller supplies.
     */
    private long durationTimeUtcMillis;
    private String title;
    private String longDescription;
    private String channelName;
    private int eventId;
    private int progIdx;
    private int tsId;
    private int s_id;
    private boolean timerStatusPass;
    private boolean recordTimer;

    /**
     * Leaves tsId and s_id at 0 and recordTimer at false.
     */
    public EPGEvent(long startTimeUtcMillis, long endTimeUtcMillis, long durationTimeUtcMillis, String title, int eventId,
                    String longDescription, boolean timerStatusPass, int progIdx, String channelName) {
        this.startTimeUtcMillis = startTimeUtcMillis;
        this.endTimeUtcMillis = endTimeUtcMillis;
        this.durationTimeUtcMillis = durationTimeUtcMillis;
        this.title = title;
        this.longDescription = longDescription;
        this.eventId = eventId;
        this.timerStatusPass = timerStatusPass;
        this.progIdx = progIdx;
        this.channelName = channelName;
    }

    /**
     * Leaves channelName null and s_id at 0, unlike the constructor above, which sets channelName
     * but not tsId.
     */
    public EPGEvent(long startTimeUtcMillis, long endTimeUtcMillis, long durationTimeUtcMillis, String title,
                    String longDescription, int progIdx, int tsId, int eventId, boolean timerStatusPass, boolean recordTimer) {
        this.startTimeUtcMillis = startTimeUtcMillis;
        this.endTimeUtcMillis = endTimeUtcMillis;
        this.durationTimeUtcMillis = durationTimeUtcMillis;
        this.title = title;
        this.longDescription = longDescription;
        this.progIdx = progIdx;
        this.timerStatusPass = timerStatusPass;
        this.tsId = tsId;
        this.eventId = eventId;
        this.recordTimer = recordTimer;
    }

    /**
     * Every field keeps its Java default: 0 for numbers, false for flags and null for strings.
     */
    public EPGEvent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering, adding or removing
     * a read without the matching write shifts every later value and yields wrong data.
     */
    protected EPGEvent(Parcel in) {
        startTimeUtcMillis = in.readLong();
        endTimeUtcMillis = in.readLong();
        durationTimeUtcMillis = in.readLong();
        title = in.readString();
        longDescription = in.readString();
        channelName = in.readString();
        eventId = in.readInt();
        progIdx = in.readInt();
        tsId = in.readInt();
        s_id = in.readInt();
        // Any nonzero byte counts as true, matching the 0x01/0x00 encoding used when writing.
        timerStatusPass = in.readByte() != 0x00;
        recordTimer = in.readByte() != 0x00;
    }

    /**
     * Android uses this static CREATOR to rebuild EPGEvent objects and arrays from a Parcel;
     * without it the class cannot be unparcelled.
     */
    public static final Creator<EPGEvent> CREATOR = new Creator<EPGEvent>() {
        @Override
        public EPGEvent createFromParcel(Parcel in) {
            return new EPGEvent(in);
        }

        @Override
        public EPGEvent[] newArray(int size) {
            return new EPGEvent[size];
        }
    };

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    public long getStartTimeUtcMillis() {
        return startTimeUtcMillis;
    }

    public void setStartTimeUtcMillis(long startTimeUtcMillis) {
        this.startTimeUtcMillis = startTimeUtcMillis;
    }

    public long getEndTimeUtcMillis() {
        return endTimeUtcMillis;
    }

    public void setEndTimeUtcMillis(long endTimeUtcMillis) {
        this.endTimeUtcMillis = endTimeUtcMillis;
    }

    public long getDurTimeUtcMillis() {
        return durationTimeUtcMillis;
    }

    public void setDurTimeUtcMillis(long durTimeUtcMillis) {
        this.durationTimeUtcMillis = durTimeUtcMillis;
    }

    /**
     * Overrides CardModel's title accessors so the value lives in this class's own field and is
     * parcelled with it.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public int getProgIdx() {
        return progIdx;
    }

    public void setProgIdx(int progIdx) {
        this.progIdx = progIdx;
    }

    public int getTsId() {
        return tsId;
    }

    public void setTsId(int tsId) {
        this.tsId = tsId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public boolean isTimerStatusPass() {
        return timerStatusPass;
    }

    public void setTimerStatusPass(boolean timerStatusPass) {
        this.timerStatusPass = timerStatusPass;
    }

    public boolean isRecordTimer() {
        return recordTimer;
    }

    public void setRecordTimer(boolean recordTimer) {
        this.recordTimer = recordTimer;
    }

    /**
     * Both bounds are inclusive. With start 1000 and end 2000, a time of 1000 or 2000 gives true
     * and 2001 gives false. An event that has already ended is neither current nor future.
     */
    public boolean isCurrent() {
        TvTime  tvTime = new TvTime(null);
        long currentime = tvTime.getTime();
        return currentime >= startTimeUtcMillis && currentime <= endTimeUtcMillis;
    }

    /**
     * Strictly before the start: with start 1000, a time of 999 gives true and 1000 gives false,
     * since isCurrent already covers that moment.
     */
    public boolean isFuture() {
        TvTime  tvTime = new TvTime(null);
        long currentime = tvTime.getTime();
        return currentime < startTimeUtcMillis;
    }

    /**
     * The write order here is the read order the Parcel constructor relies on, so change both
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTimeUtcMillis);
        dest.writeLong(endTimeUtcMillis);
        dest.writeLong(durationTimeUtcMillis);
        dest.writeString(title);
        dest.writeString(longDescription);
        dest.writeString(channelName);
        dest.writeInt(eventId);
        dest.writeInt(progIdx);
        dest.writeInt(tsId);
        dest.writeInt(s_id);
        // Each boolean takes one byte, 0x01 for true and 0x00 for false.
        dest.writeByte((byte) (timerStatusPass ? 0x01 : 0x00));
        dest.writeByte((byte) (recordTimer ? 0x01 : 0x00));
    }

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists every field, including the ones a given constructor left at default values.
     */
    @Override
    public String toString() {
        return "EPGEvent{" +
                "startTimeUtcMillis=" + startTimeUtcMillis +
                ", endTimeUtcMillis=" + endTimeUtcMillis +
                ", durationTimeUtcMillis=" + durationTimeUtcMillis +
                ", title='" + title + '\'' +
                ", longDescription='" + longDescription + '\'' +
                ", channelName='" + channelName + '\'' +
                ", eventId=" + eventId +
                ", progIdx=" + progIdx +
                ", tsId=" + tsId +
                ", s_id=" + s_id +
                ", timerStatusPass=" + timerStatusPass +
                ", recordTimer=" + recordTimer +
                '}';
    }
}
