/*
 * Shows the detail page of one movie: its title, wallpaper, poster and description, taken from the
 * MovieCard in the fragment's arguments. Two buttons start ExoPlayerActivity. Both build a
 * MediaMetaData from the same card fields and differ only in the source path: the full video URL
 * or the trailer URL. The metadata is put in the intent as an extra under "ExoPlayerActivity", and
 * the same path is set as the intent's data URI.
 */
package com.android.tv.torroza.tv2smartMobile.vod.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.vod.tv.exoplayer.ExoPlayerActivity;
import com.android.tv.torroza.ui.vod.tv.media.MediaMetaData;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.bumptech.glide.Glide;

public class MobileVodDetailFragment extends Fragment {
    private View generalView;
    private TextView txtVodName;
    private ImageView imgThumbnail;
    private ImageView imgPoster;
    private TextView txtVodNameDetail;
    private TextView txtVodDescription;
    private TextView txtPlayTrailer;
    private TextView txtPetPlayMovie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must have been set with a "MovieCard" entry, as MobileVodActivity does,
        // because getArguments returns null when none were set. Both click listeners below capture
        // this local card.
        MovieCard movieCard = (MovieCard) getArguments().getParcelable("MovieCard");
        View vodDetailView = inflater.inflate(R.layout.mobile_vod_detail_fragment, container, false);
        txtVodName = (TextView) vodDetailView.findViewById(R.id.txtVodName);
        imgThumbnail = (ImageView) vodDetailView.findViewById(R.id.imgThumbnail);
        imgPoster = (ImageView) vodDetailView.findViewById(R.id.imgPoster);
        txtVodNameDetail = (TextView) vodDetailView.findViewById(R.id.txtVodNameDetail);
        txtVodDescription = (TextView) vodDetailView.findViewById(R.id.txtVodDesc);
        txtPlayTrailer = (TextView) vodDetailView.findViewById(R.id.txtPlayTrailer);
        txtPetPlayMovie = (TextView) vodDetailView.findViewById(R.id.txtPlayMovie);

        // The play-movie button uses the card's full video URL as the source path.
        txtPetPlayMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaMetaData mediaMetaData = new MediaMetaData();
                // The movie id is used as the media id. MobileVodFragment sets the card's id and
                // movieId to the same value.
                mediaMetaData.setmMediaId(movieCard.getMovieId());
                mediaMetaData.setMediaSourcePath(movieCard.getVideoUrl());
                mediaMetaData.setMediaTitle(movieCard.getTitle());
                // The movie description is stored in the artist-name slot of the metadata.
                mediaMetaData.setMediaArtistName(movieCard.getDescription());
                mediaMetaData.setmMediaGenre(movieCard.getGenre());
                mediaMetaData.setMediaAlbumArtUrl(movieCard.getPoster());
                mediaMetaData.setMediaType(movieCard.getMediaType());
                mediaMetaData.setDrm(movieCard.getDrm());

                // Both click handlers start the player through the hosting activity, which
                // getActivity returns.
                Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
                intent.putExtra("ExoPlayerActivity", mediaMetaData);
                // The intent data is the parsed source path, so it always matches the path stored
                // in the metadata extra.
                intent.setData(Uri.parse(mediaMetaData.getMediaSourcePath()));
                getActivity().startActivity(intent);
            }
        });

        // The trailer button repeats the movie button's steps, except that the source path is the
        // trailer URL.
        txtPlayTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaMetaData mediaMetaData = new MediaMetaData();
                mediaMetaData.setmMediaId(movieCard.getMovieId());
                // This is the only field that differs from the play-movie handler.
                mediaMetaData.setMediaSourcePath(movieCard.getTrailerUrl());
                mediaMetaData.setMediaTitle(movieCard.getTitle());
                mediaMetaData.setMediaArtistName(movieCard.getDescription());
                mediaMetaData.setmMediaGenre(movieCard.getGenre());
                mediaMetaData.setMediaAlbumArtUrl(movieCard.getPoster());
                mediaMetaData.setMediaType(movieCard.getMediaType());
                mediaMetaData.setDrm(movieCard.getDrm());

                Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
                intent.putExtra("ExoPlayerActivity", mediaMetaData);
                intent.setData(Uri.parse(mediaMetaData.getMediaSourcePath()));
                getActivity().startActivity(intent);
            }
        });

        // The title appears twice, in the header txtVodName and again in txtVodNameDetail.
        txtVodName.setText(movieCard.getTitle());
        // The wallpaper goes into the thumbnail view and the poster into the poster view. Neither
        // request sets a placeholder, unlike the grid cards in VodAdapter.
        Glide.with(getContext())
                .load(movieCard.getWallpaper())
                .fitCenter()
                .into(imgThumbnail);

        Glide.with(getContext())
                .load(movieCard.getPoster())
                .fitCenter()
                .into(imgPoster);

        txtVodNameDetail.setText(movieCard.getTitle());
        txtVodDescription.setText(movieCard.getDescription());
        generalView = vodDetailView;
        return vodDetailView;
    }
}
