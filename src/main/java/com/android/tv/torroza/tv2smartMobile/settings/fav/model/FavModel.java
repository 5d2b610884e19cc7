/*
 * Plain mutable holder for a group name and three integer ids. The constructor sets all four
 * values at once, and the getters and setters read or change them one at a time. Nothing is
 * checked, so any value, including a null name, is stored as given.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.model;

public class FavModel {
    String groupName;
    int bq_id;
    int s_id;

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    /**
     * Declared apart from the other fields but set by the constructor and accessed the same way.
     */
    int tp_id;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getBq_id() {
        return bq_id;
    }

    public void setBq_id(int bq_id) {
        this.bq_id = bq_id;
    }

    public int getTp_id() {
        return tp_id;
    }

    public void setTp_id(int tp_id) {
        this.tp_id = tp_id;
    }

    public FavModel(String groupName, int bq_id, int s_id, int tp_id) {
        this.groupName = groupName;
        this.bq_id = bq_id;
        this.s_id = s_id;
        this.tp_id = tp_id;
    }
}
