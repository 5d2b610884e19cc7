/*
 * Hosts PinEntryFragment inside a popup layout and hands it the launch intent's extras; without
 * extras it finishes at once. A static field exposes the live instance through getInstance and is
 * cleared in onDestroy only if it still refers to this one. D-pad up and down finish with result
 * codes 4 and 5, and back just finishes.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.g;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class PopupDialogActivity extends BaseActivity {

    /**
     * Points to the most recently created popup, or null once it is destroyed.
     */
    private static PopupDialogActivity instance;

    public static synchronized PopupDialogActivity getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_dialog);

        instance = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString("mmiMessage");
            PinEntryFragment fragment = new PinEntryFragment();
            // The whole extras bundle is passed so the fragment can read "mmiMessage" from it.
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.cardsFragment, fragment).commit();
        }
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        synchronized (PopupDialogActivity.class) {
            // A newer popup may already have replaced the field, and clearing it only on a match
            // keeps that newer reference.
            if (instance == this)
                instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Callers that started this activity for a result can tell up (4) from down (5);
                // back sets no result.
                setResult(4);
                finish();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                setResult(5);
                finish();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }

        // super still runs after finish, so the default key handling happens as well.
        return super.onKeyDown(keyCode, event);
    }

}
