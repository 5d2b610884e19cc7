package com.android.tv.torroza.ui.search;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.app.SearchSupportFragment;

/**
 * The leanback search screen of the app. Without the RECORD_AUDIO permission, speech input goes
 * through the system recognizer activity, started for result with REQUEST_SPEECH; the subclasses
 * take its result in onActivityResult and pass it to setSearchQuery. It also tells which result
 * row is selected.
 */
public class TiViConSearchSupportFragment extends SearchSupportFragment {

    private static final int REQUEST_SPEECH = 0x00000010;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        setSpeechRecognitionCallback(() -> {
            try {
                startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The position of the selected result row, -1 while there is none.
     */
    public int getSelectedPosition() {
        RowsSupportFragment rows = getRowsSupportFragment();
        return rows != null ? rows.getSelectedPosition() : -1;
    }
}
