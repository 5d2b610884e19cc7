/*
 * Hosts the channel search fragment from this layout and passes two inputs on to it. A left D-pad
 * press while no result row is shown moves focus back to the search bar. A search request opens a
 * new instance of this same activity.
 */
package com.android.tv.torroza.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.android.tv.torroza.R;

/*
 * Search Activity hosting the channel search fragment.
 */
public class SearchChannelListActivity  extends FragmentActivity {


    private SearchChannelListFragment mFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_search_channellist);

        // Looked up once here; onKeyDown calls into it directly, so the layout must contain a
        // fragment with this id.
        mFragment = (SearchChannelListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);

    }


    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchChannelListActivity.class));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if( !mFragment.hasResults())
                    mFragment.focusOnSearch();
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
