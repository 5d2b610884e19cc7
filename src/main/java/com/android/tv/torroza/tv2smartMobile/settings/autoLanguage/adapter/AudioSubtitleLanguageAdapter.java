/*
 * Shows language names as radio buttons and, when one is tapped, stores it as the audio or
 * subtitle setting chosen by languageType, then closes the language settings screen. The row whose
 * text equals languageValue is drawn checked. Settings are written through an AppSettings built in
 * onCreateViewHolder from a context that AutoLanguageSettingsActivity holds statically. That
 * activity must therefore have set its static context and activity before rows are created and
 * tapped.
 */
package com.android.tv.torroza.tv2smartMobile.settings.autoLanguage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.player.AutoLanguageSettingsActivity;
import com.android.tv.torroza.utils.AppSettings;

import java.util.List;

public class AudioSubtitleLanguageAdapter extends RecyclerView.Adapter<AudioSubtitleLanguageAdapter.ViewHolder> {

    private final String TAG = "AudioSubtitleLanguageAdapter";
    private final boolean DEBUG = false;

    /**
     * languageType selects which of the six settings a tap writes; languageValue is the stored
     * name, and each row's text is compared against it to decide which row starts checked.
     */
    private final String languageType, languageValue;
    List<String> itemList;
    int itemLayoutId;
    private final int lastSelectedPosition = -1;
    private int selectedPosition = -1;

    private AppSettings appSettings;

    public AudioSubtitleLanguageAdapter(List<String> itemList, int itemLayoutId, String languageType, String languageValue) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
        this.languageType = languageType;
        this.languageValue = languageValue;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // AppSettings is built here from AutoLanguageSettingsActivity's static context, so it
        // already exists by the time any row can be tapped and changeLanguage uses it.
        appSettings = new AppSettings(AutoLanguageSettingsActivity.audioLanguageCtx);
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void Log(String msg){}

    /**
     * Picks the setter by exact string match on languageType. A type matching none of the six,
     * such as "Audio Language 4", writes nothing, yet the click still closes the screen.
     */
    private void changeLanguage(String langAbb){

        if (languageType.equals("Audio Language 1")) {
            appSettings.setAudioLang1Name(langAbb);
        } else if (languageType.equals("Audio Language 2")) {
            appSettings.setAudioLang2Name(langAbb);
        } else if (languageType.equals("Audio Language 3")) {
            appSettings.setAudioLang3Name(langAbb);
        } else if (languageType.equals("Subtitle Language 1")) {
            appSettings.setSubLang1Name(langAbb);
        } else if (languageType.equals("Subtitle Language 2")) {
            appSettings.setSubLang2Name(langAbb);
        } else if (languageType.equals("Subtitle Language 3")) {
            appSettings.setSubLang3Name(langAbb);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RadioButton rBtnLanguage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            rBtnLanguage = itemView.findViewById(R.id.rBtnLanguage);

        }

        public void bindData(String languageName, int position) {
            rBtnLanguage.setText(languageName);

            // Clears the check first because a recycled row may still show the state of the row it
            // displayed before.
            rBtnLanguage.setChecked(false);
            if (rBtnLanguage.getText().toString().equals(languageValue)) {
                rBtnLanguage.setChecked(true);
                selectedPosition = position;

            }

            rBtnLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the tapped row's text, then finishes the settings activity through its
                    // static reference, so one tap both stores the choice and leaves the screen.
                    changeLanguage(ViewHolder.this.rBtnLanguage.getText().toString());
                    AutoLanguageSettingsActivity.audioLanguageAct.finish();

                }
            });

        }
    }

}
