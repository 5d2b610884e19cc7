package com.android.tv.torroza.ui.apps.model;

import android.graphics.drawable.Drawable;

import com.android.tv.torroza.ui.models.CardModel;

/**
 * Card for one launchable application: its name, package and launcher activity, the banner or
 * icon to show (or a logo URL when there is no drawable) and where it lives. The data dir holds
 * the app's source dir for installed apps, or one of "LIVETV", "INSTALLED" and "NOT_INSTALLED"
 * for the special and customized entries.
 */
public class AppCard extends CardModel {

    private String appName;
    private String packageName;
    private String launcherName;
    private String dataDir;
    private Drawable icon;
    private String iconUrl;
    private boolean sysApp;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLauncherName() {
        return launcherName;
    }

    public void setLauncherName(String launcherName) {
        this.launcherName = launcherName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSysApp(boolean sysApp) {
        this.sysApp = sysApp;
    }
}
