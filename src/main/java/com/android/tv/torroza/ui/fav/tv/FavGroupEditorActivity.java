/*
 * Hosts the favourite-group editor layout and keeps its own context in a static field that the
 * editor fragment uses to build its failure dialog.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.content.Context;
import android.os.Bundle;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class FavGroupEditorActivity extends BaseActivity {
    public static Context favGroupEditorCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favGroupEditorCtx=FavGroupEditorActivity.this;
        setContentView(R.layout.tv_activity_edit_fav_group);
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points to this instance, so a newer editor's context
        // is kept.
        if (favGroupEditorCtx == FavGroupEditorActivity.this) {
            favGroupEditorCtx = null;
        }
        super.onDestroy();
    }

}
