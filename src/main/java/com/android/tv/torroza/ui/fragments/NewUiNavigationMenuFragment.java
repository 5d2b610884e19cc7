/*
 * Builds the side navigation menu for a TV screen driven by a remote control. Each entry is an
 * image button with a title label and a row container, and each entry's focus listener animates
 * and recolors it while the menu counts as open. Key presses on an entry store its title in
 * lastSelectedMenu. On select or down, the title goes to the FragmentChangeInterface listener and
 * the menu closes. openNav and closeNav flip the shared open flag, put focus back on the saved
 * entry and recolor the labels so only the chosen one looks selected. The host must call both
 * listener setters before keys arrive, and lastSelectedMenu must hold a non-null title before
 * openNav or closeNav runs.
 */
package com.android.tv.torroza.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.FragmentChangeInterface;
import com.android.tv.torroza.interfaces.NavigationStateListener;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.Utils;

public class NewUiNavigationMenuFragment extends Fragment {

    private static final String TAG = NewUiNavigationMenuFragment.class.getSimpleName();
    private final boolean DEBUG = false;

    // Menu button titles
    private String MENU_TITLE_SEARCH;
    /**
     * Each title is both the value passed to switchFragment and the value stored in
     * lastSelectedMenu. Entries are told apart only by equals on these strings. If two titles are
     * equal, openNav's else-if chain focuses the first match, while highlightMenuSelection's
     * separate ifs color both. With the no-argument constructor every title stays null.
     */
    private String MENU_TITLE_NEWS;
    private String MENU_TITLE_HOME;
    private String MENU_TITLE_TV;
    private String MENU_TITLE_RADIO;
    private String MENU_TITLE_EPG;
    private String MENU_TITLE_VOD;
    private String MENU_TITLE_VOD_PREMIUM;
    private String MENU_TITLE_APPLICATIONS;
    private String MENU_TITLE_SETTINGS;
    private String MENU_TITLE_POWER;

    // Main navigation menu elements
    AppCompatImageButton search_IB, news_IB, home_IB, channels_IB, radio_IB,
            epg_IB, vod_IB, vodPremium_IB, apps_IB, settings_IB, power_IB;
    /**
     * Title labels; their text color shows which entry is selected, using menu_item_selected or
     * menu_item_unselected.
     */
    TextView search_TV, news_TV, home_TV, channels_TV, radio_TV,
            epg_TV, vod_TV, vodPremium_TV, apps_TV, settings_TV, power_TV;
    /**
     * Row containers that hold each button and label; they receive the gradient hover background
     * and the row scale animation.
     */
    LinearLayout linSearch,linNews,linHome, linChannels, linRadio,
                linEpg, linVod, linVodPremium, linApplications, linSettings, linPower;

    /**
     * One visibility flag per entry. They default to true, so the no-argument constructor enables
     * every entry, and initMenuItems acts only on true values.
     */
    boolean search_B = true, news_B = true, home_B = true, channels_B = true, radio_B = true,
            epg_B = true, vod_B = true, vodPremium_B = true, apps_B = true,
            settings_B = true, power_B = true;

    // Layout UI elements
    RelativeLayout open_nav_CL;
    /**
     * Title of the entry last acted on. Key listeners set it before switching content, openNav
     * reads it to restore focus and closeNav reads it to recolor labels. It stays null after the
     * no-argument constructor, and openNav and closeNav call equals on it, so it must be set
     * before either runs.
     */
    private String lastSelectedMenu;
    /**
     * Receives the chosen title when an entry is selected. It must be set through
     * setFragmentChangeListener before any key reaches a button, because the key listeners call it
     * without a null check.
     */
    private FragmentChangeInterface fragmentChangeListener;
    /**
     * Told false, together with the unchanged lastSelectedMenu, when down or center is pressed on
     * some entries while the menu counts as closed.
     */
    private NavigationStateListener navigationStateListener; // Listener for navigation state changes
    /**
     * Shared open flag. It is true from construction until closeNav and is rewritten by
     * enableNavMenuTextViews. Every focus listener checks it, so animations and recoloring run
     * only while it is true.
     */
    private boolean visibilityMenu = true;
    ImageView companyLogoIV;
    /**
     * The framework uses this constructor when it recreates the fragment. In that case the titles
     * and lastSelectedMenu stay null and every entry flag stays true, because the other
     * constructor's arguments are kept only in fields and not in a Bundle.
     */
    public NewUiNavigationMenuFragment() {
        // Empty constructor is required
    }

    /**
     * Takes each entry's title followed by its visibility flag, in menu order, then the title to
     * treat as already selected. For example, passing false for radioLB makes initMenuItems leave
     * the radio row at the visibility its layout defines.
     */
    public NewUiNavigationMenuFragment(String menuTitleSearch, boolean searchB, String menuTitleNews, boolean newsB, String menuTitleHome, boolean homeLB,
                                       String menuTitleTv, boolean tvLB,
                                       String menuTitleRadio, boolean radioLB, String menuTitleEpg, boolean epgLB,
                                       String menuTitleVod, boolean vodLB,
                                       String menuTitleVodPremium, boolean vodPremiumLB, String menuTitleApplications, boolean applicationsLB,
                                       String menuTitleSettings, boolean settingsLB,
                                       String menuTitlePower, boolean powerLB, String mLastSelectedMenu) {
        Log("NewUiNavigationMenuFragment");

        MENU_TITLE_SEARCH = menuTitleSearch;
        search_B = searchB;

        MENU_TITLE_NEWS = menuTitleNews;
        news_B = newsB;

        MENU_TITLE_HOME = menuTitleHome;
        home_B = homeLB;

        MENU_TITLE_TV = menuTitleTv;
        channels_B = tvLB;

        MENU_TITLE_RADIO = menuTitleRadio;
        radio_B = radioLB;

        MENU_TITLE_EPG = menuTitleEpg;
        epg_B = epgLB;

        MENU_TITLE_VOD = menuTitleVod;
        vod_B = vodLB;

        MENU_TITLE_VOD_PREMIUM = menuTitleVodPremium;
        vodPremium_B = vodPremiumLB;

        MENU_TITLE_APPLICATIONS = menuTitleApplications;
        apps_B = applicationsLB;

        MENU_TITLE_SETTINGS = menuTitleSettings;
        settings_B = settingsLB;

        MENU_TITLE_POWER = menuTitlePower;
        power_B = powerLB;

        lastSelectedMenu = mLastSelectedMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tv_fragment_new_ui_nav_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        DongleSessionInfo serviceDLS = DongleSessionInfo.getInstance();
        AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        // Both header lookups rely on the IDs existing in tv_fragment_new_ui_nav_menu; a missing
        // ID yields null and the Glide call below would fail on it.
        open_nav_CL = view.findViewById(R.id.open_nav_CL);
        companyLogoIV = view.findViewById(R.id.header_navmenu_app_icon);
        // Loads the logo from the URL returned by Utils.getMenuCompanyLogoUrl, scaled to fit
        // inside the view. If the load fails, the bundled logo_content_menu_company drawable is
        // shown instead. with(this) ties the request to this fragment's lifecycle.
        GlideApp
                .with(this)
                .load(Utils.getMenuCompanyLogoUrl())
                .fitCenter()
                .error(R.drawable.logo_content_menu_company)
                .into(companyLogoIV);
        // The view is made visible right after the load is queued; Glide fills it in
        // asynchronously, so it can show empty briefly.
        companyLogoIV.setVisibility(View.VISIBLE);
        // Each entry needs three views from the inflated layout: its button, its label and its
        // row. The listener setup below reads these fields, so all lookups must come first.
        search_IB = view.findViewById(R.id.search_IButton);
        search_TV = view.findViewById(R.id.searchTitle_TV);
        linSearch = view.findViewById(R.id.linSearch);

        news_IB = view.findViewById(R.id.news_IButton);
        news_TV = view.findViewById(R.id.newsTitle_TV);
        linNews = view.findViewById(R.id.linNews);

        home_IB = view.findViewById(R.id.home_IButton);
        home_TV = view.findViewById(R.id.homeTitle_TV);
        linHome = view.findViewById(R.id.linHome);

        channels_IB = view.findViewById(R.id.channels_IButton);
        channels_TV = view.findViewById(R.id.tvTitle_TV);
        linChannels = view.findViewById(R.id.linChannels);

        radio_IB = view.findViewById(R.id.radio_IButton);
        radio_TV = view.findViewById(R.id.radioTitle_TV);
        linRadio = view.findViewById(R.id.linRadio);

        epg_IB = view.findViewById(R.id.epg_IButton);
        epg_TV = view.findViewById(R.id.epgTitle_TV);
        linEpg = view.findViewById(R.id.linEpg);

        vod_IB = view.findViewById(R.id.vod_IButton);
        vod_TV = view.findViewById(R.id.vodTitle_TV);
        linVod = view.findViewById(R.id.linVod);

        vodPremium_IB = view.findViewById(R.id.vodPremium_IButton);
        vodPremium_TV = view.findViewById(R.id.vodPremiumTitle_TV);
        linVodPremium = view.findViewById(R.id.linVodPremium);

        apps_IB = view.findViewById(R.id.applications_IButton);
        apps_TV = view.findViewById(R.id.appsTitle_TV);
        linApplications = view.findViewById(R.id.linApplications);

        settings_IB = view.findViewById(R.id.settings_IButton);
        settings_TV = view.findViewById(R.id.settingsTitle_TV);
        linSettings = view.findViewById(R.id.linSettings);

        power_IB = view.findViewById(R.id.power_IButton);
        power_TV = view.findViewById(R.id.powerTitle_TV);
        linPower = view.findViewById(R.id.linPower);
        // Visibility and the initial label color are applied before any listener is attached, and
        // every listener init below depends on the fields found above.
        initMenuItems();
        initDefaultMenuSelection();
        // Each init attaches one focus listener and one key listener to its button; the channels
        // init also attaches a key listener outside this fragment.
        initSearchButtonListener();
        initNewsButtonListener();
        initHomeButtonListener();
        initChannelsButtonListener();
        initRadioButtonListener();
        initEpgButtonListener();
        initVodButtonListener();
        initVodPremiumButtonListener();
        initAppsButtonListener();
        initSettingsButtonListener();
        initPowerButtonListener();
    }
    /**
     * Paints a row with a rounded gradient hover background when focused and makes it transparent
     * otherwise. It is used by the entries that show their label, with a corner radius of 16 px.
     */
    private void setMenuLinerFocusVieww(LinearLayout linearLayout, boolean hasFocus) {
        Log("setMenuNameFocusView");
        if (hasFocus) {
            int colorInt = ContextCompat.getColor(getContext(), R.color.nav_menu_hover);
            // Masking with 0xFFFFFF drops the alpha byte and prints the RGB part as six hex
            // digits. For example, the color int 0xFF2A4B8C becomes "#2A4B8C".
            String localStartColor = String.format("#%06X", 0xFFFFFF & colorInt);
            String localStartOpcity = "#f2";
            String localEndColor = String.format("#%06X", 0xFFFFFF & colorInt);
            // The start color gets a fixed alpha prefix: "#2A4B8C" becomes "2A4B8C" and then
            // "#f22A4B8C". Color.parseColor reads that as ARGB with alpha 0xf2 (242 of 255). The
            // end color stays fully opaque, so the gradient fades only slightly.
            localStartColor = localStartColor.replace("#", "");
            localStartColor = localStartOpcity + localStartColor;
            int[] layerColors = {
                    Color.parseColor(localStartColor),
                    Color.parseColor(localEndColor)
            };
            // BR_TL runs the gradient from the bottom-right corner, where the slightly translucent
            // start color sits, to the opaque top-left corner.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BR_TL, layerColors);
            linearLayout.setBackground(gd);
            // The radius is set on the same drawable instance that is already attached, so the
            // drawn background still gets rounded corners; the value is in pixels.
            gd.setCornerRadius(16);

        } else {
            // Without focus the row is made transparent instead of keeping the gradient, so only
            // the focused row is highlighted.
            linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }
    /**
     * Same hover background as setMenuLinerFocusVieww but with a 30 px corner radius. It is used
     * for the settings and power rows, which show only an icon until focused.
     */
    private void setMenuLinerFocusViewIcon(LinearLayout linearLayout, boolean hasFocus) {
        Log("setMenuNameFocusView");
        if (hasFocus) {
            int colorInt = ContextCompat.getColor(getContext(), R.color.nav_menu_hover);
            String localStartColor = String.format("#%06X", 0xFFFFFF & colorInt);
            String localStartOpcity = "#f2";
            String localEndColor = String.format("#%06X", 0xFFFFFF & colorInt);
            localStartColor = localStartColor.replace("#", "");
            localStartColor = localStartOpcity + localStartColor;
            int[] layerColors = {
                    Color.parseColor(localStartColor),
                    Color.parseColor(localEndColor)
            };
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BR_TL, layerColors);
            linearLayout.setBackground(gd);
            gd.setCornerRadius(30);

        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }
    /**
     * Sets rbHView's width to the natural width of rbHBWidget's text plus 5 px and paints rbHView
     * in the selected color. measure(0, 0) passes UNSPECIFIED for both dimensions, so the measured
     * width ignores any limit from the parent. For example, a label measuring 120 px gives rbHView
     * a width of 125 px.
     */
    public void ViewLayoutParams(TextView rbHBWidget, View rbHView) {
        rbHBWidget.measure(0, 0);
        // rbHView must already have layout params, which means it was inflated into or added to a
        // parent; otherwise params is null and the width assignment throws.
        ViewGroup.LayoutParams params = rbHView.getLayoutParams();
        int width = rbHBWidget.getMeasuredWidth();
        width = width + 5;

        params.width = width;
        rbHView.setLayoutParams(params);
        // The color is applied on every call, so the view always shows menu_item_selected after
        // sizing.
        rbHView.setBackgroundColor(getResources().getColor(R.color.menu_item_selected));
    }

    /**
     * Only true flags change anything. A false flag does not hide its entry; it leaves whatever
     * visibility the layout gives it.
     */
    public final void initMenuItems() {
        Log("initMenuItems");
        // For each enabled entry, the row, the button and the label are all forced visible,
        // whatever the layout's defaults are.
        if (search_B) {
            linSearch.setVisibility(View.VISIBLE);
            search_IB.setVisibility(View.VISIBLE);
            search_TV.setVisibility(View.VISIBLE);
        }
        if (news_B) {
            news_IB.setVisibility(View.VISIBLE);
            news_TV.setVisibility(View.VISIBLE);
            linNews.setVisibility(View.VISIBLE);
        }
        if (home_B) {
            home_IB.setVisibility(View.VISIBLE);
            home_TV.setVisibility(View.VISIBLE);
            linHome.setVisibility(View.VISIBLE);
        }
        if (channels_B) {
            channels_IB.setVisibility(View.VISIBLE);
            channels_TV.setVisibility(View.VISIBLE);
            linChannels.setVisibility(View.VISIBLE);
        }
        if (radio_B) {
            radio_IB.setVisibility(View.VISIBLE);
            radio_TV.setVisibility(View.VISIBLE);
            linRadio.setVisibility(View.VISIBLE);
        }
        if (epg_B) {
            epg_IB.setVisibility(View.VISIBLE);
            epg_TV.setVisibility(View.VISIBLE);
            linEpg.setVisibility(View.VISIBLE);
        }
        if (vod_B) {
            vod_IB.setVisibility(View.VISIBLE);
            vod_TV.setVisibility(View.VISIBLE);
            linVod.setVisibility(View.VISIBLE);
        }
        if (vodPremium_B) {
            vodPremium_IB.setVisibility(View.VISIBLE);
            vodPremium_TV.setVisibility(View.VISIBLE);
            linVodPremium.setVisibility(View.VISIBLE);
        }
        if (apps_B) {
            apps_IB.setVisibility(View.VISIBLE);
            apps_TV.setVisibility(View.VISIBLE);
            linApplications.setVisibility(View.VISIBLE);
        }
        if (settings_B) {
            settings_IB.setVisibility(View.VISIBLE);
            // The settings and power labels start INVISIBLE rather than GONE, so they keep their
            // space. Their focus listeners and highlightMenuSelection make them visible.
            settings_TV.setVisibility(View.INVISIBLE);
            linSettings.setVisibility(View.VISIBLE);
        }
        if (power_B) {
            power_IB.setVisibility(View.VISIBLE);
            power_TV.setVisibility(View.INVISIBLE);
            linPower.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colors the saved entry's label at startup, but only for the home or TV titles; any other
     * saved title leaves every label at its layout color.
     */
    public final void initDefaultMenuSelection() {
        // The null check comes first because the no-argument constructor leaves lastSelectedMenu
        // null.
        if (lastSelectedMenu!=null) {
            if (lastSelectedMenu.equals(MENU_TITLE_HOME))
                home_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
            else if (lastSelectedMenu.equals(MENU_TITLE_TV))
                channels_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        } else {
            // With no saved title, the TV label is painted exo_white rather than the selected
            // color.
            channels_TV.setTextColor(ContextCompat.getColor(getContext(), R.color.exo_white));
        }
    }

    /**
     * The same focus-and-key pattern repeats for every entry below; only the target views, the
     * title constant and the handling of down differ.
     */
    private void initSearchButtonListener() {
        // When the button gains focus, its label is recolored and the label, the row and the
        // button scale up over 300 ms (the button by 8%, the label and row by 2%). When it loses
        // focus, all three return to scale 1.0 over 135 ms. Nothing happens while the menu counts
        // as closed, which is why closeNav recolors the labels itself.
        search_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(search_TV, true);
                    search_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    search_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linSearch.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    // The row background changes only after the scale animations have started, so
                    // the hover gradient appears together with the enlargement.
                    setMenuLinerFocusVieww(linSearch, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(search_TV, false);
                    search_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    search_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linSearch.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linSearch, false);
                }
            }
        });
        // Only ACTION_DOWN is handled, so each press acts once and the matching ACTION_UP falls
        // through untouched.
        search_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // Up is consumed after focus is requested on this same button, so focus does
                    // not move upward from it. It also records this entry as the last selection.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_SEARCH;
                        view.requestFocus();
                        return true;
                    // For search, down behaves like select: it stores the title, asks the host to
                    // switch content and closes the menu, without checking whether the menu is
                    // open.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_SEARCH;
                        // switchFragment runs before closeNav, so closeNav's recolor uses the
                        // title stored just above.
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    // Right makes the button focusable if it is not, then falls through to return
                    // false, so the default focus search still moves focus out of the menu.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!search_IB.isFocusable())
                            search_IB.setFocusable(true);
                        break;
                }
            }
            // Every case except up returns false here, so the system still performs its default
            // handling, including focus moves for down and right.
            return false;
        });
    }

    /**
     * News differs from search only in how down is handled: down selects only while the menu
     * counts as open.
     */
    private void initNewsButtonListener() {
        news_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(news_TV, true);
                    news_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    news_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linNews.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linNews, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(news_TV, false);
                    news_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    news_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linNews.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linNews, false);
                }
            }
        });
        news_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_NEWS;
                        view.requestFocus();
                        return true;
                    // If the menu counts as open, down selects this entry as select does. If it
                    // counts as closed, down only closes the menu again and reports false with the
                    // unchanged lastSelectedMenu to navigationStateListener, so the content shown
                    // stays as it was.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_NEWS;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            // navigationStateListener must be set before this branch can run,
                            // since it is called without a null check.
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_NEWS;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!news_IB.isFocusable())
                            news_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Home handles down like search: it always selects, whatever the open flag says.
     */
    private void initHomeButtonListener() {
        home_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(home_TV, true);
                    home_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    home_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linHome.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linHome, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(home_TV, false);
                    home_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    home_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linHome.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linHome, false);
                }
            }
        });
        home_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_HOME;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_HOME;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!home_IB.isFocusable())
                            home_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Channels handles down like news. The same key handling is also installed on
     * DongleCheckActivity.imgViewAd.
     */
    private void initChannelsButtonListener() {
        channels_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(channels_TV, true);
                    channels_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    channels_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linChannels.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linChannels, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(channels_TV, false);
                    channels_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    channels_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linChannels.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linChannels, false);
                }
            }
        });
        channels_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_TV;
                        view.requestFocus();
                        return true;
                    // The TV title is stored only in the open branch. In the closed branch the
                    // previous selection is kept and sent to the state listener.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_TV;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_TV;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!channels_IB.isFocusable())
                            channels_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
        // Attaches a key listener to DongleCheckActivity's static imgViewAd that mirrors the
        // channels button, so select or down there picks the TV entry. imgViewAd must already be
        // non-null when onViewCreated runs, because the listener is attached without a check.
        DongleCheckActivity.imgViewAd.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_TV;
                        // Here view is imgViewAd, so up keeps focus on that image rather than
                        // moving it to the channels button.
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_TV;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_TV;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    // Right acts on channels_IB, not on the image: it makes the channels button
                    // focusable before the default focus search continues.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!channels_IB.isFocusable())
                            channels_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Radio uses the same key handling as news, with down selecting only while the menu counts as
     * open.
     */
    private void initRadioButtonListener() {
        radio_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(radio_TV, true);
                    radio_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    radio_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linRadio.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linRadio, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(radio_TV, false);
                    radio_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    radio_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linRadio.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linRadio, false);
                }
            }
        });
        radio_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_RADIO;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_RADIO;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_RADIO;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!radio_IB.isFocusable())
                            radio_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * EPG treats enter and center differently. Enter always selects, while center, like down,
     * selects only while the menu counts as open.
     */
    private void initEpgButtonListener() {
        epg_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(epg_TV, true);
                    epg_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    epg_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linEpg.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linEpg, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(epg_TV, false);
                    epg_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    epg_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linEpg.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linEpg, false);
                }
            }
        });
        epg_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_EPG;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_EPG;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    // Enter skips the open check, so it switches content even when the menu counts
                    // as closed.
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = MENU_TITLE_EPG;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    // Center follows the down branch: it selects while the menu is open; otherwise
                    // it closes and notifies the state listener.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_EPG;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!epg_IB.isFocusable())
                            epg_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * VOD uses the same key handling as news.
     */
    private void initVodButtonListener() {
        vod_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(vod_TV, true);
                    vod_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    vod_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linVod.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linVod, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(vod_TV, false);
                    vod_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    vod_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linVod.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linVod, false);
                }
            }
        });
        vod_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_VOD;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_VOD;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_VOD;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!vod_IB.isFocusable())
                            vod_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * The premium VOD entry uses the same key handling as news.
     */
    private void initVodPremiumButtonListener() {
        vodPremium_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(vodPremium_TV, true);
                    vodPremium_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    vodPremium_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linVodPremium.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linVodPremium, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(vodPremium_TV, false);
                    vodPremium_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    vodPremium_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linVodPremium.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linVodPremium, false);
                }
            }
        });
        vodPremium_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_VOD_PREMIUM;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isNavigationMenuOpen()) {
                            lastSelectedMenu = MENU_TITLE_VOD_PREMIUM;
                            fragmentChangeListener.switchFragment(lastSelectedMenu);
                            closeNav();
                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_VOD_PREMIUM;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!vodPremium_IB.isFocusable())
                            vodPremium_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Applications handles down like search: it always selects.
     */
    private void initAppsButtonListener() {
        apps_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(apps_TV, true);
                    apps_TV.animate().scaleX(1.02F)
                            .scaleY(1.02F)
                            .setDuration(300);
                    apps_IB.animate().scaleX(1.08F)
                            .scaleY(1.08F)
                            .setDuration(300);
                    linApplications.animate().scaleX(1.00F)
                            .scaleY(1.00F)
                            .setDuration(300);
                    setMenuLinerFocusVieww(linApplications, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setMenuNameFocusView(apps_TV, false);
                    apps_TV.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    apps_IB.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    linApplications.animate().scaleX(1.0F)
                            .scaleY(1.0F)
                            .setDuration(135);
                    setMenuLinerFocusVieww(linApplications, false);
                }
            }
        });
        apps_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_APPLICATIONS;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_APPLICATIONS;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!apps_IB.isFocusable())
                            apps_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Settings is an icon entry. On focus it resets its icon, shows and colors its label and gives
     * its row the 30 px hover background; on focus loss the label is hidden again. It has no scale
     * animations.
     */
    private void initSettingsButtonListener() {
        settings_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setFocusedView(settings_IB, R.drawable.ic_menu_settings);
                    setMenuNameFocusView(settings_TV, true);
                    settings_TV.setVisibility(View.VISIBLE);
                    setMenuLinerFocusViewIcon(linSettings, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(settings_IB, R.drawable.ic_menu_settings);
                    setMenuNameFocusView(settings_TV, false);
                    settings_TV.setVisibility(View.INVISIBLE);
                    setMenuLinerFocusViewIcon(linSettings, false);
                }
                // This runs on every focus loss, even while the menu counts as closed, so the
                // button can be focused again later.
                if (!settings_IB.isFocusable())
                    settings_IB.setFocusable(true);
            }
        });
        // Settings handles down like search: it always selects.
        settings_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_SETTINGS;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_SETTINGS;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!settings_IB.isFocusable())
                            settings_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Power is the other icon entry. Its focus display works like settings and its keys work like
     * search.
     */
    private void initPowerButtonListener() {
        power_IB.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setFocusedView(power_IB, R.drawable.ic_menu_power);
                    setMenuNameFocusView(power_TV, true);
                    power_TV.setVisibility(View.VISIBLE);
                    setMenuLinerFocusViewIcon(linPower, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setFocusedView(power_IB, R.drawable.ic_menu_power);
                    setMenuNameFocusView(power_TV, false);
                    power_TV.setVisibility(View.INVISIBLE);
                    setMenuLinerFocusViewIcon(linPower, false);
                }
            }
        });
        // Down, enter and center all select power unconditionally and close the menu.
        power_IB.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lastSelectedMenu = MENU_TITLE_POWER;
                        view.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        lastSelectedMenu = MENU_TITLE_POWER;
                        fragmentChangeListener.switchFragment(lastSelectedMenu);
                        closeNav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!power_IB.isFocusable())
                            power_IB.setFocusable(true);
                        break;
                }
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both wrappers pass drawableId through to setMenuIconFocusView, each with a fixed focus
     * value.
     */
    private void setOutOfFocusedView(ImageButton imageButton, int drawableId) {
        Log("setOutOfFocusedView");
        setMenuIconFocusView(drawableId, imageButton, false);
    }

    private void setFocusedView(ImageButton imageButton, int drawableId) {
        Log("setFocusedView");
        setMenuIconFocusView(drawableId, imageButton, true);
    }

    private void setMenuIconFocusView(int drawableId, ImageButton imageButton, boolean hasFocus) {
        Log("setMenuIconFocusView");
        // The given drawable replaces the button's current image.
        imageButton.setImageResource(drawableId);
    }

    /**
     * The selected color comes from getResources().getColor and the unselected one from
     * ContextCompat.getColor. Both need the fragment to be attached, since getContext() and
     * getResources() depend on a host.
     */
    private void setMenuNameFocusView(TextView textView, boolean hasFocus) {
        Log("setMenuNameFocusView");
        if (hasFocus) {
            textView.setTextColor(getResources().getColor(R.color.menu_item_selected));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_item_unselected));
        }
    }

    /**
     * Marks the menu open, then requests focus on the saved entry. The flag must be true before
     * requestFocus so the focus listener applies its scale and hover effects. lastSelectedMenu
     * must be non-null; if it matches no title, no entry receives focus.
     */
    public final void openNav() {
        Log("openNav");
        // This call sets the open flag true; no view's visibility changes here.
        enableNavMenuTextViews(View.VISIBLE);
        // set last selection menu focused:
        if (lastSelectedMenu.equals(MENU_TITLE_SEARCH)) {
            search_IB.requestFocus();
            // Brings the label back to normal size over 135 ms and colors it selected, whether or
            // not the button gained focus anew.
            search_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(search_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_NEWS)) {
            news_IB.requestFocus();
            news_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(news_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_HOME)) {
            home_IB.requestFocus();
            home_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(home_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_TV)) {
            channels_IB.requestFocus();
            channels_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(channels_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_RADIO)) {
            radio_IB.requestFocus();
            radio_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(radio_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_EPG)) {
            epg_IB.requestFocus();
            epg_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(epg_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_VOD)) {
            vod_IB.requestFocus();
            vod_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(vod_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_VOD_PREMIUM)) {
            vodPremium_IB.requestFocus();
            vodPremium_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(vodPremium_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_APPLICATIONS)) {
            apps_IB.requestFocus();
            apps_TV.animate().scaleX(1.0F)
                    .scaleY(1.0F)
                    .setDuration(135);
            setMenuNameFocusView(apps_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_SETTINGS)) {
            // Settings and power skip the scale reset because their labels are never animated.
            settings_IB.requestFocus();
            setMenuNameFocusView(settings_TV, true);
        } else if (lastSelectedMenu.equals(MENU_TITLE_POWER)) {
            power_IB.requestFocus();
            setMenuNameFocusView(power_TV, true);
        }
    }

    /**
     * Marks the menu closed and recolors the labels so that only the saved entry shows as
     * selected. The key listeners call it after switchFragment. It throws if lastSelectedMenu is
     * null.
     */
    public final void closeNav() {
        Log("closeNav");
        // The flag is cleared first, and enableNavMenuTextViews(View.GONE) sets it false again on
        // the next line.
        visibilityMenu = false;
        enableNavMenuTextViews(View.GONE);
        // The two passes cover complementary sets: the first colors only the entries equal to the
        // saved title, the second resets all the others. For example, with the EPG title saved,
        // the EPG label becomes selected and the other ten labels unselected.
        highlightMenuSelection(lastSelectedMenu);
        // Focus listeners skip their reset while the flag is false, so this pass is what returns
        // the labels of previously focused entries to the unselected color.
        unHighlightMenuSelections(lastSelectedMenu);
    }

    /**
     * Uses separate ifs, not else-if, so every entry whose title equals the argument is
     * highlighted. For settings and power it also resets the icon and makes the normally hidden
     * label visible.
     */
    private void highlightMenuSelection(String lastSelectedMenu) {
        Log("highlightMenuSelection lastSelectedMenu = " + lastSelectedMenu);
        // highlight lastSelectedMenu
        if (lastSelectedMenu.equals(MENU_TITLE_SEARCH)) {
            search_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_NEWS)) {
            news_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_HOME)) {
            home_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_TV)) {
            channels_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_RADIO)) {
            radio_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_EPG)) {
            epg_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_VOD)) {
            vod_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_VOD_PREMIUM)) {
            vodPremium_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        if (lastSelectedMenu.equals(MENU_TITLE_APPLICATIONS)) {
            apps_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
        }
        // The settings label becomes visible here and stays visible after the menu closes, until
        // the focus listener hides it on a later focus loss.
        if (lastSelectedMenu.equals(MENU_TITLE_SETTINGS)) {
            setFocusedView(settings_IB, R.drawable.ic_menu_settings);
            settings_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
            settings_TV.setVisibility(View.VISIBLE);
        }
        if (lastSelectedMenu.equals(MENU_TITLE_POWER)) {
            setFocusedView(power_IB, R.drawable.ic_menu_power);
            power_TV.setTextColor(getResources().getColor(R.color.menu_item_selected));
            power_TV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the label color of each entry whose title differs from the argument. For settings and
     * power it also resets the icon but leaves the label's visibility unchanged.
     */
    private void unHighlightMenuSelections(String lastSelectedMenu) {
        Log("highlightMenuSelection lastSelectedMenu = " + lastSelectedMenu);
        // un highlight unselected menus
        if (!lastSelectedMenu.equals(MENU_TITLE_SEARCH)) {
            setMenuNameFocusView(search_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_NEWS)) {
            setMenuNameFocusView(news_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_HOME)) {
            setMenuNameFocusView(home_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_TV)) {
            setMenuNameFocusView(channels_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_RADIO)) {
            setMenuNameFocusView(radio_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_EPG)) {
            setMenuNameFocusView(epg_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_VOD)) {
            setMenuNameFocusView(vod_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_VOD_PREMIUM)) {
            setMenuNameFocusView(vodPremium_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_APPLICATIONS)) {
            setMenuNameFocusView(apps_TV, false);
        }
        // Only a non-matching settings entry gets its icon reset; the matching one was already
        // handled by highlightMenuSelection.
        if (!lastSelectedMenu.equals(MENU_TITLE_SETTINGS)) {
            setOutOfFocusedView(settings_IB, R.drawable.ic_menu_settings);
            setMenuNameFocusView(settings_TV, false);
        }
        if (!lastSelectedMenu.equals(MENU_TITLE_POWER)) {
            setOutOfFocusedView(power_IB, R.drawable.ic_menu_power);
            setMenuNameFocusView(power_TV, false);
        }
    }

    /**
     * Records whether the menu counts as open: View.VISIBLE sets the flag true and any other value
     * sets it false.
     */
    private void enableNavMenuTextViews(int visibility) {
        Log("enableNavMenuTextViews : " + visibility);
        // The flag is the only state this method changes; no view's visibility is altered.
        visibilityMenu = (visibility == View.VISIBLE ? true : false);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
    }

    public final boolean isNavigationMenuOpen() {
        Log("isNavigationMenuOpen = " + (channels_TV.getVisibility() == View.VISIBLE ? true : false));
        // The answer comes from the shared flag kept by openNav, closeNav and
        // enableNavMenuTextViews, not from any view's visibility.
        return visibilityMenu;
    }

    /**
     * Must be called before key events arrive, because the key listeners call switchFragment on
     * this field directly.
     */
    public final void setFragmentChangeListener(FragmentChangeInterface listener) {
        this.fragmentChangeListener = listener;
    }

    /**
     * Needed only for the down or center branch that runs while the menu counts as closed.
     */
    public final void setNavigationStateListener(NavigationStateListener listener) {
        this.navigationStateListener = listener;
    }

    private void Log(String statement) {
    }
}
