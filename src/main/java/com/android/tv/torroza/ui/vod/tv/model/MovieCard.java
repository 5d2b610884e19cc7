/*
 * Holds one movie's catalog data as a card model and turns it into an Android Parcel and back, so
 * it can be passed between screens. Most fields are strings. The Parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them, and the static CREATOR rebuilds an
 * instance from that parcel. The title and description overrides keep those values in this
 * object's own fields. The background image and wallpaper accessors share one field.
 */
package com.android.tv.torroza.ui.vod.tv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.tv.torroza.ui.models.CardModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class MovieCard extends CardModel implements Parcelable {
    private final static String TAG = "MovieCard";

    /**
     * This is the only primitive field, so it is 0 rather than null when never set.
     */
    private int movieId;
    private String title;
    private String poster;
    private String thumbnail;
    private String wallpaper;
    private String videoUrl;
    private String trailerUrl;
    private String genre;
    private String description;
    private String duration;
    private String director;
    private String year;
    private String prize;
    private String minWatch;
    private String movieSize;
    private String mediaType;
    private String drm;
    private List<String> genreIds;
    private List<Genre> genres;

    public MovieCard() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. If a field is added,
     * removed or moved in one method, it must change in the other too, or values shift into the
     * wrong fields. For example, if poster were read before title here, a parceled title would
     * come back as the poster.
     */
    protected MovieCard(Parcel in) {
        movieId = in.readInt();
        title = in.readString();
        poster = in.readString();
        thumbnail = in.readString();
        wallpaper = in.readString();
        videoUrl = in.readString();
        trailerUrl = in.readString();
        genre = in.readString();
        description = in.readString();
        duration = in.readString();
        director = in.readString();
        year = in.readString();
        prize = in.readString();
        minWatch = in.readString();
        movieSize = in.readString();
        mediaType = in.readString();
        drm = in.readString();
        // A null list written by writeStringList comes back as null, not as an empty list. The
        // same holds for the typed genre list below, which Genre's own CREATOR rebuilds entry by
        // entry.
        genreIds = in.createStringArrayList();
        genres = in.createTypedArrayList(Genre.CREATOR);
    }
    /**
     * Overrides the base card accessor, so the title is this object's own field and travels
     * through the parcel.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        // None of the written fields holds a file descriptor, so no special content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that the Parcel constructor reads back. Both methods
        // must stay in step.
        dest.writeInt(movieId);
        dest.writeString(title);
        dest.writeString(poster);
        dest.writeString(thumbnail);
        dest.writeString(wallpaper);
        dest.writeString(videoUrl);
        dest.writeString(trailerUrl);
        dest.writeString(genre);
        dest.writeString(description);
        dest.writeString(duration);
        dest.writeString(director);
        dest.writeString(year);
        dest.writeString(prize);
        dest.writeString(minWatch);
        dest.writeString(movieSize);
        dest.writeString(mediaType);
        dest.writeString(drm);
        dest.writeStringList(genreIds);
        // Each Genre is flattened through its own writeToParcel, with a null marker for null
        // entries.
        dest.writeTypedList(genres);
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Parcelable requires this factory so that the framework can rebuild a MovieCard from a parcel
     * or allocate a typed array of them.
     */
    public static final Creator<MovieCard> CREATOR = new Creator<MovieCard>() {
        @Override
        public MovieCard createFromParcel(Parcel in) {
            return new MovieCard(in);
        }

        @Override
        public MovieCard[] newArray(int size) {
            return new MovieCard[size];
        }
    };

    /**
     * This reads the same field as getWallpaper, so setting either the background image URL or the
     * wallpaper changes what both getters return.
     */
    public String getBackgroundImageUrl() {
        return wallpaper;
    }

    public void setBackgroundImageUrl(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * Parses the poster string as a URI. A poster whose syntax is invalid, such as one containing
     * a space like "a b.jpg", yields null rather than an exception.
     */
    public URI getCardImageURI() {
        try {
            return new URI(getPoster());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getDrm() {
        return drm;
    }

    public void setDrm(String drm) {
        this.drm = drm;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * Unlike the other setters, this returns the card itself, so calls can be chained.
     */
    public MovieCard setGenres(List<Genre> genres) {
        this.genres = genres;
        return this;
    }

    public int getMovieId() {
        return movieId;
    }

    public void setMovieId(int movieId) {
        this.movieId = movieId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getMinWatch() {
        return minWatch;
    }

    public void setMinWatch(String minWatch) {
        this.minWatch = minWatch;
    }

    public String getMovieSize() {
        return movieSize;
    }

    public void setMovieSize(String movieSize) {
        this.movieSize = movieSize;
    }

    public List<String> getGenreIds() {
        return genreIds;
    }

    public void setGenreIds(List<String> genreIds) {
        this.genreIds = genreIds;
    }

    /**
     * Lists every field. Genres and genre ids appear through their lists' own toString.
     */
    @Override
    public String toString() {
        return "MovieCard{" +
                "movieId=" + movieId +
                ", title='" + title + '\'' +
                ", poster='" + poster + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", wallpaper='" + wallpaper + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", trailerUrl='" + trailerUrl + '\'' +
                ", genre='" + genre + '\'' +
                ", description='" + description + '\'' +
                ", duration='" + duration + '\'' +
                ", director='" + director + '\'' +
                ", year='" + year + '\'' +
                ", prize='" + prize + '\'' +
                ", minWatch='" + minWatch + '\'' +
                ", movieSize='" + movieSize + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", drm='" + drm + '\'' +
                ", genreIds=" + genreIds +
                ", genres=" + genres +
                '}';
    }
}
