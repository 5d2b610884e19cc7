package com.android.tv.torroza.ui.presenters;

import android.content.Context;

/**
 * Presenter of the icon cards of the settings screens: a local icon with its title, highlighted
 * while focused.
 */
public class SettingsIconPresenter extends IconCardPresenter {

    public SettingsIconPresenter(Context context) {
        super(context);
    }
}
