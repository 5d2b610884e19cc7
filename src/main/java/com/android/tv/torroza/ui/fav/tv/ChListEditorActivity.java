/*
 * Hosts the channel list editor. It publishes itself in the static faveditorCtx, which the editor
 * fragments read for resources and dialogs, and then puts a ChListEditorFragment into
 * fragmentContainer.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.content.Context;
import android.os.Bundle;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class ChListEditorActivity extends BaseActivity {

    public static Context faveditorCtx;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the field is ready when any fragment that super.onCreate
        // restores runs its field initialisers.
        faveditorCtx = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_fav_lock_screen);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new ChListEditorFragment())
                .commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // The field is cleared only if it still points at this instance, so a newer editor
        // activity that has already replaced it keeps its reference.
        if (faveditorCtx == this) {
            faveditorCtx = null;
        }
        super.onDestroy();
    }
}
