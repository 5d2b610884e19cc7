/*
 * Wraps a JSON object that pairs a dongle chip id with its list of Recording, and finds a
 * recording by uuid.
 */
package com.android.tv.torroza.wms.models.recordingsModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
* List of recordings model for JSON serialization
*
* */
public class RecordingList {


    @SerializedName("dongle_chip_id")
    @Expose
    private String dongleChipId;
    @SerializedName("recordings")
    @Expose
    private List<Recording> recordings;

    public String getDongleChipId() {
        return dongleChipId;
    }

    public void setDongleChipId(String dongleChipId) {
        this.dongleChipId = dongleChipId;
    }

    public List<Recording> getRecordings() {
        return recordings;
    }

    public void setRecordings(List<Recording> recordings) {
        this.recordings = recordings;
    }

    /**
     * Scans in list order and returns the first recording whose uuid equals the argument, or null
     * if none does. A null argument also yields null. A null recordings list throws
     * NullPointerException, and so does a recording with a null uuid that is reached before a
     * match.
     */
    public Recording getRecordingByUuid(String uuid){
        for (Recording rec: recordings) {
            if(rec.getUuid().equals(uuid)){
                return rec;
            }
        }
        return null;
    }

}
