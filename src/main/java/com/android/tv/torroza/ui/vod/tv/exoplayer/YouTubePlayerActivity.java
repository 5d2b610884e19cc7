/*
 * Plays a YouTube video in an embedded IFrame player view, reading title, URL, description and
 * type from MediaMetaData stored in the intent under this class's TAG. The view is registered as a
 * lifecycle observer, then initialized with a listener whose onReady takes the video id from the
 * URL and loads it from the start. Only vodPlayUrl is used for playback; the other fields are read
 * but nothing here displays them. The view is released when the activity stops.
 */
package com.android.tv.torroza.ui.vod.tv.exoplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.vod.tv.media.MediaMetaData;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class YouTubePlayerActivity extends FragmentActivity {
    public static final String TAG = "YouTubePlayerActivity";
    private final boolean DEBUG = false;
    private TextView txtVodName;
    private TextView txtVodDesc;
    private Context mCtx;
    private YouTubePlayerView playerView;
    private String vodName = "";
    private String vodPlayUrl = "";
    private String vodDesc = "";
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtubeplayer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Feature to prevent SCREEN OFF
        playerView = findViewById(R.id.youtube_player_view);
        mCtx = getApplicationContext();
        // The extra key is this class's TAG, so the launcher must store the metadata under the
        // same key; without it, vodPlayUrl stays empty.
        MediaMetaData mediaMetaData = getIntent().getParcelableExtra(YouTubePlayerActivity.TAG);

        if (mediaMetaData != null) {
            try {
                vodName = mediaMetaData.getMediaTitle();
                vodPlayUrl = mediaMetaData.getMediaSourcePath();
                vodDesc = mediaMetaData.getMediaArtistName();
                type = mediaMetaData.getMediaType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registering the view as an observer lets it react to this activity's lifecycle changes.
        getLifecycle().addObserver(playerView);
        AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // onReady runs once the IFrame player has loaded. The video id is everything after
                // "watch?v=", e.g. ".../watch?v=abc123" gives "abc123"; the "?" is escaped because
                // split takes a regex. A path without "watch?v=" is passed on whole, and the player
                // reports it as a video it cannot load.
                String[] strArray = vodPlayUrl.split("watch\\?v=");
                String videoId = strArray[strArray.length - 1];
                youTubePlayer.loadVideo(videoId, 0);
            }
        };
        IFramePlayerOptions options = new IFramePlayerOptions.Builder().controls(1).build();
        // The listener reads vodPlayUrl only once the player is ready, so the field must be filled
        // before this point, as onCreate does above.
        playerView.initialize(listener, true, options);
    }

    @Override
    protected void onStop() {
        Log("onStop");
        super.onStop();
        if (playerView != null) {
            // Frees the embedded player once the activity stops; the null check covers a stop that
            // comes before onCreate has assigned the view.
            playerView.release();
        }
    }

    private void Log(String data){
        if (DEBUG)
            android.util.Log.d(TAG, data);
    }
}
