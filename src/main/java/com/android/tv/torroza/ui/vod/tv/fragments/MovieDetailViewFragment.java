/*
 * Builds a leanback details screen for the MovieCard that the hosting activity's intent carries
 * under EXTRA_CARD. onCreate reads the card, and setupUi assembles one DetailsOverviewRow holding
 * the poster, the description and two play actions, then hands off to initializeBackground for a
 * parallax cover image. The entrance transition is prepared before the adapter is set and started
 * half a second later. Clicking an action builds MediaMetaData from the card and starts
 * ExoPlayerActivity with either the movie URL or the trailer URL. Selecting any row after the
 * first tints the fragment background.
 */
package com.android.tv.torroza.ui.vod.tv.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.DetailsFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.models.CardListRow;
import com.android.tv.torroza.ui.vod.tv.exoplayer.ExoPlayerActivity;
import com.android.tv.torroza.ui.vod.tv.media.MediaMetaData;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.android.tv.torroza.ui.vod.tv.presenters.MovieDetailsDescriptionPresenter;
import com.android.tv.torroza.utils.GlideApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A wrapper fragment for leanback details screens.
 * It shows a detailed view of video and its meta.
 */
public class MovieDetailViewFragment extends DetailsFragment implements OnItemViewClickedListener,
        OnItemViewSelectedListener {
    /**
     * Action ids that onItemClicked compares against; the two values only need to differ from each
     * other.
     */
    private static final long ACTION_PLAY_TRAILER = 1;
    private static final long ACTION_PLAY_MOVIE = 2;

    /**
     * Intent extra key for the parcelable MovieCard; VodFragment puts the clicked card under this
     * key before starting the details activity.
     */
    public static final String EXTRA_CARD = "card";
    /**
     * Name given to the shared-element helper for the activity's enter transition.
     */
    public static final String TRANSITION_NAME = "t_for_transition";

    /**
     * Built with this fragment when the field is initialised; it drives the parallax background
     * and receives the cover bitmap once Glide finishes loading.
     */
    private final DetailsFragmentBackgroundController mDetailsBackground = new DetailsFragmentBackgroundController(this);

    private ArrayObjectAdapter mRowsAdapter;
    private Action mActionPlayTrailer;
    private Action mActionPlayMovie;
    /**
     * Set in onCreate from the intent; setupUi, initializeBackground and onItemClicked all read it
     * without a null check, so the extra has to be present.
     */
    private MovieCard mSelectedMovie;

    /*
     * Convert drawable to bitmap
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable that already holds a bitmap is returned directly, with no new bitmap
        // drawn.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1, so they are drawn
        // into a 1x1 bitmap and createBitmap never gets a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas, so the drawable fills it: a 1920x1080 drawable yields a
        // 1920x1080 bitmap, while a sizeless one is squeezed into one pixel.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras come from the activity's intent rather than fragment arguments; mSelectedMovie
        // stays null when the key is absent.
        Bundle args = getActivity().getIntent().getExtras();
        if (args != null && args.containsKey(EXTRA_CARD)) {
            mSelectedMovie = getActivity().getIntent().getParcelableExtra(EXTRA_CARD);
        }

        // setupUi needs mSelectedMovie first, and the listeners are attached after mRowsAdapter
        // exists because onItemSelected reads it.
        setupUi();
        setupEventListeners();
    }

    private void setupUi() {
        setTitle(mSelectedMovie.getTitle());

        // Subclassed so that, after super inflates each row view holder, the action strip and the
        // details frame are recoloured from resources.
        FullWidthDetailsOverviewRowPresenter fullWidthDetailsOverviewRowPresenter = new FullWidthDetailsOverviewRowPresenter(
                new MovieDetailsDescriptionPresenter(getActivity())) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);
                vh.view.findViewById(R.id.details_overview_actions_background)
                        .setBackgroundColor(getActivity().getResources().getColor(R.color.detail_view_actionbar_background));
                vh.view.findViewById(R.id.details_frame)
                        .setBackgroundColor(getResources().getColor(R.color.detail_view_background));
                return vh;
            }
        };
        // Links the activity's shared-element enter transition named TRANSITION_NAME to the
        // overview row; the presenter reports its state to the helper through setListener.
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();

        helper.setSharedElementEnterTransition(getActivity(), TRANSITION_NAME);
        fullWidthDetailsOverviewRowPresenter.setListener(helper);
        // Keeps the overview row out of the fragment's own entrance animation, leaving it to the
        // shared-element transition.
        fullWidthDetailsOverviewRowPresenter.setParticipatingEntranceTransition(false);

        // Called before setAdapter; the matching startEntranceTransition is posted further down.
        prepareEntranceTransition();

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        // Picks a presenter by row class: the overview row gets the full-width presenter, and
        // CardListRow rows get the shadow-less list presenter.
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        classPresenterSelector.addClassPresenter(DetailsOverviewRow.class, fullWidthDetailsOverviewRowPresenter);
        classPresenterSelector.addClassPresenter(CardListRow.class, listRowPresenter);
        classPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(classPresenterSelector);


        // The row wraps the card itself, and the description presenter receives that card as its
        // item.
        final DetailsOverviewRow detailsOverview = new DetailsOverviewRow(mSelectedMovie);
        // The poster loads asynchronously, so the row shows no image until onResourceReady sets
        // it.
        GlideApp.with(getActivity())
                .load(mSelectedMovie.getPoster())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        detailsOverview.setImageDrawable(drawable);
                    }
                });


        // Create action buttons for the user to click on
        ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();
        // Each id links its button to one branch of onItemClicked; the labels come from string
        // resources.
        mActionPlayTrailer = new Action(ACTION_PLAY_TRAILER, getString(R.string.string_app_movie_detail_fragment_action_play_trailer));
        mActionPlayMovie = new Action(ACTION_PLAY_MOVIE, getString(R.string.string_app_movie_detail_fragment_action_play_movie));
        // Add your action (play trailer) to the list.
        actionAdapter.add(mActionPlayTrailer);
        // Add your action (play movie) to the list.
        actionAdapter.add(mActionPlayMovie);
        // Assign your action's adapter to the detail view
        detailsOverview.setActionsAdapter(actionAdapter);


        // Finally add the data model we established to the our parent RowsAdapter
        mRowsAdapter.add(detailsOverview);

        setAdapter(mRowsAdapter); // Display the new RowsAdapter

        // new Handler() binds to the looper of the thread running onCreate, so
        // startEntranceTransition runs there 500 ms after the rows are set.
        int transitionDelayMills = 500;
        // Wait a bit before triggering the transition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceTransition(); // Starts the entrance of the DetailsFragment transition.
            }
        }, transitionDelayMills);

        // The background load starts last, after the rows and the transition are in place.
        initializeBackground(mSelectedMovie);
    }

    private void initializeBackground(MovieCard data) {
        // Parallax is switched on before any cover bitmap arrives from the asynchronous load
        // below.
        mDetailsBackground.enableParallax();

        // The loaded drawable is converted with drawableToBitmap because the controller takes a
        // Bitmap.
        Glide.with(getActivity())
                .load(data.getBackgroundImageUrl())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mDetailsBackground.setCoverBitmap(drawableToBitmap(resource));
                    }
                });
    }

    private void setupEventListeners() {
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {

        // Only Action items are handled; clicks on anything else in the rows return at once.
        if (!(item instanceof Action)) {
            return;
        }
        Action action = (Action) item;
        // Both branches build the same metadata from the card and differ only in the source path:
        // the video URL for ACTION_PLAY_MOVIE and the trailer URL for ACTION_PLAY_TRAILER.
        if (action.getId() == ACTION_PLAY_MOVIE) {
            //  put together the playback info including the selected video
            MediaMetaData mediaMetaData = new MediaMetaData();
            mediaMetaData.setmMediaId(mSelectedMovie.getMovieId());
            mediaMetaData.setMediaSourcePath(mSelectedMovie.getVideoUrl());
            mediaMetaData.setMediaTitle(mSelectedMovie.getTitle());
            // The card's description is stored in the artist-name field.
            mediaMetaData.setMediaArtistName(mSelectedMovie.getDescription());
            mediaMetaData.setmMediaGenre(mSelectedMovie.getGenre());
            mediaMetaData.setMediaAlbumArtUrl(mSelectedMovie.getPoster());
            mediaMetaData.setMediaType(mSelectedMovie.getMediaType());
            mediaMetaData.setDrm(mSelectedMovie.getDrm());


            // Open playback activity
            Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
            // The metadata travels under the key ExoPlayerActivity, and the same source path is
            // also parsed into the intent's data URI.
            intent.putExtra("ExoPlayerActivity", mediaMetaData);
            intent.setData(Uri.parse(mediaMetaData.getMediaSourcePath()));
            getActivity().startActivity(intent);
        } else if (action.getId() == ACTION_PLAY_TRAILER) {
            //  put together the playback info including the selected video
            MediaMetaData mediaMetaData = new MediaMetaData();
            mediaMetaData.setmMediaId(mSelectedMovie.getMovieId());
            // This is the only line that differs from the movie branch.
            mediaMetaData.setMediaSourcePath(mSelectedMovie.getTrailerUrl());
            mediaMetaData.setMediaTitle(mSelectedMovie.getTitle());
            mediaMetaData.setMediaArtistName(mSelectedMovie.getDescription());
            mediaMetaData.setmMediaGenre(mSelectedMovie.getGenre());
            mediaMetaData.setMediaAlbumArtUrl(mSelectedMovie.getPoster());
            mediaMetaData.setMediaType(mSelectedMovie.getMediaType());
            mediaMetaData.setDrm(mSelectedMovie.getDrm());


            // Open playback activity
            Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
            intent.putExtra("ExoPlayerActivity", mediaMetaData);
            intent.setData(Uri.parse(mediaMetaData.getMediaSourcePath()));
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
                               Row row) {
        // Row 0 is the overview row. A row at index 1 or more tints the whole fragment view, while
        // the first row or a row not in the adapter (indexOf gives -1) clears the background.
        if (mRowsAdapter.indexOf(row) > 0) {
            int color = getResources().getColor(R.color.detail_view_related_background);
            getView().setBackgroundColor(color);
        } else {
            getView().setBackground(null);
        }
    }
}
