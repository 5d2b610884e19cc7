/*
 * Hosts the player's options menu and closes on a fixed key sequence. onCreate copies the
 * subtitle, audio track, video PID, output channel and current channel extras from the launching
 * intent into a Bundle. It then attaches the TV or mobile menu fragment to the cardsFragment
 * container, with that Bundle as the fragment's arguments. Static fields expose the latest
 * instance, and onDestroy clears them. onKeyDown matches presses against Utils.SECRET_CODE and,
 * when the whole sequence arrives, finishes with result code 8.
 */
package com.android.tv.torroza.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobilePlayerMenuFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

import java.util.HashMap;

public class PlayerMenuActivity extends BaseActivity {

    /**
     * These statics always hold the most recently created instance. They are cleared when that
     * instance is destroyed.
     */
    static PlayerMenuActivity activityPlayerMenu;
    private static final String TAG = "PlayerMenuActivity";
    private static final boolean DEBUG = false;

    /**
     * Position in Utils.SECRET_CODE of the next expected key; it returns to 0 after a mismatch or
     * a completed sequence.
     */
    private int inputIndex = 0;

    public static PlayerMenuActivity getInstance(){
        return activityPlayerMenu;
    }
    public static Context playerMenuCtx;
    public static Activity playerMenuAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityPlayerMenu = this;
        playerMenuCtx = this;
        playerMenuAct = this;
        Intent i = getIntent();
        // Absent extras fall back to -1 for subtitle and track, 0 for vPid and 1 for
        // outputChannel, and the two maps come back null.
        int curSubtitle = i.getIntExtra("curSubtitle", -1);
        HashMap<Integer, String> subList = (HashMap< Integer, String>) i.getSerializableExtra("subList");
        int curTrack = i.getIntExtra("curTrack", -1);
        HashMap<Integer, String> trackList = (HashMap< Integer, String>) i.getSerializableExtra("trackList");
        int vPid = i.getIntExtra("vPid", 0);
        int outputChannel = i.getIntExtra("outputChannel", 1);
        setContentView(R.layout.tv_activity_player_menu);

        Bundle sendBundle = new Bundle();
        sendBundle.putInt("curSubtitle", curSubtitle);
        sendBundle.putSerializable("subList", subList);
        sendBundle.putInt("curTrack", curTrack);
        sendBundle.putSerializable("trackList", trackList);
        sendBundle.putInt("vPid", vPid);
        sendBundle.putInt("outputChannel", outputChannel);
        ChannelCard mCurrentChannel = i.getParcelableExtra("VLC_CURRENT_CHANNEL");
        sendBundle.putParcelable("VLC_CURRENT_CHANNEL", mCurrentChannel);

        // The TV fragment replaces the container on every creation, while the mobile fragment is
        // added only on a fresh start, because after recreation the support manager restores the
        // earlier one.
        if (Utils.isTv(this)) {
            PlayerMenuFragment playerMenuFragment = new PlayerMenuFragment();
            playerMenuFragment.setArguments(sendBundle);
            getFragmentManager().beginTransaction().replace(R.id.cardsFragment, playerMenuFragment).commit();
        } else if (savedInstanceState == null) {
            MobilePlayerMenuFragment playerMenuFragment = new MobilePlayerMenuFragment();
            playerMenuFragment.setArguments(sendBundle);
            getSupportFragmentManager().beginTransaction().add(R.id.cardsFragment, playerMenuFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the statics only if they still point here, so destroying an older instance after
        // a newer one exists keeps the newer references.
        if (activityPlayerMenu == this) {
            activityPlayerMenu = null;
            playerMenuCtx = null;
            playerMenuAct = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown:"+keyCode);
        // For a three-key code, two matching presses leave inputIndex at 2 and a third completes
        // it; a wrong key resets to 0 and is not checked again as a new first key.
        if(keyCode == Utils.SECRET_CODE[inputIndex]){
            ++inputIndex;    //advance to the next key of the secret code
            if(inputIndex == Utils.SECRET_CODE.length){
                inputIndex = 0;    //Reset the index
                setResult(8);
                finish();
                return true;
            }
        }
        else{
            Log("Reset the input index if the wrong key is pressed");
            inputIndex = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Discards its message, so the Log calls produce no output.
     */
    private static void Log(String message) {
    }


}
