package com.android.tv.torroza.ui.epg.ServiceModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the WMS XMLTV EPG requests (epg, epg/future, epg/past, epg/current-next): the events
 * of one channel.
 */
public class EPGInfo {

    @SerializedName("programs")
    @Expose
    private List<Program> programs;

    /**
     * Never null: a reply without "programs" gives an empty list.
     */
    public List<Program> getPrograms() {
        return programs != null ? programs : new ArrayList<>();
    }

    /**
     * The event running now (TvTime, the dongle-corrected clock), or null if none is.
     */
    public Program getCurrentProgram() {
        long now = TvTime.getTime() / 1000L;
        for (Program program : getPrograms()) {
            if (hasTimes(program) && program.getStartTime() <= now && now < program.getEndTime()) {
                return program;
            }
        }
        return null;
    }

    /**
     * The first event that starts when the current one ends or later (after now when no event is
     * running), or null if there is none.
     */
    public Program getNextProgram() {
        Program current = getCurrentProgram();
        long from = current != null ? current.getEndTime() : TvTime.getTime() / 1000L;
        Program next = null;
        for (Program program : getPrograms()) {
            if (hasTimes(program) && program.getStartTime() >= from
                    && (next == null || program.getStartTime() < next.getStartTime())) {
                next = program;
            }
        }
        return next;
    }

    private static boolean hasTimes(Program program) {
        return program != null && program.getStartTime() != null && program.getEndTime() != null;
    }
}
