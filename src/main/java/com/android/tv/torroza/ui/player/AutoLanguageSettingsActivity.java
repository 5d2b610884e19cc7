/*
 * Shows the audio or subtitle language choice screen. On a TV device it only hosts
 * AutoLanguageSettingsFragment, which provides the leanback preference UI. On other devices it
 * fills the static languages list and hands it to an AudioSubtitleLanguageAdapter together with
 * the languageType and languageValue intent extras. The adapter is then shown in a vertical
 * RecyclerView. The activity and its context are kept in static fields, and the back control's
 * listener finishes the screen through audioLanguageAct.
 */
package com.android.tv.torroza.ui.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.settings.autoLanguage.adapter.AudioSubtitleLanguageAdapter;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * These settings can be set by user.
 * Audio Subtitle Language List.
 */
public class AutoLanguageSettingsActivity extends BaseActivity {
    /**
     * Set to the current instance only in the non-TV branch of onCreate; after a TV launch it
     * keeps whatever an earlier non-TV launch stored, or null.
     */
    public static Activity audioLanguageAct;
    public static Context audioLanguageCtx;
    /**
     * Static, so it is shared by every instance; onCreate clears it before refilling so that a
     * second launch does not append every name twice.
     */
    private static final ArrayList<String> languages = new ArrayList<String>();
    private static final String TAG = "AutoLanguageSettingsActivity";
    private static final boolean DEBUG = false;
    /**
     * Static like rvAudioLanguage, and replaced on each non-TV onCreate.
     */
    static AudioSubtitleLanguageAdapter audioSubtitleLanguageAdapter;
    static RecyclerView rvAudioLanguage;
    private View viewBackAudioLanguage;
    private TextView txtHeaderLanguage;
    private String languageType;
    private String languageValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In both branches the theme is set before setContentView because it must be in place when
        // the layout is inflated.
        if (Utils.isTv(this)) {
            setTheme(R.style.Theme_CreTV_LeanbackPreferences);

            setContentView(R.layout.tv_activity_player_menu);

            // The fragment goes into R.id.cardsFragment of the TV layout; replace removes any
            // fragment already in that container.
            AutoLanguageSettingsFragment frag = new AutoLanguageSettingsFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.cardsFragment, frag)
                    .commit();
        } else {
            setTheme(R.style.AppTransparent);

            setContentView(R.layout.mobile_audio_subtitle_lang_act);
            languages.clear();
            audioLanguageAct = this;
            audioLanguageCtx = this;
            viewBackAudioLanguage = findViewById(R.id.viewBackAudioLanguage);
            txtHeaderLanguage = findViewById(R.id.txtHeaderLanguage);
            rvAudioLanguage = findViewById(R.id.rvAudioLanguage);
            // Either extra may be absent, in which case getStringExtra gives null; languageType is
            // also shown as the header text.
            languageType = getIntent().getStringExtra("languageType");
            languageValue = getIntent().getStringExtra("languageValue");
            txtHeaderLanguage.setText(languageType);
            // Customer id 113 gets the fixed, unsorted order from addIMCLLanguage, and every other
            // id gets the sorted list from addLanguage.
            if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113) {
                addIMCLLanguage();
            } else {
                addLanguage();
            }
            // The adapter receives the same list object that was just filled, along with the row
            // layout and both extras.
            audioSubtitleLanguageAdapter = new AudioSubtitleLanguageAdapter(languages, R.layout.mobile_card_audio_language, languageType, languageValue);
            audioSubtitleLanguageAdapter.notifyDataSetChanged();
            rvAudioLanguage.setLayoutManager(new LinearLayoutManager(audioLanguageCtx, LinearLayoutManager.VERTICAL, false));
            rvAudioLanguage.setAdapter(audioSubtitleLanguageAdapter);

            viewBackAudioLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioLanguageAct.finish();
                }
            });
        }

    }

    /**
     * Writes to the error log only when DEBUG is true; with DEBUG false every call does nothing.
     */
    private static void Log(String log) {
        if (DEBUG) {
            android.util.Log.e(TAG, log);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Appends 38 names with the Indian languages first; this path does not sort, so the order
     * written here is the order shown.
     */
    private void addIMCLLanguage() {
        languages.add("Hindi");
        languages.add("Kannada");
        languages.add("Telugu");
        languages.add("Tamil");
        languages.add("Malayalam");
        languages.add("Bengali");
        languages.add("Marathi");
        languages.add("Gujarat");
        languages.add("English");
        languages.add("German");
        languages.add("Turkish");
        languages.add("Russian");
        languages.add("Romanian");
        languages.add("French");
        languages.add("Dutch");
        languages.add("Italian");
        languages.add("Polish");
        languages.add("Spanish");
        languages.add("Portuguese");
        languages.add("Ukrainian");
        languages.add("Czech");
        languages.add("Hungarian");
        languages.add("Greek");
        languages.add("Slovenian");
        languages.add("Slovak");
        languages.add("Swedish");
        languages.add("Arabic");
        languages.add("Persian");
        languages.add("Danish");
        languages.add("Croatian");
        languages.add("Finnish");
        languages.add("Norwegian");
        languages.add("Lithuanian");
        languages.add("Hebrew");
        languages.add("Bulgarian");
        languages.add("Bosnian");
        languages.add("Serbian");
        languages.add("Latvian");
    }

    /**
     * Appends the same 38 names and then sorts them with Collections.sort in natural String order,
     * so the list is alphabetical, for example Arabic first and Ukrainian last.
     */
    private void addLanguage() {
        languages.add("English");
        languages.add("German");
        languages.add("Turkish");
        languages.add("Russian");
        languages.add("Romanian");
        languages.add("French");
        languages.add("Dutch");
        languages.add("Italian");
        languages.add("Polish");
        languages.add("Spanish");
        languages.add("Portuguese");
        languages.add("Ukrainian");
        languages.add("Czech");
        languages.add("Hungarian");
        languages.add("Greek");
        languages.add("Slovenian");
        languages.add("Slovak");
        languages.add("Swedish");
        languages.add("Arabic");
        languages.add("Persian");
        languages.add("Danish");
        languages.add("Croatian");
        languages.add("Finnish");
        languages.add("Norwegian");
        languages.add("Lithuanian");
        languages.add("Hebrew");
        languages.add("Bulgarian");
        languages.add("Bosnian");
        languages.add("Serbian");
        languages.add("Latvian");
        languages.add("Hindi");
        languages.add("Kannada");
        languages.add("Telugu");
        languages.add("Tamil");
        languages.add("Malayalam");
        languages.add("Bengali");
        languages.add("Marathi");
        languages.add("Gujarat");
        Collections.sort(languages);
    }


}
