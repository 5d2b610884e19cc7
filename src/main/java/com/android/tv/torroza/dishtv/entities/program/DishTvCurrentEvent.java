/*
 * Holds one programme entry as Gson decodes it from a JSON payload, where each field's
 * @SerializedName gives the JSON key it is read from. Renaming a Java field is therefore harmless,
 * but changing a key string changes what gets parsed. The outer class keeps programme and channel
 * details as raw strings, with lcn as an int. Nested static classes model the sub-objects: Images
 * groups Landscape, Portrait and Thumbnail strings by size, Credits holds name lists, and Regional
 * holds one RegionalDetails per language. Nothing here parses, validates or converts values, and
 * each toString chains into its children.
 */
package com.android.tv.torroza.dishtv.entities.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills an instance through the implicit no-argument constructor and direct field writes, so
 * decoding does not depend on the setters. The setters let other code build or patch an event by
 * hand. A key missing from the JSON leaves its object field null and lcn at 0, and JSON keys not
 * mapped here are ignored.
 */
public class DishTvCurrentEvent {

    // Unique id of the program
    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("genre")
    @Expose
    private String genre;

    @SerializedName("director")
    @Expose
    private String director;

    @SerializedName("productionyear")
    @Expose
    private String productionYear;

    @SerializedName("programlanguage")
    @Expose
    private String programLanguage;

    @SerializedName("broadcastlanguage")
    @Expose
    private String broadcastLanguage;

    /**
     * The JSON key, programmedubbedlanguagename, differs from the Java name, so searching a
     * payload for dubbedLanguageName finds nothing.
     */
    @SerializedName("programmedubbedlanguagename")
    @Expose
    private String dubbedLanguageName;

    // Title of the program.
    @SerializedName("title")
    @Expose
    private String title;

    // Start time of the show.
    @SerializedName("start")
    @Expose
    private String start;

    /**
     * Kept as the raw payload string, like start. Nothing here parses it or checks that it comes
     * after start, so a caller comparing the two must parse both and handle null.
     */
    @SerializedName("stop")
    @Expose
    private String stop;

    @SerializedName("desc")
    @Expose
    private String description;

    @SerializedName("programmeurl")
    @Expose
    private String programmeUrl;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("programmeid")
    @Expose
    private String programmeId;

    /**
     * The key contains a hyphen, which no Java identifier can hold, so the annotation is the only
     * way to bind it to this field.
     */
    @SerializedName("episode-num")
    @Expose
    private String episodeNum;

    @SerializedName("subgenre")
    @Expose
    private String subgenre;

    @SerializedName("dubbedlanguageid")
    @Expose
    private String dubbedLanguageId;

    /**
     * Kept as text, as duration is below, so any numeric use needs parsing by the caller, who must
     * also handle null when the key is absent.
     */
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
     * Null when the payload has no images object, so callers must check it before reaching into
     * getLandscape, getPortrait or getThumbnail.
     */
    @SerializedName("images")
    @Expose
    private Images images;

    @SerializedName("credits")
    @Expose
    private Credits credits;

    /**
     * Null when the regional key is absent. Present values hold the language-keyed blocks
     * described by Regional.
     */
    @SerializedName("regional")
    @Expose
    private Regional regional;

    @SerializedName("channelid")
    @Expose
    private String channelId;

    @SerializedName("channelname")
    @Expose
    private String channelName;

    @SerializedName("channelimage")
    @Expose
    private String channelImage;

    /**
     * This is the only primitive field. An absent or JSON-null lcn leaves it at 0 rather than
     * null, so 0 cannot be told apart from a missing value. Gson's int reading also accepts a
     * quoted number, so "105" becomes 105.
     */
    @SerializedName("lcn")
    @Expose
    private int lcn;

    /**
     * programStart and programStop are decoded independently of start and stop. This class neither
     * fills one pair from the other nor checks that they agree.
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

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getProductionYear() {
        return productionYear;
    }

    public void setProductionYear(String productionYear) {
        this.productionYear = productionYear;
    }

    public String getProgramLanguage() {
        return programLanguage;
    }

    public void setProgramLanguage(String programLanguage) {
        this.programLanguage = programLanguage;
    }

    public String getBroadcastLanguage() {
        return broadcastLanguage;
    }

    public void setBroadcastLanguage(String broadcastLanguage) {
        this.broadcastLanguage = broadcastLanguage;
    }

    public String getDubbedLanguageName() {
        return dubbedLanguageName;
    }

    public void setDubbedLanguageName(String dubbedLanguageName) {
        this.dubbedLanguageName = dubbedLanguageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(String episodeNum) {
        this.episodeNum = episodeNum;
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

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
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

    /**
     * Any int is stored as given, including 0 and negatives, because nothing here checks the
     * range.
     */
    public void setLcn(int lcn) {
        this.lcn = lcn;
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
        // Concatenation turns null fields into the text null and calls toString on images, credits
        // and regional, so one call prints the whole nested tree. With descriptions and up to five
        // language blocks the result can be long.
        return "DishTvCurrentEvent{" +
                "id='" + id + '\'' +
                ", genre='" + genre + '\'' +
                ", director='" + director + '\'' +
                ", productionYear='" + productionYear + '\'' +
                ", programLanguage='" + programLanguage + '\'' +
                ", broadcastLanguage='" + broadcastLanguage + '\'' +
                ", dubbedLanguageName='" + dubbedLanguageName + '\'' +
                ", title='" + title + '\'' +
                ", start='" + start + '\'' +
                ", stop='" + stop + '\'' +
                ", description='" + description + '\'' +
                ", programmeUrl='" + programmeUrl + '\'' +
                ", date='" + date + '\'' +
                ", programmeId='" + programmeId + '\'' +
                ", episodeNum='" + episodeNum + '\'' +
                ", subgenre='" + subgenre + '\'' +
                ", dubbedLanguageId='" + dubbedLanguageId + '\'' +
                ", programmeScore='" + programmeScore + '\'' +
                ", seriesNumber='" + seriesNumber + '\'' +
                ", duration='" + duration + '\'' +
                ", images=" + images +
                ", credits=" + credits +
                ", regional=" + regional +
                ", channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channelImage='" + channelImage + '\'' +
                ", lcn=" + lcn +
                ", programStart='" + programStart + '\'' +
                ", programStop='" + programStop + '\'' +
                '}';
    }

    /**
     * One language's block of text. Each field is null on its own when its key is missing, so a
     * present RegionalDetails can still have a null title or description.
     */
    public static class RegionalDetails {

        @SerializedName("languagecode")
        @Expose
        private String languageCode;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("desc")
        @Expose
        private String description;

        @SerializedName("genre")
        @Expose
        private String genre;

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
            return "RegionalDetails{" +
                    "languageCode='" + languageCode + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", genre='" + genre + '\'' +
                    ", channelName='" + channelName + '\'' +
                    ", channelLanguage='" + channelLanguage + '\'' +
                    '}';
        }
    }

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
            // Each language block prints through RegionalDetails.toString, so an absent language
            // shows as null and a present one prints all six of its fields.
            return "Regional{" +
                    "english=" + english +
                    ", hindi=" + hindi +
                    ", tamil=" + tamil +
                    ", telugu=" + telugu +
                    ", marathi=" + marathi +
                    '}';
        }
    }

    /**
     * Each list is whatever Gson built from the JSON array, or null when the key is absent. An
     * empty JSON array gives an empty list, not null.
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

        /**
         * The caller's list reference is stored as is, so later changes to that list show up
         * through getActors. The other two setters store their lists the same way.
         */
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
            // Lists print in List.toString form, for example actors=[A, B], and an absent list
            // prints as null.
            return "Credits{" +
                    "actors=" + actors +
                    ", producers=" + producers +
                    ", directors=" + directors +
                    '}';
        }
    }

    public static class Thumbnail {

        @SerializedName("50x50")
        private String size50x50;

        @SerializedName("70x50")
        private String size70x50;

        @SerializedName("110x110")
        private String size110x110;

        @SerializedName("128x96")
        private String size128x96;

        @SerializedName("150x150")
        private String size150x150;

        public String getSize50x50() {
            return size50x50;
        }

        public String getSize70x50() {
            return size70x50;
        }

        public String getSize110x110() {
            return size110x110;
        }

        public String getSize128x96() {
            return size128x96;
        }

        public String getSize150x150() {
            return size150x150;
        }

        @Override
        public String toString() {
            return "Thumbnail{" +
                    "size50x50='" + size50x50 + '\'' +
                    ", size70x50='" + size70x50 + '\'' +
                    ", size110x110='" + size110x110 + '\'' +
                    ", size128x96='" + size128x96 + '\'' +
                    ", size150x150='" + size150x150 + '\'' +
                    '}';
        }
    }

    /**
     * Each getter returns null when its size key is missing from the portrait object. Nothing here
     * picks a nearest available size, so a caller wanting one must try the others in turn.
     */
    public static class Portrait {

        @SerializedName("660x880")
        private String size660x880;

        @SerializedName("440x587")
        private String size440x587;

        @SerializedName("375x500")
        private String size375x500;

        @SerializedName("300x400")
        private String size300x400;

        @SerializedName("270x360")
        private String size270x360;

        public String getSize660x880() {
            return size660x880;
        }

        public String getSize440x587() {
            return size440x587;
        }

        public String getSize375x500() {
            return size375x500;
        }

        public String getSize300x400() {
            return size300x400;
        }

        public String getSize270x360() {
            return size270x360;
        }

        @Override
        public String toString() {
            return "Portrait{" +
                    "size660x880='" + size660x880 + '\'' +
                    ", size440x587='" + size440x587 + '\'' +
                    ", size375x500='" + size375x500 + '\'' +
                    ", size300x400='" + size300x400 + '\'' +
                    ", size270x360='" + size270x360 + '\'' +
                    '}';
        }
    }

    /**
     * Fields follow declaration order, not size order: 1280x720 sits between 880x660 and 744x558,
     * and toString prints in that same order. As in the other image classes, absent keys give null
     * from the getters, and there are no setters.
     */
    public static class Landscape {

        @SerializedName("880x660")
        private String size880x660;

        @SerializedName("1280x720")
        private String size1280x720;

        @SerializedName("744x558")
        private String size744x558;

        @SerializedName("648x486")
        private String size648x486;

        @SerializedName("587x440")
        private String size587x440;

        @SerializedName("500x375")
        private String size500x375;

        @SerializedName("400x300")
        private String size400x300;

        @SerializedName("360x270")
        private String size360x270;

        public String getSize880x660() {
            return size880x660;
        }

        public String getSize1280x720() {
            return size1280x720;
        }

        public String getSize744x558() {
            return size744x558;
        }

        public String getSize648x486() {
            return size648x486;
        }

        public String getSize587x440() {
            return size587x440;
        }

        public String getSize500x375() {
            return size500x375;
        }

        public String getSize400x300() {
            return size400x300;
        }

        public String getSize360x270() {
            return size360x270;
        }

        @Override
        public String toString() {
            return "Landscape{" +
                    "size880x660='" + size880x660 + '\'' +
                    ", size1280x720='" + size1280x720 + '\'' +
                    ", size744x558='" + size744x558 + '\'' +
                    ", size648x486='" + size648x486 + '\'' +
                    ", size587x440='" + size587x440 + '\'' +
                    ", size500x375='" + size500x375 + '\'' +
                    ", size400x300='" + size400x300 + '\'' +
                    ", size360x270='" + size360x270 + '\'' +
                    '}';
        }
    }

    public static class Images {
        @SerializedName("landscape")
        private Landscape landscape;

        @SerializedName("portrait")
        private Portrait portrait;

        @SerializedName("thumbnail")
        private Thumbnail thumbnail;

        public Landscape getLandscape() {
            return landscape;
        }

        public Portrait getPortrait() {
            return portrait;
        }

        public Thumbnail getThumbnail() {
            return thumbnail;
        }

        @Override
        public String toString() {
            // Each child prints through its own toString, so a missing set shows as null while a
            // present set lists every size, including those that are null.
            return "Images{" +
                    "landscape=" + landscape +
                    ", portrait=" + portrait +
                    ", thumbnail=" + thumbnail +
                    '}';
        }
    }
}
