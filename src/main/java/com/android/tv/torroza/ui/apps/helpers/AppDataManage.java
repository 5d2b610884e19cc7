/*
 * Builds the list of app cards shown on the apps screen. getLaunchAppList starts from
 * getPreinstalledAppList, which reads every leanback launcher activity from the package manager.
 * When the session has an app home menu, that list also gets a LIVETV card and placeholders for
 * video apps that are not installed, placed in front. The server-supplied customized list is then
 * parsed by getCustomizedApkList, and the session's list mode decides whether listed apps are
 * removed (BLACKLIST) or become the whole result (WHITELIST). Both drawable helpers look names up
 * in the resource-id cache of the application instance.
 */
package com.android.tv.torroza.ui.apps.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.apps.model.AppCard;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.ResourceIdCache;
import com.android.tv.torroza.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataManage {
    /**
     * Used here only for its package manager; drawables are loaded through the application
     * instance instead.
     */
    private final Context mContext;

    public AppDataManage(Context context) {
        mContext = context;
    }

    /**
     * Returns the final grid contents. With a null mode, or any mode other than BLACKLIST or
     * WHITELIST such as ALL, the installed list is returned unfiltered, although the customized
     * list is still parsed first.
     */
    public ArrayList<AppCard> getLaunchAppList() {
        ChannelsAndProgramsDBHandler channelsAndProgramDB = ChannelsAndProgramsDBHandler.getInstance();
        String useApplicationListMode = DongleSessionInfo.getInstance().getUseApplicationListMode();

        ArrayList<AppCard> totalApplicationList = getPreinstalledAppList();
        ArrayList<AppCard> filteredApplicationList = new ArrayList<>();
        ArrayList<AppCard> customizedApplicationList = getCustomizedApkList(channelsAndProgramDB.getCustomizedApkList());

        // 1. Get customized(white/black) list.
        // totalApplicationList   means -> Total applications(include launcher, setting apps).
        // customizedApplicationList   means -> customized application list.
        // filteredApplicationList   means -> filtered applications from totalApplicationList with customized list.

        // 2. Check mode and filtered list.
        if (useApplicationListMode != null) {
            switch (useApplicationListMode) {
                case "BLACKLIST":
                    // Collects every installed card whose package is listed; if a package appears
                    // twice in the customized list its card is collected twice, which removeAll
                    // tolerates.
                    for (AppCard customApp : customizedApplicationList) {
                        for (AppCard preApp : totalApplicationList) {
                            // This is an exact match: an installed app is removed only when its
                            // package name equals a listed name.
                            if (customApp.getPackageName().equals(preApp.getPackageName())) {
                                filteredApplicationList.add(preApp);
                            }
                        }
                    }
                    // The collected cards are the same objects taken from totalApplicationList, so
                    // they are removed from it. Example: if com.netflix.ninja is listed and
                    // YouTube and Netflix are installed, only the YouTube card is left.
                    totalApplicationList.removeAll(filteredApplicationList);
                    break;
                case "WHITELIST":
                    // The result becomes exactly the customized list. Installed apps that are not
                    // listed disappear, and listed apps that are missing appear as NOT_INSTALLED
                    // cards that carry an icon URL instead of a drawable.
                    totalApplicationList = customizedApplicationList;
                    break;
                default:
                    // Do nothing.
                    break;
            }
        }
        // 3. this totalApplicationList is result of application filter.
        return totalApplicationList;
    }

    /* Get Customized APK List Method. */
    public ArrayList<AppCard> getCustomizedApkList(String customizedApkList) {
        // Expects JSON of the form {"apps":[{"appName":..,"appLogoUrl":..,"appPackageName":..}]}.
        // A string that cannot be parsed, or one with no apps array, lands in the outer catch and
        // yields an empty list.
        ArrayList<AppCard> mCustomizedApkList = new ArrayList<>();
        String useApplicationListMode = DongleSessionInfo.getInstance().getUseApplicationListMode();
        JSONObject applicationList;

        try {
            applicationList = new JSONObject(customizedApkList);
            JSONArray applications = applicationList.getJSONArray("apps");
            for (int i = 0; i < applications.length(); i++) {
                JSONObject application = applications.getJSONObject(i);
                String jsonAppName;
                String jsonAppLogoUrl;
                String jsonAppPackageName;
                // An entry missing any of the three keys throws JSONException here and is skipped,
                // and the loop goes on with the next entry.
                try {
                    jsonAppName = (String) application.get("appName");
                    jsonAppLogoUrl = (String) application.get("appLogoUrl");
                    jsonAppPackageName = (String) application.get("appPackageName");


					AppCard customizedApkCard = new AppCard();
					customizedApkCard.setType(CardModel.Type.APPLICATION);
					customizedApkCard.setIconUrl(jsonAppLogoUrl);
					customizedApkCard.setAppName(jsonAppName);
					customizedApkCard.setPackageName(jsonAppPackageName);

					// An installed app gets its banner from the leanback launcher activity of the
					// same package. If several activities match, the last one's banner is kept; if
					// none match, setIcon is never called.
					if (Utils.isAppInstalled(jsonAppPackageName)) {
						// Get application banner
                        PackageManager packageManager = mContext.getPackageManager();
                        Intent appIntent = new Intent(Intent.ACTION_MAIN, null);
                        appIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
                        List<ResolveInfo> appList = packageManager.queryIntentActivities(appIntent, 0);
                        for (ResolveInfo appInfo : appList) {
                            if (jsonAppPackageName.equals(appInfo.activityInfo.packageName)) {
                                customizedApkCard.setIcon(appInfo.activityInfo.applicationInfo.loadBanner(packageManager));
                            }
                        }
                        customizedApkCard.setDataDir("INSTALLED");
                        // In ALL mode only NOT_INSTALLED entries are returned; installed apps then
                        // reach the grid through the preinstalled list.
                        if (!useApplicationListMode.equals("ALL")) {
                            mCustomizedApkList.add(customizedApkCard);
                        }
                    } else {
                        customizedApkCard.setDataDir("NOT_INSTALLED");
                        mCustomizedApkList.add(customizedApkCard);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCustomizedApkList;
    }

    /* Get Preinstalled Application List Method */
    public ArrayList<AppCard> getPreinstalledAppList() {
        // get list of all the leanback launcher apps installed
        final PackageManager packMgmr = mContext.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        List<ResolveInfo> appList = packMgmr.queryIntentActivities(intent, 0);

        // The iterator stays null when the query finds nothing, and the while condition below
        // checks for that, so no installed cards are added.
        Iterator<ResolveInfo> it = null;
        if (appList.size() != 0) {
            it = appList.iterator();
        }

        ArrayList<AppCard> applications = new ArrayList<>();


        // The LIVETV card and the placeholders are added before the loop over installed
        // activities, so they lead the grid.
        if (DongleSessionInfo.getInstance().hasAppHomeMenu()) {
            //LiveTV
            AppCard liveTVApp = new AppCard();
            liveTVApp.setType(CardModel.Type.APPLICATION);
            liveTVApp.setIcon(getDrawable("com_live_tv"));
            liveTVApp.setAppName("LIVETV");
            liveTVApp.setPackageName("LIVETV");
            liveTVApp.setDataDir("LIVETV");
            liveTVApp.setLauncherName("LIVETV");
            applications.add(liveTVApp);

            // Home video app list
            for (String homevideoPkg : AppCategorizer.HOME_VIDEO_APPS) {
                if (!Utils.isAppInstalled(homevideoPkg)) {
                    // Example: com.netflix.ninja becomes com_netflix_ninja_not_installed. A
                    // placeholder is added only when a drawable of that name is bundled, so
                    // packages without one are left out.
                    String appBannerName = (homevideoPkg + "_not_installed").replace(".", "_"); // not installed banner
                    AppCard notInstalledApp = new AppCard();
                    notInstalledApp.setType(CardModel.Type.APPLICATION);
                    if (checkIfBannerExist(appBannerName)) {
                        notInstalledApp.setIcon(getDrawable(appBannerName));
                        notInstalledApp.setAppName(homevideoPkg);
                        notInstalledApp.setPackageName(homevideoPkg);
                        notInstalledApp.setDataDir("NOT_INSTALLED");
                        notInstalledApp.setLauncherName("");
                        applications.add(notInstalledApp);
                    }
                }
            }
        }

        while (it != null && it.hasNext()) {
            AppCard app = new AppCard();
            ResolveInfo info = it.next();

            app.setType(CardModel.Type.APPLICATION);
            // Icon choice, in order: a bundled drawable named after the package with dots replaced
            // by underscores (com.viki.android becomes com_viki_android), then the activity
            // banner, then the activity icon.
            if (checkIfBannerExist(info.activityInfo.packageName.replace(".", "_"))){
                app.setIcon(getDrawable(info.activityInfo.packageName.replace(".", "_")));
            } else if (info.activityInfo.loadBanner(packMgmr) != null) {
                app.setIcon(info.activityInfo.loadBanner(packMgmr));
            } else {
                app.setIcon(info.activityInfo.loadIcon(packMgmr));
            }
            app.setAppName(info.activityInfo.loadLabel(packMgmr).toString());
            app.setPackageName(info.activityInfo.packageName);
            // Installed cards carry the APK path in this field, while other cards put the markers
            // LIVETV, NOT_INSTALLED or INSTALLED in the same field.
            app.setDataDir(info.activityInfo.applicationInfo.publicSourceDir);
            app.setLauncherName(info.activityInfo.name);

            String packageName = info.activityInfo.packageName;
            ApplicationInfo packageInfo;
            try {
                // Marks system packages. A package that cannot be found throws
                // NameNotFoundException, which leaves the card marked as non-system, and the card
                // is still considered for the list.
                packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    app.setSysApp(true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            /* this code for excluding settings and system applications from application list */
            if (!app.getPackageName().equals("com.torroza.atvlauncher")
                    && !app.getPackageName().equals("com.android.settings")
                    && !app.getPackageName().equals("com.droidlogic.tv.settings")
                    && !app.getPackageName().equals("com.droidlogic.otaupgrade")
                    && !app.getPackageName().equals("com.torroza.atvswupdate")
                    && !app.getPackageName().equals("com.hisilicon.explorer")
                    && !app.getPackageName().equals("com.android.tv.quicksettings")
                    && !app.getPackageName().equals("com.android.tv.torroza")
                    && !app.getPackageName().contains("tv2smart")
                    && !app.getPackageName().contains("fast2smart")
                    && !app.getPackageName().equals("com.android.tv")
                    && !app.getPackageName().contains("dongle")
                    && !app.getPackageName().contains("com.android.traceur")
                    && !app.getPackageName().contains("launcher")) { // this is for hide application launcher
                // Exact names and substrings both apply, so any package whose name contains
                // launcher, dongle, tv2smart or fast2smart is hidden. Each activity that passes
                // becomes its own card, so a package with two leanback activities appears twice.
                applications.add(app);
            }

        }

        return applications;
    }

    /**
     * Resolves a drawable by resource name through the cache. The banner calls check the name with
     * checkIfBannerExist first; the LIVETV card's com_live_tv is not checked.
     */
    private Drawable getDrawable(String resId) {
        ResourceIdCache cache = ResourceIdCache.getInstance(TiViConConnectApp.TiViConConnectApp_instance);
        int appIconId = cache.getResourceId(resId, "drawable");
        return ResourcesCompat.getDrawable(TiViConConnectApp.getTiViConConnectApp_instance().getResources(), appIconId, null);
    }

    /**
     * A resource id of 0 is taken to mean that no drawable of that name is bundled.
     */
    private boolean checkIfBannerExist(String banner){
        ResourceIdCache cache = ResourceIdCache.getInstance(TiViConConnectApp.TiViConConnectApp_instance);
        int appIconId = cache.getResourceId(banner, "drawable");
        return appIconId != 0;
    }

}
