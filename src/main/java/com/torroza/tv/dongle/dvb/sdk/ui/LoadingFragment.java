/*
 * Shows a bare ProgressBar as a loading spinner, built in code without inflating a layout.
 */
package com.torroza.tv.dongle.dvb.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class LoadingFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container must not be null, since its context builds the view.
        View view = new ProgressBar(container.getContext());
        // Only a FrameLayout container gets the fixed 100 by 100 pixel, centred size; other
        // containers keep the bar's default layout.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(100, 100, Gravity.CENTER);
            view.setLayoutParams(layoutParams);
        }
        return view;
    }
}
