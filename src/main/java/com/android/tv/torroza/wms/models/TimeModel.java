package com.android.tv.torroza.wms.models;

/**
 * Reply of TimeAPI.getTimeModel (POST getTimezone). Nothing reads it, so it maps no field.
 */
public class TimeModel {
}
