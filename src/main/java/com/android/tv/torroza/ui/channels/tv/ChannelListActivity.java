/*
 * Hosts the channel list browser as a full-screen TV activity and overlays broadcast fingerprint
 * text on top of it. onCreate hands the launch extras to a ChannelListFragment, and onKeyDown asks
 * that fragment whether its headers are showing to decide whether DPAD left/right closes the
 * activity. While resumed, a receiver that is not exported listens for fingerprint broadcasts and
 * passes their parameter map to showFingerprint. showFingerprint styles and places the overlay
 * TextView, then schedules it to hide on a shared Handler. A static reference to the running
 * instance is set in onCreate and cleared in onDestroy.
 */
package com.android.tv.torroza.ui.channels.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

import java.util.Map;

public class ChannelListActivity extends BaseActivity {
    /**
     * Set in onCreate and read through getInstance; it is null before the first onCreate and after
     * the matching onDestroy.
     */
    static ChannelListActivity activityChannelList;
    private final static String TAG = "ChannelListActivity";
    private final static boolean DEBUG = false;
    private Fragment mChannelListFragment;
    /**
     * Static so it outlives a single instance; onDestroy clears it only together with
     * activityChannelList.
     */
    private static FrameLayout frameBackground;

    private CasFingerPrintReceiver casFpCommandsReceiver;
    private TextView fingerprintTextView;
    /**
     * One handler for every fingerprint, so a new fingerprint can cancel the pending hide of the
     * previous one.
     */
    private final Handler fingerprintHandler = new Handler();


    public static synchronized ChannelListActivity getInstance() {
        return activityChannelList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so getInstance already returns this activity while the
        // base class initialises.
        activityChannelList = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_channel_list);
        fingerprintTextView = (TextView) findViewById(R.id.fingerprint_textView);
        frameBackground = (FrameLayout) findViewById(R.id.frameBackground);

        frameBackground.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.short_channel_list_background, getTheme()));

        frameBackground.setVisibility(View.VISIBLE);

        // On first launch the fragment is built from the intent extras, and the activity finishes
        // at once when there are none; after recreation the fragment manager has already restored
        // the fragment, so it is only looked up to avoid adding a second one.
        if (savedInstanceState == null) {
            Bundle bundleIntent = getIntent().getExtras();
            if (bundleIntent != null) {
                mChannelListFragment = new ChannelListFragment();
                mChannelListFragment.setArguments(bundleIntent);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mChannelListFragment).commit();
            } else finish();
        } else {
            mChannelListFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
    }


    /**
     * Reads every key in params, converts each value to a layout, colour or timing value, applies
     * them all to fingerprintTextView, then hides the view after time_ms milliseconds. Keys that
     * are missing leave their zero defaults, and a value that is not a number makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void showFingerprint(Map<String, String> params) {
        Log("showFingerprint");
        int time_ms = 0;
        int pos_x = 0;
        int pos_y = 0;
        int width = 0;
        int height = 0;
        int ver_align = 0;
        int hor_align = 0;
        int fontSize = 0;
        int txtColor = 0;
        int bkColor = 0;
        String message = "";
        String layout = "hor";

        // Keys are matched by substring in a fixed order, so a key is handled only by the first
        // branch whose text it contains; only layout and ch_change_hide need an exact match.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().contains("time_ms")) {
                time_ms = Integer.valueOf(entry.getValue());
            } else if (entry.getKey().contains("pos_x")) {
                // Positions and sizes are rescaled by 1920/720 horizontally and 1080/576
                // vertically in integer arithmetic, for example pos_x 360 becomes 960 and pos_y
                // 288 becomes 540.
                pos_x = Integer.valueOf(entry.getValue()) * 1920 / 720;
            } else if (entry.getKey().contains("pos_y")) {
                pos_y = Integer.valueOf(entry.getValue()) * 1080 / 576;
            } else if (entry.getKey().contains("width")) {
                width = Integer.valueOf(entry.getValue()) * 1920 / 720;
            } else if (entry.getKey().contains("height")) {
                height = Integer.valueOf(entry.getValue()) * 1080 / 576;
            } else if (entry.getKey().contains("ver_align")) {
                ver_align = Integer.valueOf(entry.getValue());
                // Maps 0, 1 and 2 to bottom, centre and top; any other value is passed on to
                // setGravity unchanged.
                switch (ver_align) {
                    case 0:
                        ver_align = Gravity.BOTTOM;
                        break;
                    case 1:
                        ver_align = Gravity.CENTER_VERTICAL;
                        break;
                    case 2:
                        ver_align = Gravity.TOP;
                        break;
                }
            } else if (entry.getKey().contains("hor_align")) {
                hor_align = Integer.valueOf(entry.getValue());
                switch (hor_align) {
                    case 0:
                        hor_align = Gravity.LEFT;
                        break;
                    case 1:
                        hor_align = Gravity.CENTER_HORIZONTAL;
                        break;
                    case 2:
                        hor_align = Gravity.RIGHT;
                        break;
                }
            } else if (entry.getKey().contains("font_size")) {
                fontSize = Integer.valueOf(entry.getValue());
            } else if (entry.getKey().contains("text_color")) {
                // The value is read as hex digits after a prepended '#', so it must be six or
                // eight digits, or parseColor throws IllegalArgumentException.
                txtColor = Color.parseColor("#" + entry.getValue());
            } else if (entry.getKey().contains("bg_color")) {
                bkColor = Color.parseColor("#" + entry.getValue());
            } else if (entry.getKey().contains("message")) {
                message = entry.getValue();
            } else if (entry.getKey().equals("layout")) {
                if (entry.getValue().equals("ver")) {
                    layout = "ver";
                }
            } else if (entry.getKey().equals("ch_change_hide")) {
                // ch_change_hide is not handled
            }
        }

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(pos_x, pos_y, 0, 0);
        // The horizontal and vertical gravity flags are OR-ed into one gravity value for the text.
        fingerprintTextView.setGravity(hor_align | ver_align);
        // Integer arithmetic gives a size in sp; for example, if heightToFontSize returned 40,
        // this gives 720*40/576/2 = 25.
        int textSize = 720 * Utils.heightToFontSize(fontSize) / 576 / 2;
        fingerprintTextView.setTextSize(textSize);
        fingerprintTextView.setTextColor(txtColor);
        fingerprintTextView.setBackgroundColor(bkColor);
        fingerprintTextView.setText(message);
        fingerprintTextView.setLayoutParams(params1);
        fingerprintTextView.setVisibility(View.VISIBLE);
        // Rotation is set on both branches because the view is reused, so a horizontal fingerprint
        // clears the -90 left by an earlier vertical one.
        if (layout.equals("ver")) {
            fingerprintTextView.setRotation(-90);
        } else {
            fingerprintTextView.setRotation(0);
        }
        Handler handler = fingerprintHandler;
        // Cancels the hide still pending from a previous fingerprint so the new one stays visible
        // for its own full time_ms; with time_ms 0 it hides on the next handler pass.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fingerprintTextView.setVisibility(View.INVISIBLE);
            }
        }, time_ms);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown keyCode: " + keyCode);
        // Keys not consumed here go to super.onKeyDown; the fragment cast assumes onCreate
        // installed a ChannelListFragment.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                frameBackground.setVisibility(View.VISIBLE);
                // With the headers showing, RIGHT falls through to the default handling so focus
                // can move into the rows; with the content already showing it closes the list.
                if (((ChannelListFragment) mChannelListFragment).isShowingHeaders()) {
                    break;
                } else {
                    finish();
                    return true;
                }

            case KeyEvent.KEYCODE_DPAD_LEFT:
                frameBackground.setVisibility(View.INVISIBLE);
                if (((ChannelListFragment) mChannelListFragment).isShowingHeaders()) {
                    // LEFT from the headers closes the list with result code 2; from the content
                    // it is left to the default handling.
                    setResult(2);
                    finish();
                    return true;
                } else {
                    break;
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered in onPause, so fingerprints
        // arrive only while the activity is in the foreground.
        casFpCommandsReceiver = new CasFingerPrintReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CasFingerPrintReceiver.ACTION_CAS_FINGERPRINT_TEXT);
        ContextCompat.registerReceiver(this, casFpCommandsReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(casFpCommandsReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fingerprintHandler.removeCallbacksAndMessages(null);
        // A newer instance may already have replaced these statics, so they are cleared only if
        // they still point at this instance.
        if (activityChannelList == this) {
            activityChannelList = null;
            frameBackground = null;
        }
    }


    /**
     * Inner (non-static) class, so it reaches the enclosing activity's fingerprintTextView and
     * showFingerprint.
     */
    public class CasFingerPrintReceiver extends BroadcastReceiver {

        public static final String ACTION_CAS_FINGERPRINT_TEXT = "ACTION_CAS_FINGERPRINT_TEXT";
        protected static final String EXTRA_NAME_STRING_PARAM2 = "EXTRA_NAME_STRING_PARAM2";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CAS_FINGERPRINT_TEXT)) {
                // The extra is expected to hold a serialized String-to-String map; the unchecked
                // cast does not verify the element types.
                Map<String, String> params = (Map<String, String>) intent.getSerializableExtra(EXTRA_NAME_STRING_PARAM2);
                if (fingerprintTextView != null)
                    showFingerprint(params);
            }
        }
    }


    /**
     * DEBUG is a compile-time false, so no log output is produced unless that constant is changed.
     */
    private void Log(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }
}
