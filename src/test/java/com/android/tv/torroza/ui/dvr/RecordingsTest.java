package com.android.tv.torroza.ui.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.player.VlcFileVideoPlayerActivity;
import com.android.tv.torroza.utils.USBUtils;
import com.android.tv.torroza.utils.XMLParsers;
import com.android.tv.torroza.wms.models.recordingsModels.Recording;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** J10: recordings on the USB stick, listed, acted on and played; the metadata file they carry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RecordingsTest {
    /** What the player writes beside a recording (12-hour clock, the setting's default here). */
    private static final String NAME = "202612171000PM_News24";
    private static final String META = "channel = News 24\nname = News 24\ntitle = Evening News\n"
            + "desc = Score=2:1 tonight\nuuid = u-1\nstart = 7:00 PM\nstop = 9:00 PM\nrecorded_at = 1797544800\n";

    /** J10: a recording as the player leaves it (stream folder and .meta) is listed; Play opens its stream in the file player. */
    @Test
    public void j10RecordingListedAndPlayed() throws Exception {
        File usb = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(usb, true);   // a USB stick is in
        File dvr = new File(USBUtils.getDVRLocation());
        File stream = new File(dvr, NAME);
        stream.mkdirs();
        Files.write(new File(stream, "playlist.ts").toPath(), new byte[1024 * 1024]);
        Files.write(new File(dvr, NAME + ".meta").toPath(), META.getBytes(StandardCharsets.UTF_8));

        RecordedMovieListActivity screen = Robolectric.buildActivity(RecordedMovieListActivity.class).setup().get();
        GuidedStepSupportFragment list = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.getSupportFragmentManager());
        List<GuidedAction> rows = list.getActions();
        assertEquals(2, rows.size());   // the storage row, then the recording
        assertEquals(999, rows.get(0).getId());
        assertEquals("News 24 | Evening News", rows.get(1).getTitle().toString());
        assertEquals(String.format("%s - %s | %.2f MB", "7:00 PM", "9:00 PM", 1.0), rows.get(1).getDescription().toString());

        list.onGuidedActionClicked(rows.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        GuidedStepSupportFragment actions = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.getSupportFragmentManager());
        assertEquals("Evening News", actions.getGuidanceStylist().getTitleView().getText().toString());
        // the screen hands channel and date to the guidance as its description, the recording's description as its breadcrumb
        assertEquals("News 24 - 2026.12.17 22:00", actions.getGuidanceStylist().getDescriptionView().getText().toString());
        actions.onGuidedActionClicked(actions.getActions().get(0));   // Play
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VlcFileVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(stream, "playlist.ts").getPath(), play.getStringExtra("fileLocation"));
    }

    /**
     * The metadata lines: "key = value", the channel under the player's "channel" key, "=" inside a value kept, lines
     * without "=" and unknown keys skipped, a recorded_at that is no number ignored; the date is the file name's.
     * A name whose date does not parse gives a recording without date or file name.
     */
    @Test
    public void parsesRecordingMetadata() throws Exception {
        File dir = Files.createTempDirectory("dvr").toFile();
        Files.write(new File(dir, NAME + ".meta").toPath(), (META.replace("recorded_at = 1797544800", "recorded_at = soon")
                + "a line without a value\nrating = 12\n").getBytes(StandardCharsets.UTF_8));
        Recording rec = new RecordedMovieParser().parseFileName(dir.getPath(), NAME + ".meta");
        assertEquals("2026.12.17 22:00", rec.getRecDate());
        assertEquals("News 24", rec.getRecChannelName());
        assertEquals("News 24", rec.getName());
        assertEquals("Evening News", rec.getRecTitle());
        assertEquals("Score=2:1 tonight", rec.getRecDescription());
        assertEquals("7:00 PM", rec.getRecStartTime());
        assertEquals("9:00 PM", rec.getRecStopTime());
        assertEquals("u-1", rec.getUuid());
        assertEquals(0, rec.getRecordedAt());
        assertEquals(NAME + ".meta", rec.getRecFilename());

        Recording undated = new RecordedMovieParser().parseFileName(dir.getPath(), "yesterday_News24.meta");
        assertNull(undated.getRecDate());
        assertNull(undated.getRecFilename());
    }

    /** Recording is offered by the dongle: its about reply's dongleIsPVREnabled="1" turns PVR on, "0" off. */
    @Test
    public void pvrComesFromTheDongleAboutReply() {
        for (String pvr : new String[]{"1", "0"}) {
            XMLParsers.getInstance().parseAboutDongle("<dongle><about dongleHwType=\"1.2.3.4\" dongleConnectStatus=\"1\" "
                    + "dongleBuildInChList=\"0\" tiviconSdkId=\"3\" dongleIsNetwork=\"0\" dongleSupportManualMultiCastScan=\"0\" "
                    + "dongleClearFTAStream=\"0\" dongleIsSATNTPListEnabled=\"0\" dongleIsSATSetupEnabled=\"0\" "
                    + "dongleIsPVREnabled=\"" + pvr + "\" dongleIsZapperMode=\"0\"/></dongle>");
            assertEquals(pvr, DongleSessionInfo.getInstance().isEnablePVR() ? "1" : "0");
        }
    }
}
