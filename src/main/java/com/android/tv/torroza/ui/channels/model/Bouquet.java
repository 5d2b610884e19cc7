/*
 * Gson model of a numbered, named group of channel cards. The @SerializedName keys map the JSON
 * fields, and @Expose marks them for a Gson built with expose filtering.
 */
package com.android.tv.torroza.ui.channels.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Bouquet {

   /**
    * Starts empty, so a bouquet made with the no-args constructor, or parsed from JSON without
    * this key, has an empty list.
    */
   private @SerializedName("bouquetChannels") @Expose List<ChannelCard> bouquetChannels = new ArrayList<>();
   private @SerializedName("bqId") @Expose int bqId;
   private @SerializedName("bouquetName") @Expose String bouquetName;

   /**
    * No args constructor for use in serialization
    * 
    */
   public Bouquet() {
   }

   /**
    * Keeps the given list reference as it is, so later changes to that list show in the bouquet.
    */
   public Bouquet(int bqId, String bouquetName, ArrayList<ChannelCard> bouquetChannels) {
      this.bouquetName = bouquetName;
      this.bqId = bqId;
      this.bouquetChannels = bouquetChannels;
   }

   /**
    * 
    * @return
    *     The bqId
    */
   public int getBqId() {
      return bqId;
   }

   /**
    * 
    * @param bqId
    *     The bqId
    */
   public void setBqId(int bqId) {
      this.bqId = bqId;
   }

   /**
    * 
    * @return
    *     The bouquetName
    */
   public String getBouquetName() {
      return bouquetName;
   }

   /**
    * 
    * @param bouquetName
    *     The bouquetName
    */
   public void setBouquetName(String bouquetName) {
      this.bouquetName = bouquetName;
   }

   /**
    * 
    * @return
    *     The bouquetChannels
    */
   public List<ChannelCard> getBouquetChannels() {
      // Returns the stored list itself, so changes made by the caller alter this bouquet.
      return bouquetChannels;
   }

   /**
    * 
    * @param bouquetChannels
    *     The bouquetChannels
    */
   public void setBouquetChannels(List<ChannelCard> bouquetChannels) {
      this.bouquetChannels = bouquetChannels;
   }

}
