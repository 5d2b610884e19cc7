/*
 * Hosts the favourite-group picker for one channel, either to add the channel to a group or to
 * remove it from one. The service and transport ids and the "add"/"remove" mode arrive as intent
 * extras. The ids are copied into a Bundle and passed as arguments to the chosen fragment. On TV
 * devices a guided-step fragment is added as root; on other devices a mobile fragment is added to
 * the same container and a header text is shown. Static fields expose the current instance and
 * header view to other code, and onDestroy clears them.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileFavChannelChooseGroupFragment;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileFavChannelChooseGroupRemoveFragment;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class FavChannelChooseGroupActivity extends BaseActivity {
    /**
     * Static references to the live instance and its header view; they are set in onCreate and
     * cleared in onDestroy.
     */
    public static Context favChChooseCtx;
    public static Activity favChannelChooseGroupAct;
    public static TextView txtfavgroupheader;
    GuidedStepSupportFragment fragment;
    public String type;
    /**
     * Service id and transport id read from the intent; 0 when the extra is missing.
     */
    public int s_id = 0, tp_id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These static fields are set before super.onCreate and keep pointing at this instance
        // until it is destroyed or the next one replaces them.
        favChChooseCtx = this;
        favChannelChooseGroupAct = this;
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with the TV or phone
        // theme.
        setTheme(Utils.isTv(this) ? R.style.Theme_CreTV_Leanback : R.style.AppTheme);
        setContentView(R.layout.activity_fragment_container);

        final Intent intent = getIntent();
        s_id = intent.getIntExtra("s_id", 0);
        // The transport id travels under the key "ts_id" both in the intent and in the fragment
        // bundle, and the fragments read that same key.
        tp_id = intent.getIntExtra("ts_id", 0);
        // type may be null if the extra is absent, and the equals calls below need it non-null.
        type = intent.getStringExtra("type");
        final Bundle bundle = new Bundle();
        bundle.putInt("s_id", s_id);
        bundle.putInt("ts_id", tp_id);


        // The TV branch uses leanback guided steps, and addAsRoot places the fragment in the
        // container as the first step.
        if (Utils.isTv(this)) {
            if(type.equals("add")) {
                fragment = new FavChannelChooseGroupFragment();
            } else if (type.equals("remove")) {
                fragment = new FavChannelChooseGroupRemoveFragment();
            }
            fragment.setArguments(bundle);
            GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.fragmentContainer);
        } else {
            // The header view exists in the shared layout and is made visible only on the non-TV
            // path.
            txtfavgroupheader = findViewById(R.id.txtfavgroupheader);
            txtfavgroupheader.setVisibility(View.VISIBLE);
            if(type.equals("add")) {
                final MobileFavChannelChooseGroupFragment mobileFavChannelChooseGroupFragment = new MobileFavChannelChooseGroupFragment();
                mobileFavChannelChooseGroupFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mobileFavChannelChooseGroupFragment).commit();
            } else if (type.equals("remove")) {
                final MobileFavChannelChooseGroupRemoveFragment mobileFavChannelChooseGroupRemoveFragment = new MobileFavChannelChooseGroupRemoveFragment();
                mobileFavChannelChooseGroupRemoveFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mobileFavChannelChooseGroupRemoveFragment).commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each static is cleared only if it still refers to this instance, so a newer instance
        // that has already replaced it keeps its references.
        if (favChChooseCtx == this) {
            favChChooseCtx = null;
        }
        if (favChannelChooseGroupAct == this) {
            favChannelChooseGroupAct = null;
            txtfavgroupheader = null;
        }
        super.onDestroy();
    }

}
