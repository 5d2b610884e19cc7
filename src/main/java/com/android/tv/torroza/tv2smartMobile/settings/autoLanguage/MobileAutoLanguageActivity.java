/*
 * Shows three preferred audio-language slots and three subtitle-language slots, all read from
 * AppSettings, and lets the user clear or change them. Tapping a slot records which slot it is and
 * its current name, then opens AutoLanguageSettingsActivity with both values as extras. The labels
 * are refreshed in onCreate, after each clear action, and in onResume, so a choice made in the
 * launched activity appears on return. The current instance is also kept in static fields, which
 * serve as the intent context and the target of the back button.
 */
package com.android.tv.torroza.tv2smartMobile.settings.autoLanguage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.player.AutoLanguageSettingsActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class MobileAutoLanguageActivity extends BaseActivity {

    View viewBackAutoLanguageMenu;
    /**
     * Set in onCreate. openLanguageOptions uses it as the intent context, and the back view calls
     * finish on it.
     */
    public static Activity autoLanguageAct;
    public static Context autoLanguageCtx;
    private final String TAG = "MobileAutoLanguageActivity";
    private final boolean DEBUG = false;

    LinearLayout linDefaultAudioLang1, linDefaultAudioLang2, linDefaultAudioLang3;
    LinearLayout linDefaultSubLang1, linDefaultSubLang2, linDefaultSubLang3;
    LinearLayout linClearAudioLanguage, linClearSubtitleLanguage;
    TextView txtDefAudioLang1, txtDefAudioLang2, txtDefAudioLang3;
    TextView txtDefSubtLang1, txtDefSubtLang2, txtDefSubtLang3;

    AppSettings appSettings;

    /**
     * Both fields are overwritten by a slot's click handler immediately before openLanguageOptions
     * reads them.
     */
    private String languageType, languageValue = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_auto_language_act);

        autoLanguageAct = this;
        autoLanguageCtx = this;

        viewBackAutoLanguageMenu = (View) findViewById(R.id.viewBackAutoLanguageMenu);

        linDefaultAudioLang1 = (LinearLayout) findViewById(R.id.linDefaultAudioLang1);
        linDefaultAudioLang2 = (LinearLayout) findViewById(R.id.linDefaultAudioLang2);
        linDefaultAudioLang3 = (LinearLayout) findViewById(R.id.linDefaultAudioLang3);
        linDefaultSubLang1 = (LinearLayout) findViewById(R.id.linDefaultSubLang1);
        linDefaultSubLang2 = (LinearLayout) findViewById(R.id.linDefaultSubLang2);
        linDefaultSubLang3 = (LinearLayout) findViewById(R.id.linDefaultSubLang3);

        txtDefAudioLang1 = (TextView) findViewById(R.id.txtDefAudioLang1);
        txtDefAudioLang2 = (TextView) findViewById(R.id.txtDefAudioLang2);
        txtDefAudioLang3 = (TextView) findViewById(R.id.txtDefAudioLang3);
        txtDefSubtLang1 = (TextView) findViewById(R.id.txtDefSubtLang1);
        txtDefSubtLang2 = (TextView) findViewById(R.id.txtDefSubtLang2);
        txtDefSubtLang3 = (TextView) findViewById(R.id.txtDefSubtLang3);

        linClearAudioLanguage = (LinearLayout) findViewById(R.id.linClearAudioLanguage);
        linClearSubtitleLanguage = (LinearLayout) findViewById(R.id.linClearSubtitleLanguage);

        // Must be created before setAudioSubtitleLanguages and before any click handler can run,
        // since all of them read it.
        appSettings = new AppSettings(autoLanguageCtx);

        setAudioSubtitleLanguages();

        linDefaultAudioLang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This exact label text is sent as the "languageType" extra. languageValue carries
                // the slot's stored name, which is "" when the slot is unset.
                languageType = "Audio Language 1";
                languageValue = appSettings.getAudioLang1Name();
                openLanguageOptions();
            }
        });

        linDefaultAudioLang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = "Audio Language 2";
                languageValue = appSettings.getAudioLang2Name();
                openLanguageOptions();
            }
        });

        linDefaultAudioLang3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = "Audio Language 3";
                languageValue = appSettings.getAudioLang3Name();
                openLanguageOptions();
            }
        });


        linDefaultSubLang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = "Subtitle Language 1";
                languageValue = appSettings.getSubLang1Name();
                openLanguageOptions();
            }
        });

        linDefaultSubLang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = "Subtitle Language 2";
                languageValue = appSettings.getSubLang2Name();
                openLanguageOptions();
            }
        });

        linDefaultSubLang3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = "Subtitle Language 3";
                languageValue = appSettings.getSubLang3Name();
                openLanguageOptions();
            }
        });

        // Clearing writes "" to all three audio slots. The refresh then shows the placeholder text
        // in each one.
        linClearAudioLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSettings.setAudioLang1Name("");
                appSettings.setAudioLang2Name("");
                appSettings.setAudioLang3Name("");

                setAudioSubtitleLanguages();
            }
        });

        linClearSubtitleLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the audio clear, but only the three subtitle slots are emptied. Audio
                // choices are untouched.
                appSettings.setSubLang1Name("");
                appSettings.setSubLang2Name("");
                appSettings.setSubLang3Name("");

                setAudioSubtitleLanguages();
            }
        });

        viewBackAutoLanguageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLanguageAct.finish();
            }
        });
    }


    /**
     * The activity is started without asking for a result. The stored choice is picked up by the
     * onResume refresh when the user comes back.
     */
    private void openLanguageOptions() {
        Intent switchActivityIntent = new Intent(autoLanguageAct, AutoLanguageSettingsActivity.class);
        switchActivityIntent.putExtra("languageType", languageType);
        switchActivityIntent.putExtra("languageValue", languageValue);
        startActivity(switchActivityIntent);
    }

    /**
     * Runs after onCreate and again on every return from AutoLanguageSettingsActivity, so the
     * labels always reflect the current settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAudioSubtitleLanguages();
    }


    /**
     * An empty string marks an unset slot: audio slots then show "Set language" and subtitle slots
     * "Set subtitle"; otherwise the stored name is shown. Each slot is checked on its own, so slot
     * 2 can show a name while slot 1 shows the placeholder.
     */
    private void setAudioSubtitleLanguages(){

        if(appSettings.getAudioLang1Name().isEmpty())
            txtDefAudioLang1.setText("Set language");
        else
            txtDefAudioLang1.setText(appSettings.getAudioLang1Name());

        if(appSettings.getAudioLang2Name().isEmpty())
            txtDefAudioLang2.setText("Set language");
        else
            txtDefAudioLang2.setText(appSettings.getAudioLang2Name());


        if(appSettings.getAudioLang3Name().isEmpty())
            txtDefAudioLang3.setText("Set language");
        else
            txtDefAudioLang3.setText(appSettings.getAudioLang3Name());

        if(appSettings.getSubLang1Name().isEmpty())
            txtDefSubtLang1.setText("Set subtitle");
        else
            txtDefSubtLang1.setText(appSettings.getSubLang1Name());


        if(appSettings.getSubLang2Name().isEmpty())
            txtDefSubtLang2.setText("Set subtitle");
        else
            txtDefSubtLang2.setText(appSettings.getSubLang2Name());


        if(appSettings.getSubLang3Name().isEmpty())
            txtDefSubtLang3.setText("Set subtitle");
        else
            txtDefSubtLang3.setText(appSettings.getSubLang3Name());


    }

    /**
     * Prints only when DEBUG is true. DEBUG is fixed to false, so calls do nothing.
     */
    private void Log(String log) {
        if (DEBUG) System.out.println(TAG + ": " + log);
    }
}
