/*
 * Dispatches commands posted to the view's looper, choosing the action by message.arg1 and, for
 * codes 90 and 91, a sub-action by message.what. Each branch hands its payload to a method on
 * TiViConVideoPlayerView: message.obj carries a String for popup and toast text, a Map for codes
 * 214, 216, 218 and 907, and getData() a Bundle for code 207. Codes and sub-types that are not
 * listed are dropped with no effect. Popup text that reports an access error also sets the view's
 * tunerType, the delay the buffering watchdog uses.
 */
package com.torroza.tv.dongle.dvb.sdk.ui.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

import java.util.Map;

final class PlayerMessageHandler extends Handler {
    private TiViConVideoPlayerView playerView;

    PlayerMessageHandler(TiViConVideoPlayerView view, Looper looper) {
        // Messages are handled on the thread of the looper given here, not on the thread that
        // posted them.
        super(looper);
        this.playerView = view;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Read for every message but used only by code 207.
        Bundle bundle = message.getData();
        switch (message.arg1) {
            // Codes 88 and 89 call the same method, with false and true respectively.
            case 88:
                boolean flag88 = FeatureGates.casDebugLogEnabled;
                TiViConVideoPlayerView.access$16900(this.playerView, false);
                return;
            case 89:
                boolean flag89 = FeatureGates.casDebugLogEnabled;
                TiViConVideoPlayerView.access$16900(this.playerView, true);
                return;
            case 90:
                int what = message.what;
                boolean flag90 = FeatureGates.casDebugLogEnabled;
                // what values 1 to 4 each pick one of four view methods; any other value does
                // nothing.
                if (message.what == 1) {
                    TiViConVideoPlayerView.access$16200(this.playerView);
                    return;
                } else if (message.what == 2) {
                    TiViConVideoPlayerView.access$16300(this.playerView);
                    return;
                } else if (message.what == 3) {
                    TiViConVideoPlayerView.access$16700(this.playerView);
                    return;
                } else if (message.what == 4) {
                    TiViConVideoPlayerView.access$16800(this.playerView);
                    return;
                } else {
                    return;
                }
            case 91:
                // obj must be a non-null String here: another type throws ClassCastException at
                // the cast, and null throws at contains.
                String str = (String) message.obj;
                String s = "===== CMD_VLC_DISPLAY_POPUP_TEXT Type: " + message.what + " msg : " + str;
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    SdkLog.debug(s);
                }
                // Sets tunerType to 10000 for these two texts, whatever the value of what;
                // onVlcBuffering assigns tunerType again on its next incomplete event, so this
                // value lasts only until then.
                if (str.contains("Error 5") || str.contains("No Access")) {
                    this.playerView.tunerType = 10000;
                }
                // what values 1, 2 and 3 choose which view method receives the text; any other
                // value only logs and possibly adjusts tunerType.
                if (message.what == 1) {
                    TiViConVideoPlayerView.access$17800(this.playerView, (String) message.obj);
                    return;
                } else if (message.what == 2) {
                    TiViConVideoPlayerView.access$17900(this.playerView, (String) message.obj);
                    return;
                } else if (message.what == 3) {
                    TiViConVideoPlayerView.access$16600(this.playerView, (String) message.obj);
                    return;
                } else {
                    return;
                }
            case 207:
                SdkUtils.F_(bundle);
                boolean flag207 = FeatureGates.casDebugLogEnabled;
                // The bundle is passed on with the action name as the first argument.
                TiViConVideoPlayerView.access$17000(this.playerView, "ACTION_MSG_TO_DONGLE_COM_SERVICE", bundle);
                return;
            case 214:
                boolean flag214 = FeatureGates.casDebugLogEnabled;
                TiViConVideoPlayerView.access$17300(this.playerView, (Map) message.obj);
                return;
            case 216:
                boolean flag216 = FeatureGates.casDebugLogEnabled;
                // Unlike the other branches, this one passes only the Map and not the view.
                TiViConVideoPlayerView.access$17600((Map) message.obj);
                return;
            default:
                // Codes 218, 907, 908 and 913 are handled in this inner switch on the same arg1,
                // so they behave as further cases of the outer one.
                switch (message.arg1) {
                    case 218:
                        boolean flag218 = FeatureGates.casDebugLogEnabled;
                        TiViConVideoPlayerView.access$17400(this.playerView, (Map) message.obj);
                        return;
                    case 907:
                        boolean flag907 = FeatureGates.casDebugLogEnabled;
                        TiViConVideoPlayerView.access$16400(this.playerView, (Map) message.obj);
                        return;
                    case 908:
                        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            SdkLog.debug("===== CMD_SHOW_TOAST_TEXT");
                        }
                        TiViConVideoPlayerView.access$17500(this.playerView, (String) message.obj);
                        return;
                    case 913:
                        boolean scanRunning = this.playerView.mmiDialogShowing;
                        boolean destroyed = this.playerView.viewDestroyed;
                        boolean flag913 = FeatureGates.casDebugLogEnabled;
                        // When mmiDialogShowing or viewDestroyed is set, a bundle with param0 to
                        // param3 set to 2, 0, 0, 128 is sent first. The two calls below run in
                        // either case.
                        if (this.playerView.mmiDialogShowing || this.playerView.viewDestroyed) {
                            boolean stopFlag = FeatureGates.casDebugLogEnabled;
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("param0", 2);
                            bundle2.putInt("param1", 0);
                            bundle2.putInt("param2", 0);
                            bundle2.putInt("param3", 128);
                            TiViConVideoPlayerView.access$18000(this.playerView, bundle2);
                        }
                        // Both calls run for every 913 message, after the optional bundle.
                        TiViConVideoPlayerView.access$17100(this.playerView);
                        TiViConVideoPlayerView.access$17200(this.playerView);
                        return;
                    default:
                        return;
                }
        }
    }
}
