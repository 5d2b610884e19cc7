/*
 * Plain data holder of two ids and two parallel event groups prefixed evt_p and evt_f, each with
 * an id, description, date, time, duration and rating. It is filled either all at once by the full
 * constructor or field by field through setters. Dates, times and durations are kept as strings
 * and never parsed here.
 */
package com.android.tv.torroza.models;

public class ChInfoDataModel {
    /**
     * Plain ints with no range checks; an object from the no-argument constructor holds 0 in both.
     */
    private int s_Id;
    private int prog_Idx;
    /**
     * The evt_p group; its rating is declared further down beside evt_f_rating rather than next to
     * these fields.
     */
    private int evt_p_Id;
    private String evt_p_des;
    private String evt_p_date;
    private String evt_p_time;
    private String evt_p_dur;
    /**
     * The evt_f group mirrors the evt_p group field for field with the same types.
     */
    private int evt_f_Id;
    private String evt_f_des;
    private String evt_f_date;
    private String evt_f_time;
    private String evt_f_dur;
    private int evt_p_rating;
    private int evt_f_rating;

    /**
     * Leaves every int at 0 and every String null until setters run.
     */
    public ChInfoDataModel(){

    }

    /**
     * Parameters are not grouped by event: both ratings come last, after evt_f_dur, so a
     * positional call ending in ..., 5, 7 sets evt_p_rating 5 and evt_f_rating 7. Swapping those
     * final two ints silently swaps the ratings, since both are int.
     */
    public ChInfoDataModel(int s_Id, int prog_Idx, int evt_p_Id, String evt_p_des, String evt_p_date, String evt_p_time, String evt_p_dur, int evt_f_Id, String evt_f_des, String evt_f_date, String evt_f_time, String evt_f_dur, int evt_p_rating, int evt_f_rating) {
        this.s_Id = s_Id;
        this.prog_Idx = prog_Idx;
        this.evt_p_Id = evt_p_Id;
        this.evt_p_des = evt_p_des;
        this.evt_p_date = evt_p_date;
        this.evt_p_time = evt_p_time;
        this.evt_p_dur = evt_p_dur;
        this.evt_f_Id = evt_f_Id;
        this.evt_f_des = evt_f_des;
        this.evt_f_date = evt_f_date;
        this.evt_f_time = evt_f_time;
        this.evt_f_dur = evt_f_dur;
        this.evt_p_rating = evt_p_rating;
        this.evt_f_rating = evt_f_rating;
    }

    public int getS_Id() {
        return s_Id;
    }

    public void setS_Id(int s_Id) {
        this.s_Id = s_Id;
    }

    public int getProg_Idx() {
        return prog_Idx;
    }

    public void setProg_Idx(int prog_Idx) {
        this.prog_Idx = prog_Idx;
    }

    public int getEvt_p_Id() {
        return evt_p_Id;
    }

    public void setEvt_p_Id(int evt_p_Id) {
        this.evt_p_Id = evt_p_Id;
    }

    public String getEvt_p_des() {
        return evt_p_des;
    }

    public void setEvt_p_des(String evt_p_des) {
        this.evt_p_des = evt_p_des;
    }

    public String getEvt_p_date() {
        return evt_p_date;
    }

    public void setEvt_p_date(String evt_p_date) {
        this.evt_p_date = evt_p_date;
    }

    public String getEvt_p_time() {
        return evt_p_time;
    }

    public void setEvt_p_time(String evt_p_time) {
        this.evt_p_time = evt_p_time;
    }

    public String getEvt_p_dur() {
        return evt_p_dur;
    }

    public void setEvt_p_dur(String evt_p_dur) {
        this.evt_p_dur = evt_p_dur;
    }

    public int getEvt_f_Id() {
        return evt_f_Id;
    }

    public void setEvt_f_Id(int evt_f_Id) {
        this.evt_f_Id = evt_f_Id;
    }

    public String getEvt_f_des() {
        return evt_f_des;
    }

    public void setEvt_f_des(String evt_f_des) {
        this.evt_f_des = evt_f_des;
    }

    public String getEvt_f_date() {
        return evt_f_date;
    }

    public void setEvt_f_date(String evt_f_date) {
        this.evt_f_date = evt_f_date;
    }

    public String getEvt_f_time() {
        return evt_f_time;
    }

    public void setEvt_f_time(String evt_f_time) {
        this.evt_f_time = evt_f_time;
    }

    public String getEvt_f_dur() {
        return evt_f_dur;
    }

    public void setEvt_f_dur(String evt_f_dur) {
        this.evt_f_dur = evt_f_dur;
    }

    public int getEvt_p_rating() {
        return evt_p_rating;
    }

    public void setEvt_p_rating(int evt_p_rating) {
        this.evt_p_rating = evt_p_rating;
    }

    public int getEvt_f_rating() {
        return evt_f_rating;
    }

    public void setEvt_f_rating(int evt_f_rating) {
        this.evt_f_rating = evt_f_rating;
    }

    /**
     * Unlike the constructor, prints each rating inside its own group right after that group's
     * duration; null strings print as null.
     */
    @Override
    public String toString() {
        return "ChInfoDataModel{" +
                "s_Id=" + s_Id +
                ", prog_Idx=" + prog_Idx +
                ", evt_p_Id=" + evt_p_Id +
                ", evt_p_des='" + evt_p_des + '\'' +
                ", evt_p_date='" + evt_p_date + '\'' +
                ", evt_p_time='" + evt_p_time + '\'' +
                ", evt_p_dur='" + evt_p_dur + '\'' +
                ", evt_p_rating=" + evt_p_rating +
                ", evt_f_Id=" + evt_f_Id +
                ", evt_f_des='" + evt_f_des + '\'' +
                ", evt_f_date='" + evt_f_date + '\'' +
                ", evt_f_time='" + evt_f_time + '\'' +
                ", evt_f_dur='" + evt_f_dur + '\'' +
                ", evt_f_rating=" + evt_f_rating +
                '}';
    }
}
