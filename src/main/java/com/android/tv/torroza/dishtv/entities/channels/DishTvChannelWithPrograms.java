/*
 * Holds a channel header together with its list of programme events, as Gson parses them from
 * JSON. Each nested event is built through DishTvCurrentEvent's own mapping. The header fields
 * repeat a subset of DishTvChannel's keys, and the two classes bind those key names independently.
 */
package com.android.tv.torroza.dishtv.entities.channels;

import com.android.tv.torroza.dishtv.entities.program.DishTvCurrentEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DishTvChannelWithPrograms {

  @SerializedName("_id")
  @Expose
  private String id;
  @SerializedName("channelid")
  @Expose
  private String channelId;
  @SerializedName("channelname")
  @Expose
  private String channelName;
  @SerializedName("channelimage")
  @Expose
  private String channelImage;
  @SerializedName("lcn")
  @Expose
  private int lcn;
  /**
   * This is null when "programs" is absent, while an empty JSON array gives an empty list.
   */
  @SerializedName("programs")
  @Expose
  private List<DishTvCurrentEvent> programs;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getChannelId() {
    return channelId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public String getChannelName() {
    return channelName;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  public String getChannelImage() {
    return channelImage;
  }

  public void setChannelImage(String channelImage) {
    this.channelImage = channelImage;
  }

  public int getLcn() {
    return lcn;
  }

  public void setLcn(int lcn) {
    this.lcn = lcn;
  }

  /**
   * Returns the stored list itself, so a caller's edits change this object.
   */
  public List<DishTvCurrentEvent> getPrograms() {
    return programs;
  }

  public void setPrograms(List<DishTvCurrentEvent> programs) {
    this.programs = programs;
  }

  @Override
  public String toString() {
    // Prints programs through the list's own toString, which calls each event's toString in order.
    return "DishTvChannelWithPrograms{"
        + "id='"
        + id
        + '\''
        + ", channelId='"
        + channelId
        + '\''
        + ", channelName='"
        + channelName
        + '\''
        + ", channelImage='"
        + channelImage
        + '\''
        + ", lcn="
        + lcn
        + ", programs="
        + programs
        + '}';
  }
}
