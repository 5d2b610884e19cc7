/*
 * Binds the widgets of a custom channel-scan guidance layout and exposes them so a scan screen can
 * update them. onProvideLayoutId names the layout that the base class inflates, and onCreateView
 * looks up its signal-strength, signal-quality, scan-progress and found-channel views once. Each
 * getter returns null until onCreateView has run for this instance.
 */
package com.android.tv.torroza.ui.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;

import com.android.tv.torroza.R;

public class ChannelSetupStylist extends GuidanceStylist {
    private ProgressBar mProgressBar;
    private ProgressBar mSnrBar;
    private ProgressBar mAgcBar;
    private TextView mFoundChannelsText;

    private TextView mSnrProgressText;
    private TextView mAgcProgressText;
    private TextView mSnrHelpText;
    private TextView mAgcHelpText;

    private TextView mProgressText;
    private TextView mProgressHelpText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
        // The base class inflates the layout from onProvideLayoutId and binds its own guidance
        // views. The lookups below then run against that same view tree, so each id must exist in
        // that layout or its field stays null.
        View view = super.onCreateView(inflater, container, guidance);

        mSnrHelpText = view.findViewById(R.id.guidance_snr);
        mSnrBar = view.findViewById(R.id.progressBar_SNR);
        mSnrProgressText = view.findViewById(R.id.progressBar_SNR_num);

        mAgcHelpText = view.findViewById(R.id.guidance_agc);
        mAgcBar = view.findViewById(R.id.progressBar_AGC);
        mAgcProgressText = view.findViewById(R.id.progressBar_AGC_num);


        mProgressBar = view.findViewById(R.id.tif_tune_progress);
        mProgressText = view.findViewById(R.id.tif_tune_progress_num);
        mProgressHelpText = view.findViewById(R.id.guidance_progress);


        mFoundChannelsText = view.findViewById(R.id.guidance_found_channels);
        return view;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public ProgressBar getSnrBar() {
        return mSnrBar;
    }
    public ProgressBar getAgcBar() {
        return mAgcBar;
    }

    public TextView getFoundChannelsText() {
        return mFoundChannelsText;
    }

    public TextView getSnrProgressText() {
        return mSnrProgressText;
    }

    public TextView getAgcProgressText() {
        return mAgcProgressText;
    }

    public TextView getSnrHelpText() {
        return mSnrHelpText;
    }

    public TextView getAgcHelpText() {
        return mAgcHelpText;
    }



    public TextView getProgressText() {
        return mProgressText;
    }

    public TextView getProgressHelpText() {
        return mProgressHelpText;
    }



    /**
     * Replaces the default guidance layout. Every id read in onCreateView has to be defined in
     * this layout.
     */
    @Override
    public int onProvideLayoutId() {
        return R.layout.tv_view_channel_scan_guidance;
    }
}
