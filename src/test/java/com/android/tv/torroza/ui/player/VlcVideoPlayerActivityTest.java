package com.android.tv.torroza.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

/** J32 in the player, which plays through the SDK's VlcVideoPlayer on the libVLC stand-in (stubs/libvlc). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class VlcVideoPlayerActivityTest {

    /**
     * Started as the TV channel grid starts it. BACK first closes what is shown (help panel, banner); then the
     * first exit press only shows "Press Back again to exit" and the second within 2 s closes the player with
     * RESULT_CANCELED (the whole app closes only when it was opened with directPlay); leaving stops and releases
     * the libvlc player.
     */
    @Test
    public void j32DoubleBackClosesThePlayer() {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        settings.setLastBouquetId(0);
        settings.setLastBouquetName("TV");
        ChannelCard channel = new ChannelCard();
        channel.setsId(101);
        channel.setProgIdx(1);
        channel.setChannelNumber(1);
        channel.setChName("News 24");
        channel.setTunerType("TYPE_OTT");
        channel.setOttUrl("https://ott-streams.example/live/news24/index.m3u8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VlcVideoPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("VLC_CURRENT_CHANNEL", channel);
        // The player's ANR watchdog (10 s) starts right before it inflates its layout; on a loaded machine that first
        // inflation (loading the view classes) alone can take longer, so the classes are loaded beforehand.
        LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CreTV_Leanback))
                .inflate(R.layout.tv_activity_video_player, null);
        ActivityController<VlcVideoPlayerActivity> controller =
                Robolectric.buildActivity(VlcVideoPlayerActivity.class, intent).setup();
        VlcVideoPlayerActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "tiViConVideoPlayerView"), "player"), "mediaPlayer");
        assertFalse(player.isReleased());

        String again = activity.getString(R.string.string_app_vlc_video_player_activity_press_2x_back_button);
        for (int i = 0; i < 3 && !again.equals(ShadowToast.getTextOfLatestToast()); i++) {
            assertNull(ShadowToast.getTextOfLatestToast());
            activity.onBackPressed();
        }
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isReleased());
        ((Thread) ReflectionHelpers.getField(activity, "anrWatchDog")).interrupt();   // it would fire in a later test

    }
}
