/*
 * Gson-mapped model of one program record: the JSON key named in each @SerializedName fills the
 * matching field. Three nested static classes hold the object-shaped parts: Images holds string
 * maps, Credits holds string arrays, and Regional is the value type of a keyed map. Apart from
 * lcn, every scalar value is kept as a raw String that nothing here parses or validates, so
 * callers convert times, numbers and years themselves. Getters and setters pass field references
 * straight through, and the three toString methods nest so the outer one prints the whole tree.
 */
package com.android.tv.torroza.dishtv.entities.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Map;

/**
 * Gson creates instances through the implicit no-argument constructor and sets fields by
 * reflection, so a key absent from the JSON leaves its field null, or 0 for lcn.
 */
public class DishTvSingleProgramDetail {

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("genre")
    private String genre;

    @Expose
    @SerializedName("director")
    private String director;

    @Expose
    @SerializedName("productionyear")
    private String productionYear;

    @Expose
    @SerializedName("programlanguage")
    private String programLanguage;

    @Expose
    @SerializedName("broadcastlanguage")
    private String broadcastLanguage;

    @Expose
    @SerializedName("programmedubbedlanguagename")
    private String programmeDubbedLanguageName;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * start and stop come from keys separate from programstart and programstop below; the two
     * pairs are mapped independently and this class never relates one to the other.
     */
    @Expose
    @SerializedName("start")
    private String start;

    @Expose
    @SerializedName("stop")
    private String stop;

    /**
     * The Java name differs from the JSON key desc, so renaming the field is harmless but editing
     * the annotation value changes which key fills it.
     */
    @Expose
    @SerializedName("desc")
    private String description;

    @Expose
    @SerializedName("programmeurl")
    private String programmeUrl;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("programmeid")
    private String programmeId;

    @Expose
    @SerializedName("episode-num")
    private String episodeNum;

    @Expose
    @SerializedName("subgenre")
    private String subgenre;

    @Expose
    @SerializedName("dubbedlanguageid")
    private String dubbedLanguageId;

    @Expose
    @SerializedName("programmescore")
    private String programmeScore;

    @Expose
    @SerializedName("seriesnumber")
    private String seriesNumber;

    @Expose
    @SerializedName("duration")
    private String duration;

    /**
     * Stays null when the JSON has no images key, so callers of getImages() must check for null
     * before reading the maps.
     */
    @Expose
    @SerializedName("images")
    private Images images;

    @Expose
    @SerializedName("credits")
    private Credits credits;

    /**
     * Gson builds this from a JSON object: each property name becomes a map key and each value is
     * read as a Regional, so {"k":{"title":"T"}} yields one entry k whose Regional has title T and
     * all other fields null.
     */
    @Expose
    @SerializedName("regional")
    private Map<String,Regional> regional;

    @Expose
    @SerializedName("channelid")
    private String channelId;

    @Expose
    @SerializedName("channelname")
    private String channelName;

    @Expose
    @SerializedName("channelimage")
    private String channelImage;

    /**
     * The only primitive field: a missing lcn key leaves 0, which cannot be told apart from an lcn
     * of 0 in the JSON.
     */
    @Expose
    @SerializedName("lcn")
    private int lcn;

    @Expose
    @SerializedName("programstart")
    private String programStart;

    @Expose
    @SerializedName("programstop")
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

    public String getProgrammeDubbedLanguageName() {
        return programmeDubbedLanguageName;
    }

    public void setProgrammeDubbedLanguageName(String programmeDubbedLanguageName) {
        this.programmeDubbedLanguageName = programmeDubbedLanguageName;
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

    /**
     * Returns the held Images reference itself, not a copy, so changes to its maps made through
     * the result show up in this object.
     */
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

    /**
     * Returns the stored map without copying; adding or removing entries through it changes this
     * record, and the result is null when the key was absent.
     */
    public Map<String, Regional> getRegional() {
        return regional;
    }

    public void setRegional(Map<String, Regional> regional) {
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
        // Concatenation turns null fields into the text null, and images, credits and regional
        // print through their own toString, so the nested objects appear inline in this output.
        return "DishTvSingleProgramDetail{" +
                "id='" + id + '\'' +
                ", genre='" + genre + '\'' +
                ", director='" + director + '\'' +
                ", productionYear='" + productionYear + '\'' +
                ", programLanguage='" + programLanguage + '\'' +
                ", broadcastLanguage='" + broadcastLanguage + '\'' +
                ", programmeDubbedLanguageName='" + programmeDubbedLanguageName + '\'' +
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
     * Each of the three maps is filled from a JSON object of string values, for example {"a":"b"}
     * becomes one entry a=b; a missing key leaves that map null.
     */
    public static class Images{
        @Expose
        @SerializedName("landscape")
        private Map<String,String> landscape;

        @Expose
        @SerializedName("portrait")
        private Map<String,String> portrait;

        @Expose
        @SerializedName("thumbnail")
        private Map<String,String> thumbnail;

        public Map<String, String> getLandscape() {
            return landscape;
        }

        public void setLandscape(Map<String, String> landscape) {
            this.landscape = landscape;
        }

        public Map<String, String> getPortrait() {
            return portrait;
        }

        public void setPortrait(Map<String, String> portrait) {
            this.portrait = portrait;
        }

        public Map<String, String> getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Map<String, String> thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public String toString() {
            // Map.toString prints entries as {key=value}, and a null map prints as null.
            return "Images{" +
                    "landscape=" + landscape +
                    ", portrait=" + portrait +
                    ", thumbnail=" + thumbnail +
                    '}';
        }
    }

    /**
     * A JSON array of strings becomes a String[] of the same length and order; a missing key
     * leaves that array null.
     */
    public static class Credits{
        @Expose
        @SerializedName("actors")
        private String[] actors;

        @Expose
        @SerializedName("producers")
        private String[] producers;

        @Expose
        @SerializedName("directors")
        private String[] directors;

        /**
         * Returns the stored array itself, so writing an element through the result changes this
         * Credits.
         */
        public String[] getActors() {
            return actors;
        }

        public void setActors(String[] actors) {
            this.actors = actors;
        }

        public String[] getProducers() {
            return producers;
        }

        public void setProducers(String[] producers) {
            this.producers = producers;
        }

        public String[] getDirectors() {
            return directors;
        }

        public void setDirectors(String[] directors) {
            this.directors = directors;
        }

        @Override
        public String toString() {
            // Arrays.toString prints the elements, where a String[] concatenated directly would
            // print only its type and hash; a null array prints as null, so a record without
            // actors shows actors=null.
            return "Credits{" +
                    "actors=" + Arrays.toString(actors) +
                    ", producers=" + Arrays.toString(producers) +
                    ", directors=" + Arrays.toString(directors) +
                    '}';
        }
    }

    /**
     * Reuses some outer keys (title, desc, genre, channelname) and adds languagecode and
     * channellanguage, all read as strings.
     */
    public static class Regional{
        /**
         * Read from the object body; nothing checks it against the map key under which this entry
         * is stored.
         */
        @Expose
        @SerializedName("languagecode")
        private String languageCode;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("desc")
        private String description;

        @Expose
        @SerializedName("genre")
        private String genre;

        @Expose
        @SerializedName("channelname")
        private String channelName;

        @Expose
        @SerializedName("channellanguage")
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
            return "Regional{" +
                    "languageCode='" + languageCode + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", genre='" + genre + '\'' +
                    ", channelName='" + channelName + '\'' +
                    ", channelLanguage='" + channelLanguage + '\'' +
                    '}';
        }
    }


}
