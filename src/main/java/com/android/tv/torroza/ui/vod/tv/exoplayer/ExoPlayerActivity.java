/*
 * Plays one video-on-demand item whose title, URL, description and type come as MediaMetaData in
 * the launching intent. onCreate reads the metadata and calls InitializePlayer, which builds the
 * ExoPlayer once and chooses a playback path by type: a plain media item for mp4 or progressive, a
 * protocol-specific MediaSource with a Widevine DRM manager for DASH, HLS or RTMP, an MPEG-TS
 * source keyed by dongle session data for recordings, or YouTube extraction. For YouTube, stream
 * URLs are collected per video height, a dialog lets the user pick one, and playYouTube plays it.
 * The player is stopped in onStop and released in onDestroy.
 */
package com.android.tv.torroza.ui.vod.tv.exoplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.vod.tv.media.MediaMetaData;
import com.android.tv.torroza.youtubeExtractor.VideoMeta;
import com.android.tv.torroza.youtubeExtractor.YouTubeExtractor;
import com.android.tv.torroza.youtubeExtractor.YtFile;
import com.torroza.tv.dongle.dvb.sdk.ui.player.MpegTsDataSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.Locale;

public class ExoPlayerActivity extends FragmentActivity {
    public static final String TAG = "ExoPlayerActivity";
    /**
     * All Log output is gated on this flag; while it is false, Log does nothing.
     */
    private final boolean DEBUG = false;
    private TextView txtVodName;
    private TextView txtVodDesc;
    private SimpleExoPlayer player;
    private Context mCtx;
    private PlayerView playerView;
    /**
     * The empty defaults keep InitializePlayer's arguments non-null when the intent has no
     * metadata; an empty type matches no branch, so nothing plays and only the text views are
     * cleared.
     */
    private String vodName = "";
    private String vodPlayUrl = "";
    private String vodDesc = "";
    private String type = "";

    /**
     * Builds the callback that sends DRM license requests to the given URL through a default HTTP
     * data source.
     */
    private static HttpMediaDrmCallback createMediaDrmCallback(String licenseUrl) {
        DefaultHttpDataSource.Factory licenseDataSourceFactory = new DefaultHttpDataSource.Factory();
        return new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Feature to prevent SCREEN OFF
        playerView = findViewById(R.id.exoPlayerView);
        txtVodName = findViewById(R.id.txtVodName);
        txtVodDesc = findViewById(R.id.txtVodDesc);
        txtVodDesc.setText("");
        txtVodName.setText("");
        mCtx = getApplicationContext();
        player = null;
        // The extra key is this class's TAG, so the launcher must store the metadata under the
        // same key.
        MediaMetaData mediaMetaData = getIntent().getParcelableExtra(ExoPlayerActivity.TAG);

        if (mediaMetaData != null) {
            // If a getter throws, the fields after it keep their earlier values, such as the empty
            // defaults.
            try {
                vodName = mediaMetaData.getMediaTitle();
                vodPlayUrl = mediaMetaData.getMediaSourcePath();
                vodDesc = mediaMetaData.getMediaArtistName();
                type = mediaMetaData.getMediaType();
                // The literal text "null" as a type is treated as mp4, so such items take the
                // plain media item path in InitializePlayer.
                if (type.equalsIgnoreCase("null")) type = "mp4";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        InitializePlayer(vodName, vodDesc, vodPlayUrl, type);
    }

    /**
     * The order matters: the protocol picks the factory, the DRM manager is attached, and only
     * then is the source created. An unknown protocol throws before any source exists.
     */
    private MediaSource buildMediaSource(Uri uri, String streamingProtocol) throws Exception {
        MediaSourceFactory mediaSourceFactory = instantiateMediaSourceFactoryByStreamingProtocol(streamingProtocol);
        applyDrmConfigurationToMediaSourceFactory(mediaSourceFactory);

        return mediaSourceFactory.createMediaSource(new MediaItem.Builder().setUri(uri).build());
    }

    /**
     * Every media item gets the same Widevine session manager, which asks the fixed license URL
     * for keys; multi-session mode is turned on in the builder.
     */
    private void applyDrmConfigurationToMediaSourceFactory(MediaSourceFactory target) {
        DrmSessionManager finalDrmSessionManager;
        HttpMediaDrmCallback mediaDrmCallback = createMediaDrmCallback("https://proxy.uat.widevine.com/proxy?provider=widevine_test");

        finalDrmSessionManager = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(true)
                .build(mediaDrmCallback);

        target.setDrmSessionManagerProvider(new DrmSessionManagerProvider() {
            @Override
            public DrmSessionManager get(MediaItem mediaItem) {
                return finalDrmSessionManager;
            }
        });
    }

    /**
     * Accordingly to the streaming protocol instantiates a MediaSource.Factory responsible to create MediaSource object
     *
     * @param streamingProtocol Streaming protocol
     * @return The MediaSource.Factory responsible to create MediaSource object accordingly to the streaming protocol
     * @throws Exception Exception triggered when streaming protocol cannot be interpreted
     */
    private MediaSourceFactory instantiateMediaSourceFactoryByStreamingProtocol(String streamingProtocol) throws Exception {
        MediaSourceFactory mediaSourceFactory;
        DataSource.Factory dataSourceFactory;
        // Cases are lowercase; callers lowercase with Locale.ROOT first, for example "HLS" becomes
        // "hls", so the result does not depend on the device locale's case rules.
        switch (streamingProtocol) {
            case "ts":
                // DefaultDataSourceFactory sends the app name as the user agent for HTTP and also
                // opens local URIs such as files.
                dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                break;
            case "mp4":
                // mp4 is handled the same way as dash
            case "dash":
                dataSourceFactory = new DefaultHttpDataSource.Factory();
                mediaSourceFactory = new DashMediaSource.Factory(dataSourceFactory);
                break;
            // playYouTube uses this case for the stream URL chosen in the quality dialog.
            case "youtube":
                dataSourceFactory = new DefaultHttpDataSource.Factory();
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                break;
            case "hls":
                dataSourceFactory = new DefaultHttpDataSource.Factory();
                mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                break;
            case "rtmp":
                dataSourceFactory = new RtmpDataSourceFactory();
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                break;
            // Any other value, such as "mkv", throws; InitializePlayer and playYouTube catch it
            // and show a toast.
            default:
                throw new Exception(String.format("Invalid streaming protocol: '%s'", streamingProtocol));
        }
        return mediaSourceFactory;
    }
    /**
     * The player is created only on the first call; later calls reuse it and replace the media.
     * Types match case-insensitively, and a type that matches no branch only updates the two text
     * views.
     */
    public void InitializePlayer(String title, String vodArtistName, String vodUrl, String type) {
        Log("==== InitializePlayer");
        txtVodName.setText(title);
        txtVodDesc.setText(vodArtistName);
        if (player == null) {
            player = new SimpleExoPlayer.Builder(mCtx).build();
            // Set the maximum setting item is unlimited
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE).setMaxVideoBitrate(Integer.MAX_VALUE).build());
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);
            playerView.setResizeMode(3);
            player.setVideoScalingMode(1);
        }
        // Goes through setMediaItem with the player's default source factory, so the DRM manager
        // from applyDrmConfigurationToMediaSourceFactory is not attached on this path.
        if (type.equalsIgnoreCase("mp4") || type.equalsIgnoreCase("progressive")) {
            MediaItem mediaItem = new MediaItem.Builder().setUri(vodUrl).build();
            player.setPlayWhenReady(true);
            player.setMediaItem(mediaItem);
            player.prepare();
        } else if (type.equalsIgnoreCase("DASH") || type.equalsIgnoreCase("HLS") || type.equalsIgnoreCase("RTMP")) {
            try {
                MediaSource mediaSource = buildMediaSource(Uri.parse(vodUrl), type.toLowerCase(Locale.ROOT));
                player.setPlayWhenReady(true);
                // Seeking to window 0 at position 0, together with resetPosition true below, makes
                // a reused player start the new source from the beginning.
                player.seekTo(0, 0);
                player.setMediaSource(mediaSource, true);
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mCtx, getString(R.string.string_app_exoplayer_not_play), Toast.LENGTH_SHORT).show();
            }
        } else if (type.equalsIgnoreCase("recording")) {
            DongleSessionInfo dongleSessionInfo = DongleSessionInfo.getInstance();
            // The key passed to MpegTsDataSource is a plain string concatenation of the
            // DongleSessionInfo fields in the order written.
            String sessionKey = dongleSessionInfo.getDongleChipId() + dongleSessionInfo.getDongleChipId() + dongleSessionInfo.getDongleChipId() + dongleSessionInfo.getDongleVscId() + dongleSessionInfo.getDongleUsbProtocolVariant();
            // The factory lambda creates a new MpegTsDataSource each time the source needs one,
            // each reading the same URL with the same key.
            ProgressiveMediaSource mpegTsMediaSource = new ProgressiveMediaSource.Factory(() -> new MpegTsDataSource(Uri.parse(vodUrl), sessionKey)).createMediaSource(MediaItem.fromUri(Uri.parse(vodUrl)));
            player.setPlayWhenReady(true);
            player.seekTo(0, 0);
            player.setMediaSource(mpegTsMediaSource, true);
            player.prepare();
            player.setPlayWhenReady(true);
        } else if (type.equalsIgnoreCase("youtube")){
            extractYoutubeUrl(vodUrl);
        }
    }

    /**
     * Keys and values come from the same unchanged HashMap, so index i in items matches index i in
     * urls and the chosen row maps to its URL. HashMap order is not sorted, so "720" may come
     * before "360". Row 0 starts selected, and because the dialog can't be cancelled the user must
     * pick a row.
     */
    private void showStreamQuality(HashMap<String, String> streamQuality) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_exoplayer_video_qualit));
        String[] items = streamQuality.keySet().toArray(new String[0]);
        String[] urls = streamQuality.values().toArray(new String[0]);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                playYouTube(urls[item]);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void extractYoutubeUrl(String youtubeUrl) {
        Log("Youtube link = "+youtubeUrl);
        new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                // A null result means extraction produced no formats, so the user only sees a
                // toast.
                if (ytFiles == null) {
                    Toast.makeText(mCtx, getString(R.string.string_app_youtube_video_not_play), Toast.LENGTH_SHORT).show();
                    return;
                }
                // collect stream URLs keyed by video height
                HashMap<String, String> streamQuality = new HashMap<>();
                // Only formats at least 360 pixels high are kept. Formats of equal height
                // overwrite each other, so with two 720 formats the later one in SparseArray order
                // is the one stored under "720".
                for (int i = 0, itag; i < ytFiles.size(); i++) {
                    itag = ytFiles.keyAt(i);
                    YtFile ytFile = ytFiles.get(itag);
                    if (ytFile.getFormat().getHeight() != -1 && ytFile.getFormat().getHeight() >= 360) {
                        Log(vMeta.getTitle() + " yTFile : " + i + " = > " + ytFile);
                        streamQuality.put(String.valueOf(ytFile.getFormat().getHeight()), ytFile.getUrl());
                    }
                }
                // When no format passes the height filter the map is empty, and a toast replaces
                // the dialog.
                if (!streamQuality.isEmpty()) {
                    showStreamQuality(streamQuality);
                } else {
                    Toast.makeText(mCtx, getString(R.string.string_app_youtube_video_not_play), Toast.LENGTH_SHORT).show();
                }
            }

        }.extract(youtubeUrl);
    }

    /**
     * The "youtube" protocol gives a progressive HTTP source, which also carries the DRM manager;
     * a failure to build it shows a toast.
     */
    private void playYouTube(String youtubeUrl) {
        try {
            MediaSource mediaSource = buildMediaSource(Uri.parse(youtubeUrl), "youtube");
            player.setPlayWhenReady(true);
            player.seekTo(0, 0);
            player.setMediaSource(mediaSource, true);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mCtx, getString(R.string.string_app_youtube_video_not_play), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        Log("onStop");
        super.onStop();
        // stop halts playback but keeps the instance; it is released only in onDestroy.
        if (player != null) {
            player.stop();

        }
    }

    @Override
    protected void onDestroy() {
        Log("onDestroy");
        // The view is detached before release so it no longer holds the released player, and
        // nulling the field makes a repeated call skip this block.
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void Log(String data){
        if (DEBUG)
            android.util.Log.d(TAG, data);
    }
}
