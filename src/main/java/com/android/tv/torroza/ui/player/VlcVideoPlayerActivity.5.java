package com.android.tv.torroza.ui.player;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.Button;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.epg.EpgListManager;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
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
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VlcVideoPlayerActivity extends BaseFragmentActivity
        implements ChannelListUpdaterInterface, GetCustomizationDataInterface {
    public static TorrozaDongleInit dongleObject;
    public static boolean isGettingEpgNow;
    private int currentChProgIdx;
    private EpgListManager mEpgListManager;
    /******************
     * Alert Messages *
     ******************/
    private android.app.AlertDialog mAlertDialog;
    private int tryToConnectToNetworkDongle;
    private boolean showingReconnectDialog;

    /**
     * Rebuilds the parsed manifest with the same periods but a null location, so later refreshes
     * of a live manifest go back to the original URI instead of any Location the manifest
     * supplies.
     */
    public static class CustomDashManifestParser extends DashManifestParser {
        @Override
        public DashManifest parse(Uri uri, InputStream input) throws IOException {
            DashManifest dashManifest = super.parse(uri, input);

            int dashPeriodCount = dashManifest.getPeriodCount();
            List<Period> newList = new ArrayList<>();

            for (int index = 0; index < dashPeriodCount; index++) {
                newList.add(dashManifest.getPeriod(index));
            }

            return new DashManifest(
                    dashManifest.availabilityStartTimeMs,
                    dashManifest.durationMs,
                    dashManifest.minBufferTimeMs,
                    dashManifest.dynamic,
                    dashManifest.minUpdatePeriodMs,
                    dashManifest.timeShiftBufferDepthMs,
                    dashManifest.suggestedPresentationDelayMs,
                    dashManifest.publishTimeMs,
                    dashManifest.programInformation,
                    dashManifest.utcTiming,
                    dashManifest.serviceDescription,
                    null,
                    newList);
        }
    }

    //-------------------------------------------------------------------------------------------
    private void displayTryToReconnect() {
        Log("displayTryToReconnect");
        hideInfoAlertDialog();

        android.app.AlertDialog.Builder reconnectDialogBuilder = new android.app.AlertDialog.Builder(this);

        reconnectDialogBuilder.setTitle(R.string.string_app_dongle_check_activity_dialog_communication_title);
        String res_text = getString(R.string.string_app_dongle_check_act_network_connection_not_stable);
        // The message shows the count before the increment, and the check below sees the count
        // after it. Starting from 1, the first dialog reads "1/10]" and the counter becomes 2.
        res_text = res_text + tryToConnectToNetworkDongle++ + "/10]";
        reconnectDialogBuilder.setMessage(res_text);
        reconnectDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        // Without these buttons the dialog cannot be answered by the user. Only the countdown ends
        // it.
        if (tryToConnectToNetworkDongle <= 10) {
            reconnectDialogBuilder.setPositiveButton(R.string.string_app_dongle_check_activity_reconnect,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertDialog, int which) {
                            if (dongleObject.ReConnectToNetworkDongle()) {
                                // A successful reconnect resets the counter, so a later outage
                                // gets the full set of attempts again.
                                tryToConnectToNetworkDongle = 1;
                                showingReconnectDialog = false;
                                hideInfoAlertDialog();
                                startPlayChannel();
                            } else {
                                hideInfoAlertDialog();
                                displayTryToReconnect();
                            }
                        }
                    }
            );

            reconnectDialogBuilder.setNegativeButton(R.string.exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertDialog, int which) {
                            showingReconnectDialog = false;
                            // Result code 28 tells the caller the player closed because the dongle
                            // connection was lost.
                            setResult(28);
                            closePlayer();
                        }
                    }
            );

        }

        // The back key cannot dismiss this dialog. Only a button or the countdown leaves it.
        reconnectDialogBuilder.setCancelable(false);
        mAlertDialog = reconnectDialogBuilder.create();

        // Counts down on the positive button and retries (or closes) automatically when it runs out
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            private static final int AUTO_DISMISS_MILLIS = 10000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // toSeconds truncates, so one is added: 9500 ms shows "(10)" and 400 ms
                        // shows "(1)". The label never reaches "(0)".
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // The timer keeps running after a button dismisses the dialog. This check
                        // stops a second reconnect or close from firing on a dialog that is
                        // already gone.
                        if (((android.app.AlertDialog) dialog).isShowing()) {
                            // The same limit as the buttons: retry while the counter is at most
                            // 10, otherwise close with result 28.
                            if (tryToConnectToNetworkDongle <= 10) {
                                if (dongleObject.ReConnectToNetworkDongle()) {
                                    tryToConnectToNetworkDongle = 1;
                                    showingReconnectDialog = false;
                                    hideInfoAlertDialog();
                                    startPlayChannel();
                                } else {
                                    hideInfoAlertDialog();
                                    displayTryToReconnect();
                                }
                            } else {
                                showingReconnectDialog = false;
                                setResult(28);
                                closePlayer();
                            }
                        }
                    }
                }.start();
            }
        });

        // The dialog is only shown while the activity is not finishing, since it needs a live
        // window.
        if (!isFinishing()) {
            mAlertDialog.show();
            Button btnPositive = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.requestFocus();
        }
    }

    private MediaSource buildMediaSource(Uri mediaUri, String streamingProtocol) throws Exception {
        MediaSourceFactory mediaSourceFactory = instantiateMediaSourceFactoryByStreamingProtocol
                (streamingProtocol);
        applyDrmConfigurationToMediaSourceFactory(mediaSourceFactory);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -2);

        Uri locVarParseUri = Uri.parse(mediaUri.toString());

        return mediaSourceFactory.createMediaSource(new MediaItem.Builder().setUri(locVarParseUri).build());
    }

    private MediaSourceFactory instantiateMediaSourceFactoryByStreamingProtocol(String streamingProtocol) throws Exception {
        MediaSourceFactory mediaSourceFactory;

        // Matching is exact and case-sensitive. Any other value throws, and a null protocol throws
        // NullPointerException from the switch.
        switch (streamingProtocol) {
            case "HLS":
                mediaSourceFactory = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory());
                break;

            case "DASH":
                mediaSourceFactory = new DashMediaSource.Factory(
                        new DefaultHttpDataSource.Factory())
                        .setManifestParser(new CustomDashManifestParser());
                break;

            case "RTMP":
                mediaSourceFactory = new ProgressiveMediaSource.Factory(new RtmpDataSourceFactory());
                break;

            default:
                throw new Exception(String.format("Invalid streaming protocol: '%s'", streamingProtocol));
        }

        return mediaSourceFactory;
    }

    private void applyDrmConfigurationToMediaSourceFactory(
            MediaSourceFactory mediaSourceFactory
    ) {
        // Every source built here gets this one fixed Widevine license server, whatever the
        // stream.
        HttpMediaDrmCallback drmCallback = createMediaDrmCallback(
                "https://proxy.uat.widevine.com/proxy?provider=widevine_test");

        final DrmSessionManager finalDrmSessionManager =
                new DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                        .setMultiSession(true)
                        .build(drmCallback);

        // The same session manager is handed out for every media item, so all items share its
        // sessions.
        DrmSessionManagerProvider drmSessionManagerProvider = new DrmSessionManagerProvider() {
            @Override
            public DrmSessionManager get(MediaItem mediaItem) {
                return finalDrmSessionManager;
            }
        };
        // This must run before createMediaSource, so the source is built with this DRM
        // configuration.
        mediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    private void openSingleEpg() {
        Log("openSingleEpg");
        // The flag is static and is cleared only when the EPG update succeeds. On failure it stays
        // true and the single-EPG screen does not open.
        isGettingEpgNow = true;

        if (mEpgListManager.updateEpgDbFromXml(dongleObject.getChannelEpgXmlString(currentChProgIdx))) {
            isGettingEpgNow = false;
            runSingleEpgActivity();
        }
    }

    private HttpMediaDrmCallback createMediaDrmCallback(String licenseServerUrl) {
        DefaultHttpDataSource.Factory httpDrmDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("TV2Smart");

        return new HttpMediaDrmCallback(licenseServerUrl, httpDrmDataSourceFactory);
    }
}
