/*
 * Hosts the reminder list screen, storing itself in the static ctx before adding a
 * ReminderListFragment to the frameReminder container.
 */
package com.android.tv.torroza.ui.reminder;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.tv.torroza.R;

public class ReminderActivity extends FragmentActivity {



    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_reminder);
        // This must run before the fragment is added, because ReminderListFragment loads its
        // strings and icon through ctx.
        ctx = this;
        getSupportFragmentManager().beginTransaction().add(R.id.frameReminder, new ReminderListFragment()).commit();

    }


}
