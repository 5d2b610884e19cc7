/*
 * Holds one channel record that Gson parses from JSON. Each @SerializedName annotation binds a
 * lowercase or underscored JSON key to a camelCase field, and @Expose keeps the field when Gson is
 * built to exclude unannotated fields. Nested JSON objects fill the static inner classes Images,
 * Credits, Regional and RegionalDetails, which Gson builds from the field types alone. The
 * accessors read and write fields with no checks, and the toString methods call into each other to
 * print the whole tree on one line for logging.
 */
package com.android.tv.torroza.dishtv.entities.channels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Besides channel keys, the same flat shape declares programme keys such as start and stop times,
 * so one class can receive either kind of record. Keys a response lacks leave their fields at
 * null, false or 0, and Gson skips JSON keys the class does not declare.
 */
public class DishTvChannel {

  /**
   * The JSON key "_id" starts with an underscore, so it is bound explicitly to a plain field name;
   * this value is separate from channelId.
   */
  @SerializedName("_id")
  @Expose
  private String id;
  @SerializedName("platforms")
  @Expose
  private List<String> platforms;
  /**
   * This is a primitive boolean, so a record without "status" reads as false and cannot be told
   * apart from an explicit false.
   */
  @SerializedName("status")
  @Expose
  private boolean status;
  @SerializedName("aliases")
  @Expose
  private List<String> aliases;
  /**
   * This is read from "channelid" as a String and is independent of id; nothing in this class
   * links the two values.
   */
  @SerializedName("channelid")
  @Expose
  private String channelId;
  @SerializedName("name")
  @Expose
  private String name;
  @SerializedName("triplet")
  @Expose
  private String triplet;
  @SerializedName("resolutiontype")
  @Expose
  private String resolutionType;
  @SerializedName("language")
  @Expose
  private String language;
  /**
   * Gson fills this from the nested "images" object. If that key is absent the field stays null,
   * so callers must check it before using any of the size getters.
   */
  @SerializedName("images")
  @Expose
  private Images images;
  @SerializedName("logofileurl")
  @Expose
  private String logoFileUrl;
  /**
   * This is a primitive int, so a missing "lcn" key leaves it at 0, the same value as a real
   * channel number 0.
   */
  @SerializedName("lcn")
  @Expose
  private int lcn;
  @SerializedName("channelgenre")
  @Expose
  private String channelGenre;
  /**
   * Programme-level values such as URL, date, score and duration are kept as the raw JSON strings;
   * nothing here parses or validates their format.
   */
  @SerializedName("programmeurl")
  @Expose
  private String programmeUrl;
  @SerializedName("date")
  @Expose
  private String date;
  @SerializedName("programmeid")
  @Expose
  private String programmeId;
  @SerializedName("subgenre")
  @Expose
  private String subgenre;
  @SerializedName("dubbedlanguageid")
  @Expose
  private String dubbedLanguageId;
  @SerializedName("programmescore")
  @Expose
  private String programmeScore;
  @SerializedName("seriesnumber")
  @Expose
  private String seriesNumber;
  @SerializedName("duration")
  @Expose
  private String duration;
  /**
   * This is null when "credits" is absent. When it is present, each of its three lists can still
   * be null on its own.
   */
  @SerializedName("credits")
  @Expose
  private Credits credits;
  /**
   * Gson builds this from the "regional" object, and only the five language keys declared in
   * Regional are read.
   */
  @SerializedName("regional")
  @Expose
  private Regional regional;
  @SerializedName("channelname")
  @Expose
  private String channelName;
  @SerializedName("channelimage")
  @Expose
  private String channelImage;
  /**
   * Start and stop stay as the raw strings from JSON, so any time comparison or arithmetic has to
   * parse them elsewhere.
   */
  @SerializedName("programstart")
  @Expose
  private String programStart;
  @SerializedName("programstop")
  @Expose
  private String programStop;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Returns the stored list itself, not a copy, so a caller's changes show up in this object and
   * in later toString output. setPlatforms, getAliases and setAliases share the same reference
   * behaviour.
   */
  public List<String> getPlatforms() {
    return platforms;
  }

  public void setPlatforms(List<String> platforms) {
    this.platforms = platforms;
  }

  /**
   * This is the "is" form of getter for the boolean field, and it returns false when the JSON had
   * no "status" key.
   */
  public boolean isStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public List<String> getAliases() {
    return aliases;
  }

  public void setAliases(List<String> aliases) {
    this.aliases = aliases;
  }

  public String getChannelId() {
    return channelId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTriplet() {
    return triplet;
  }

  public void setTriplet(String triplet) {
    this.triplet = triplet;
  }

  public String getResolutionType() {
    return resolutionType;
  }

  public void setResolutionType(String resolutionType) {
    this.resolutionType = resolutionType;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public Images getImages() {
    return images;
  }

  public void setImages(Images images) {
    this.images = images;
  }

  public String getLogoFileUrl() {
    return logoFileUrl;
  }

  public void setLogoFileUrl(String logoFileUrl) {
    this.logoFileUrl = logoFileUrl;
  }

  /**
   * Returns 0 both for a record whose "lcn" is 0 and for one that lacks the key.
   */
  public int getLcn() {
    return lcn;
  }

  public void setLcn(int lcn) {
    this.lcn = lcn;
  }

  public String getChannelGenre() {
    return channelGenre;
  }

  public void setChannelGenre(String channelGenre) {
    this.channelGenre = channelGenre;
  }

  public String getProgrammeUrl() {
    return programmeUrl;
  }

  public void setProgrammeUrl(String programmeUrl) {
    this.programmeUrl = programmeUrl;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getProgrammeId() {
    return programmeId;
  }

  public void setProgrammeId(String programmeId) {
    this.programmeId = programmeId;
  }

  public String getSubgenre() {
    return subgenre;
  }

  public void setSubgenre(String subgenre) {
    this.subgenre = subgenre;
  }

  public String getDubbedLanguageId() {
    return dubbedLanguageId;
  }

  public void setDubbedLanguageId(String dubbedLanguageId) {
    this.dubbedLanguageId = dubbedLanguageId;
  }

  public String getProgrammeScore() {
    return programmeScore;
  }

  public void setProgrammeScore(String programmeScore) {
    this.programmeScore = programmeScore;
  }

  public String getSeriesNumber() {
    return seriesNumber;
  }

  public void setSeriesNumber(String seriesNumber) {
    this.seriesNumber = seriesNumber;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public Credits getCredits() {
    return credits;
  }

  public void setCredits(Credits credits) {
    this.credits = credits;
  }

  public Regional getRegional() {
    return regional;
  }

  public void setRegional(Regional regional) {
    this.regional = regional;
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

  public String getProgramStart() {
    return programStart;
  }

  public void setProgramStart(String programStart) {
    this.programStart = programStart;
  }

  public String getProgramStop() {
    return programStop;
  }

  public void setProgramStop(String programStop) {
    this.programStop = programStop;
  }

  @Override
  public String toString() {
    // Prints every field in declaration order. String fields are wrapped in single quotes and
    // other fields are not, so a null name prints as name='null' while a null images prints as
    // images=null. Nested objects use their own toString, giving for example
    // images=Images{image360x270='...', ...}. The prefix reads DishTvChannels, with a trailing s,
    // and that is the text that appears in logs.
    return "DishTvChannels{"
        + "id='"
        + id
        + '\''
        + ", platforms="
        + platforms
        + ", status="
        + status
        + ", aliases="
        + aliases
        + ", channelId='"
        + channelId
        + '\''
        + ", name='"
        + name
        + '\''
        + ", triplet='"
        + triplet
        + '\''
        + ", resolutionType='"
        + resolutionType
        + '\''
        + ", language='"
        + language
        + '\''
        + ", images="
        + images
        + ", logoFileUrl='"
        + logoFileUrl
        + '\''
        + ", lcn="
        + lcn
        + ", channelGenre='"
        + channelGenre
        + '\''
        + ", programmeUrl='"
        + programmeUrl
        + '\''
        + ", date='"
        + date
        + '\''
        + ", programmeId='"
        + programmeId
        + '\''
        + ", subgenre='"
        + subgenre
        + '\''
        + ", dubbedLanguageId='"
        + dubbedLanguageId
        + '\''
        + ", programmeScore='"
        + programmeScore
        + '\''
        + ", seriesNumber='"
        + seriesNumber
        + '\''
        + ", duration='"
        + duration
        + '\''
        + ", credits="
        + credits
        + ", regional="
        + regional
        + ", channelName='"
        + channelName
        + '\''
        + ", channelImage='"
        + channelImage
        + '\''
        + ", programStart='"
        + programStart
        + '\''
        + ", programStop='"
        + programStop
        + '\''
        + '}';
  }

  public static class Images {

    @SerializedName("360x270")
    @Expose
    private String image360x270;
    @SerializedName("290x164")
    @Expose
    private String image290x164;
    @SerializedName("132x99")
    @Expose
    private String image132x99;
    /**
     * "medium" is the only key in this object named by a word rather than by width and height.
     */
    @SerializedName("medium")
    @Expose
    private String imageMedium;
    @SerializedName("70x53")
    @Expose
    private String image70x53;
    @SerializedName("50x38")
    @Expose
    private String image50x38;

    public String getImage360x270() {
      return image360x270;
    }

    public void setImage360x270(String image360x270) {
      this.image360x270 = image360x270;
    }

    public String getImage290x164() {
      return image290x164;
    }

    public void setImage290x164(String image290x164) {
      this.image290x164 = image290x164;
    }

    public String getImage132x99() {
      return image132x99;
    }

    public void setImage132x99(String image132x99) {
      this.image132x99 = image132x99;
    }

    public String getImageMedium() {
      return imageMedium;
    }

    public void setImageMedium(String imageMedium) {
      this.imageMedium = imageMedium;
    }

    public String getImage70x53() {
      return image70x53;
    }

    public void setImage70x53(String image70x53) {
      this.image70x53 = image70x53;
    }

    public String getImage50x38() {
      return image50x38;
    }

    public void setImage50x38(String image50x38) {
      this.image50x38 = image50x38;
    }

    @Override
    public String toString() {
      return "Images{"
          + "image360x270='"
          + image360x270
          + '\''
          + ", image290x164='"
          + image290x164
          + '\''
          + ", image132x99='"
          + image132x99
          + '\''
          + ", imageMedium='"
          + imageMedium
          + '\''
          + ", image70x53='"
          + image70x53
          + '\''
          + ", image50x38='"
          + image50x38
          + '\''
          + '}';
    }
  }

  /**
   * Holds three name lists from the "credits" object. Each list is the one Gson built from the
   * JSON array and is held and returned by reference.
   */
  public static class Credits {

    @SerializedName("actors")
    @Expose
    private List<String> actors;
    @SerializedName("producers")
    @Expose
    private List<String> producers;
    @SerializedName("directors")
    @Expose
    private List<String> directors;

    public List<String> getActors() {
      return actors;
    }

    public void setActors(List<String> actors) {
      this.actors = actors;
    }

    public List<String> getProducers() {
      return producers;
    }

    public void setProducers(List<String> producers) {
      this.producers = producers;
    }

    public List<String> getDirectors() {
      return directors;
    }

    public void setDirectors(List<String> directors) {
      this.directors = directors;
    }

    @Override
    public String toString() {
      return "Credits{"
          + "actors="
          + actors
          + ", producers="
          + producers
          + ", directors="
          + directors
          + '}';
    }
  }

  /**
   * Has a fixed set of five language slots. Gson drops any language key in the JSON other than
   * english, hindi, tamil, telugu or marathi, and each missing one leaves its field null.
   */
  public static class Regional {

    @SerializedName("english")
    @Expose
    private RegionalDetails english;
    @SerializedName("hindi")
    @Expose
    private RegionalDetails hindi;
    @SerializedName("tamil")
    @Expose
    private RegionalDetails tamil;
    @SerializedName("telugu")
    @Expose
    private RegionalDetails telugu;
    @SerializedName("marathi")
    @Expose
    private RegionalDetails marathi;

    public RegionalDetails getEnglish() {
      return english;
    }

    public void setEnglish(RegionalDetails english) {
      this.english = english;
    }

    public RegionalDetails getHindi() {
      return hindi;
    }

    public void setHindi(RegionalDetails hindi) {
      this.hindi = hindi;
    }

    public RegionalDetails getTamil() {
      return tamil;
    }

    public void setTamil(RegionalDetails tamil) {
      this.tamil = tamil;
    }

    public RegionalDetails getTelugu() {
      return telugu;
    }

    public void setTelugu(RegionalDetails telugu) {
      this.telugu = telugu;
    }

    public RegionalDetails getMarathi() {
      return marathi;
    }

    public void setMarathi(RegionalDetails marathi) {
      this.marathi = marathi;
    }

    @Override
    public String toString() {
      return "Regional{"
          + "english="
          + english
          + ", hindi="
          + hindi
          + ", tamil="
          + tamil
          + ", telugu="
          + telugu
          + ", marathi="
          + marathi
          + '}';
    }
  }

  /**
   * Holds the per-language text shared by all five Regional slots, so one mapping covers every
   * language.
   */
  public static class RegionalDetails {

    @SerializedName("languagecode")
    @Expose
    private String languageCode;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * The JSON key is the short "desc", bound here to description.
     */
    @SerializedName("desc")
    @Expose
    private String description;
    @SerializedName("genre")
    @Expose
    private String genre;
    /**
     * Uses the same "channelname" key as the top-level field, but this copy is the per-language
     * value inside one Regional slot.
     */
    @SerializedName("channelname")
    @Expose
    private String channelName;
    @SerializedName("channellanguage")
    @Expose
    private String channelLanguage;

    public String getLanguageCode() {
      return languageCode;
    }

    public void setLanguageCode(String languageCode) {
      this.languageCode = languageCode;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getGenre() {
      return genre;
    }

    public void setGenre(String genre) {
      this.genre = genre;
    }

    public String getChannelName() {
      return channelName;
    }

    public void setChannelName(String channelName) {
      this.channelName = channelName;
    }

    public String getChannelLanguage() {
      return channelLanguage;
    }

    public void setChannelLanguage(String channelLanguage) {
      this.channelLanguage = channelLanguage;
    }

    @Override
    public String toString() {
      // Follows the outer toString quoting rule. Every field here is a String, so each appears
      // quoted, and null shows as 'null'.
      return "RegionalDetails{"
          + "languageCode='"
          + languageCode
          + '\''
          + ", title='"
          + title
          + '\''
          + ", description='"
          + description
          + '\''
          + ", genre='"
          + genre
          + '\''
          + ", channelName='"
          + channelName
          + '\''
          + ", channelLanguage='"
          + channelLanguage
          + '\''
          + '}';
    }
  }
}
