/*
 * Builds a vertical navigation menu of eleven icon buttons, each paired with a title label, and
 * reports the user's choice to a FragmentChangeInterface. The menu has two states, told apart only
 * by whether the power title is visible. openNav shows the titles, widens the logo and moves focus
 * to the last chosen item; closeNav hides the titles and repaints every icon so that only the
 * chosen one stays tinted. lastSelectedMenu ties the focus, key and open/close code together and
 * holds one of the Constants.MENU_TITLE_* strings, which the long constructor overwrites. Focus
 * listeners restyle icons only while the menu is open, and key listeners commit a choice on right,
 * center or enter and, when Utils.useAndroid7WorkAround() is true, steer up and down focus past
 * buttons that are GONE.
 */
package com.android.tv.torroza.ui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.interfaces.FragmentChangeInterface;
import com.android.tv.torroza.interfaces.NavigationStateListener;
import com.android.tv.torroza.utils.Constants;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class NavigationMenuFragment extends Fragment {
    private static final String TAG = "NavigationMenuFragment";
    private final boolean DEBUG = false;
    /**
     * Root container of the menu. openNav and closeNav reassign its layout params so that its
     * width follows whether the titles are shown.
     */
    ConstraintLayout open_nav_CL;

    /**
     * Each button is paired with the TextView of the same prefix, and the two are always updated
     * together by the helpers below.
     */
    AppCompatImageButton search_IB, news_IB, home_IB, channels_IB, radio_IB, epg_IB, vod_IB, vodPremium_IB, apps_IB, settings_IB, power_IB;

    TextView search_TV, news_TV, home_TV, channels_TV, radio_TV, epg_TV, vod_TV, vodPremium_TV, apps_TV, settings_TV, power_TV;

    ImageView companyLogoIV;

    /**
     * Visibility flags set by the long constructor; search_B through settings_B are read by
     * initMenuItems. They default to true, so an instance built with the no-argument constructor
     * asks for every one of those buttons to be shown.
     */
    boolean search_B = true, news_B = true, home_B = true, channels_B = true, radio_B = true, epg_B = true,
            vod_B = true, vodPremium_B = true, apps_B = true, settings_B = true, power_B = true;

    private NavigationStateListener navigationStateListener;

    private FragmentChangeInterface fragmentChangeListener;

    /**
     * Identifier of the current choice, compared with equals against the Constants.MENU_TITLE_*
     * strings, so it follows whatever titles were last written there. openNav, closeNav and the
     * helpers closeNav calls dereference it with no null check, so it must be non-null by then;
     * initDefaultMenuSelection guarantees this during onViewCreated.
     */
    private String lastSelectedMenu;

    /**
     * Bundle key under which onSaveInstanceState stores lastSelectedMenu and onViewCreated reads
     * it back.
     */
    private static final String STATE_LAST_SELECTED_MENU = "lastSelectedMenu";

    /**
     * The framework uses this constructor when it recreates the fragment. In that case the flags
     * stay true and lastSelectedMenu starts null, to be filled from the saved bundle or defaulted
     * in onViewCreated.
     */
    public NavigationMenuFragment() {
    }

    /**
     * Writes each title into a static Constants field, so the titles are process-wide, and every
     * instance compares lastSelectedMenu against them; a later instance built this way overwrites
     * them for all. Titles double as identifiers: if two are equal, highlightMenuSelection tints
     * both buttons, while openNav stops at the first match in its else-if chain.
     */
    public NavigationMenuFragment(String _search, boolean search_Bp, String _news, boolean news_Bp, String _home, boolean home_Bp, String _tv, boolean channels_Bp,
                                  String _radio, boolean radio_Bp, String _epg, boolean epg_Bp, String _vod, boolean vod_Bp, String _vodPremium, boolean vodPremium_Bp,
                                  String _apps, boolean apps_Bp, String _settings, boolean settings_Bp, String _power, boolean power_Bp, String lastSelectedMenu) {
        Log("NavigationMenuFragment");
        Constants.MENU_TITLE_SEARCH = _search;
        this.search_B = search_Bp;
        Constants.MENU_TITLE_NEWS = _news;
        this.news_B = news_Bp;
        Constants.MENU_TITLE_HOME = _home;
        this.home_B = home_Bp;
        Constants.MENU_TITLE_TV = _tv;
        this.channels_B = channels_Bp;
        Constants.MENU_TITLE_RADIO = _radio;
        this.radio_B = radio_Bp;
        Constants.MENU_TITLE_EPG = _epg;
        this.epg_B = epg_Bp;
        Constants.MENU_TITLE_VOD = _vod;
        this.vod_B = vod_Bp;
        Constants.MENU_TITLE_VOD_PREMIUM = _vodPremium;
        this.vodPremium_B = vodPremium_Bp;
        Constants.MENU_TITLE_APPLICATIONS = _apps;
        this.apps_B = apps_Bp;
        Constants.MENU_TITLE_SETTINGS = _settings;
        this.settings_B = settings_Bp;
        Constants.MENU_TITLE_POWER = _power;
        this.power_B = power_Bp;
        this.lastSelectedMenu = lastSelectedMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tv_fragment_nav_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        open_nav_CL = view.findViewById(R.id.open_nav_CL);

        companyLogoIV = view.findViewById(R.id.header_navmenu_app_icon);
        // Loads the logo from the URL Utils gives into the header image; if loading fails Glide
        // shows the bundled logo drawable, and AUTOMATIC lets Glide choose what to keep in its
        // disk cache.
        GlideApp
                .with(this)
                .load(Utils.getMenuCompanyLogoUrl())
                .fitCenter()
                .error(R.drawable.logo_content_menu_company)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(companyLogoIV);
        companyLogoIV.setVisibility(View.VISIBLE);

        // Every button and title must be bound before the listeners and selection code below run,
        // since those dereference them directly.
        search_IB = view.findViewById(R.id.search_IButton);
        search_TV = view.findViewById(R.id.searchTitle_TV);
        news_IB = view.findViewById(R.id.news_IButton);
        news_TV = view.findViewById(R.id.newsTitle_TV);
        home_IB = view.findViewById(R.id.home_IButton);
        home_TV = view.findViewById(R.id.homeTitle_TV);
        channels_IB = view.findViewById(R.id.channels_IButton);
        channels_TV = view.findViewById(R.id.tvTitle_TV);
        radio_IB = view.findViewById(R.id.radio_IButton);
        radio_TV = view.findViewById(R.id.radioTitle_TV);
        epg_IB = view.findViewById(R.id.epg_IButton);
        epg_TV = view.findViewById(R.id.epgTitle_TV);
        vod_IB = view.findViewById(R.id.vod_IButton);
        vod_TV = view.findViewById(R.id.vodTitle_TV);
        vodPremium_IB = view.findViewById(R.id.vodPremium_IButton);
        vodPremium_TV = view.findViewById(R.id.vodPremiumTitle_TV);
        apps_IB = view.findViewById(R.id.applications_IButton);
        apps_TV = view.findViewById(R.id.appsTitle_TV);
        settings_IB = view.findViewById(R.id.settings_IButton);
        settings_TV = view.findViewById(R.id.settingsTitle_TV);
        power_IB = view.findViewById(R.id.power_IButton);
        power_TV = view.findViewById(R.id.powerTitle_TV);

        // A value passed to the constructor wins over the saved one; the restore only fills
        // lastSelectedMenu when the instance arrived without it. getString yields null for a
        // missing key, which initDefaultMenuSelection then replaces with the TV title.
        if (savedInstanceState != null && lastSelectedMenu == null)
            lastSelectedMenu = savedInstanceState.getString(STATE_LAST_SELECTED_MENU);

        // Runs after the views are bound, because it dereferences home_IB and channels_IB, and
        // before any listener is attached, so its icon change triggers none of this class's focus
        // listeners.
        initDefaultMenuSelection();

        // Each init method attaches one focus listener and one key listener to a single button;
        // their order does not matter, as they share state only through lastSelectedMenu and the
        // view visibilities.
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

        initMenuItems();
    }

    /**
     * Makes each button visible whose flag is true. A false flag leaves that button's visibility
     * as it already was instead of hiding it, and the power button is not touched here. The key
     * work-arounds and enableNavMenuTextViews later read the visibilities that result.
     */
    public final void initMenuItems() {
        Log("initMenuItems");
        if(search_B)
            search_IB.setVisibility(View.VISIBLE);
        if(news_B)
            news_IB.setVisibility(View.VISIBLE);
        if(home_B)
            home_IB.setVisibility(View.VISIBLE);
        if(channels_B)
            channels_IB.setVisibility(View.VISIBLE);
        if(radio_B)
            radio_IB.setVisibility(View.VISIBLE);
        if(epg_B)
            epg_IB.setVisibility(View.VISIBLE);
        if(vod_B)
            vod_IB.setVisibility(View.VISIBLE);
        if(vodPremium_B)
            vodPremium_IB.setVisibility(View.VISIBLE);
        if(apps_B)
            apps_IB.setVisibility(View.VISIBLE);
        if(settings_B)
            settings_IB.setVisibility(View.VISIBLE);
    }

    /**
     * Tints the home or TV icon when lastSelectedMenu names one of them. Any other stored title is
     * kept but gets no tint here until closeNav runs. It calls requireContext, so the fragment
     * must be attached, which holds during onViewCreated.
     */
    public final void initDefaultMenuSelection() {
        if (lastSelectedMenu != null) {
            if (lastSelectedMenu.equals(Constants.MENU_TITLE_HOME)) {
                setMenuIconFocusView(R.drawable.ic_menu_home, home_IB, true);
                // mutate() gives this button's drawable its own state, so the blue SRC_IN filter
                // recolors only this icon and not other drawables loaded from the same resource.
                home_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
            } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_TV)) {
                setMenuIconFocusView(R.drawable.ic_menu_tv, channels_IB, true);
                channels_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // The null case: for example, a fresh instance from the no-argument constructor with
            // no saved state ends here with TV recorded and the TV icon tinted.
            lastSelectedMenu = Constants.MENU_TITLE_TV;
            setMenuIconFocusView(R.drawable.ic_menu_tv, channels_IB, true);
            channels_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
        }

    }

    private void initSearchButtonListener() {
        // Focus styling applies only while the menu is open; when closed, icons keep the highlight
        // closeNav gave them. On gaining focus the icon is reloaded and tinted blue and the title
        // takes the selected colour; on losing it the icon is reloaded untinted and the title
        // reverts. The other buttons repeat this pattern.
        search_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setFocusedView(search_IB, R.drawable.ic_menu_search);
                    search_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
                    setMenuNameFocusView(search_TV, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(search_IB, R.drawable.ic_menu_search);
                    setMenuNameFocusView(search_TV, false);
                }
            }

        });

        // Keys act only on ACTION_DOWN, and the listener returns false except where it moves focus
        // itself, so the default focus search still handles ordinary up and down moves and key-up
        // events pass through.
        search_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Makes the button focusable again if it was not, before the default
                        // search moves focus away.
                        if (!search_IB.isFocusable())
                            search_IB.setFocusable(true);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!search_IB.isFocusable())
                            search_IB.setFocusable(true);

                        // With the work-around active, down from search skips a GONE news button
                        // and lands on home; returning true stops the default search from also
                        // moving focus.
                        if (Utils.useAndroid7WorkAround() && news_IB.getVisibility() == View.GONE) {

                            home_IB.requestFocus();
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // The choice is recorded first so that closeNav highlights the new item.
                        // fragmentChangeListener must already be set through
                        // setFragmentChangeListener, because it is called with no null check.
                        lastSelectedMenu = Constants.MENU_TITLE_SEARCH;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_SEARCH);
                        closeNav();
                        break;
                }

            }
            return false;
        });

    }

    private void initNewsButtonListener() {
        news_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(news_IB, R.drawable.ic_menu_news);
                    news_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
                    setMenuNameFocusView(news_TV, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(news_IB, R.drawable.ic_menu_news);
                    setMenuNameFocusView(news_TV, false);

                }
            }
        });

        news_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!news_IB.isFocusable())
                            news_IB.setFocusable(true);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!news_IB.isFocusable())
                            news_IB.setFocusable(true);

                        // Down from news skips a GONE home button and goes straight to channels
                        // when the work-around is on.
                        if (Utils.useAndroid7WorkAround() && home_IB.getVisibility() == View.GONE) {

                            channels_IB.requestFocus();
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_NEWS;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_NEWS);
                        closeNav();
                        break;
                }

            }
            return false;
        });
    }

    private void initHomeButtonListener() {
        home_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {

                    setFocusedView(home_IB, R.drawable.ic_menu_home);
                    home_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
                    setMenuNameFocusView(home_TV, true);
                }

            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(home_IB, R.drawable.ic_menu_home);
                    setMenuNameFocusView(home_TV, false);

                }

            }
        });

        home_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!home_IB.isFocusable())
                            home_IB.setFocusable(true);

                        // Up from home jumps to search only when news is GONE and search is shown;
                        // if search is hidden as well, the default focus search decides.
                        if (Utils.useAndroid7WorkAround() && news_IB.getVisibility() == View.GONE && search_IB.getVisibility() == View.VISIBLE) {

                            search_IB.requestFocus();
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_HOME;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_HOME);
                        closeNav();
                        break;
                }

            }
            return false;
        });
    }

    private void initChannelsButtonListener() {
        channels_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(channels_IB, R.drawable.ic_menu_tv);
                    channels_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
                    setMenuNameFocusView(channels_TV, true);
                }

            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(channels_IB, R.drawable.ic_menu_tv);
                    setMenuNameFocusView(channels_TV, false);

                }

            }
        });

        channels_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!channels_IB.isFocusable())
                            channels_IB.setFocusable(true);

                        // Up from channels jumps to news when home is GONE and news is shown;
                        // otherwise the default search runs.
                        if (Utils.useAndroid7WorkAround() && home_IB.getVisibility() == View.GONE && news_IB.getVisibility() == View.VISIBLE) {

                            news_IB.requestFocus();
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_TV;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_TV);
                        closeNav();
                        break;
                }

            }
            return false;
        });
    }

    private void initRadioButtonListener() {
        radio_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(radio_IB, R.drawable.ic_menu_radio);
                    radio_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
                    setMenuNameFocusView(radio_TV, true);
                }

            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(radio_IB, R.drawable.ic_menu_radio);
                    setMenuNameFocusView(radio_TV, false);
                }

            }
        });

        radio_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Radio handles up but has no down case, so down from radio is always left to the
                // default focus search.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!radio_IB.isFocusable())
                            radio_IB.setFocusable(true);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_RADIO;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_RADIO);
                        closeNav();
                        break;
                }

            }
            return false;
        });

    }

    private void initEpgButtonListener() {
        epg_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(epg_IB, R.drawable.ic_menu_guide);
                    epg_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
                    setMenuNameFocusView(epg_TV, true);
                }

            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(epg_IB, R.drawable.ic_menu_guide);
                    setMenuNameFocusView(epg_TV, false);

                }

            }
        });

        epg_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!epg_IB.isFocusable())
                            epg_IB.setFocusable(true);
                        break;
                    // These branches assume the order epg, vod, vod premium, apps, settings. For
                    // example, vod GONE, vod premium shown and apps GONE gives vod premium. With
                    // vod GONE and both vod premium and apps shown, no branch matches and the
                    // default search runs.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!epg_IB.isFocusable())
                            epg_IB.setFocusable(true);

                        // Work-around: move focus past hidden items below
                        if (Utils.useAndroid7WorkAround()) {
                            // If all next items are gone
                            if (vodPremium_IB.getVisibility() == View.GONE && vod_IB.getVisibility() == View.GONE && apps_IB.getVisibility() == View.GONE) {
                                settings_IB.requestFocus();
                                return true;
                            }
                            // If vod and apps are gone
                            else if (vodPremium_IB.getVisibility() == View.VISIBLE && vod_IB.getVisibility() == View.GONE && apps_IB.getVisibility() == View.GONE) {
                                vodPremium_IB.requestFocus();
                                return true;
                            }
                            // If vod and vod premium are gone
                            else if (vodPremium_IB.getVisibility() == View.GONE && vod_IB.getVisibility() == View.GONE && apps_IB.getVisibility() == View.VISIBLE) {
                                apps_IB.requestFocus();
                                return true;
                            }
                        }

                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right commits EPG only while the menu is open. When closed, it calls
                        // closeNav and tells navigationStateListener the menu is closed, passing
                        // the current choice, so that listener must be set beforehand.
                        if (isNavigationMenuOpen()) {
                            // Show epg
                            lastSelectedMenu = Constants.MENU_TITLE_EPG;
                            fragmentChangeListener.switchFragment(Constants.MENU_TITLE_EPG);
                            closeNav();

                        } else {
                            closeNav();
                            navigationStateListener.onStateChanged(false, lastSelectedMenu);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Center and enter do nothing while the menu is closed, and even when it
                        // is open the button must be focusable.
                        if (isNavigationMenuOpen()) {
                            if (epg_IB.isFocusable()) {
                                lastSelectedMenu = Constants.MENU_TITLE_EPG;
                                fragmentChangeListener.switchFragment(Constants.MENU_TITLE_EPG);
                                closeNav();
                            }
                        }
                        break;
                }

            }
            return false;
        });
    }

    private void initVodButtonListener() {
        vod_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(vod_IB, R.drawable.ic_menu_movies);
                    vod_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

                    setMenuNameFocusView(vod_TV, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(vod_IB, R.drawable.ic_menu_movies);
                    setMenuNameFocusView(vod_TV, false);

                }

            }
        });

        vod_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!vod_IB.isFocusable())
                            vod_IB.setFocusable(true);
                        break;
                    // Down from vod goes to settings when vod premium and apps are both GONE, and
                    // to apps when only vod premium is GONE. If vod premium is shown, the default
                    // search handles the move.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!vod_IB.isFocusable())
                            vod_IB.setFocusable(true);
                        // Work-around: move focus past hidden items below
                        if (Utils.useAndroid7WorkAround()) {
                            // If all next items are gone
                            if (vodPremium_IB.getVisibility() == View.GONE && apps_IB.getVisibility() == View.GONE) {
                                settings_IB.requestFocus();
                                return true;
                            }
                            // If vod premium is gone
                            else if (vodPremium_IB.getVisibility() == View.GONE && apps_IB.getVisibility() == View.VISIBLE) {
                                apps_IB.requestFocus();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_VOD;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_VOD);
                        closeNav();
                        break;
                }

            }
            return false;
        });

    }

    private void initVodPremiumButtonListener() {
        vodPremium_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(vodPremium_IB, R.drawable.ic_menu_vod_premium);
                    vodPremium_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

                    setMenuNameFocusView(vodPremium_TV, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(vodPremium_IB, R.drawable.ic_menu_vod_premium);
                    setMenuNameFocusView(vodPremium_TV, false);

                }

            }
        });

        vodPremium_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!vodPremium_IB.isFocusable())
                            vodPremium_IB.setFocusable(true);


                        // Work-around: move focus past a hidden item above
                        if (Utils.useAndroid7WorkAround() && vod_IB.getVisibility() == View.GONE) {

                            // Up from vod premium over a GONE vod button lands on epg.
                            epg_IB.requestFocus();
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!vodPremium_IB.isFocusable())
                            vodPremium_IB.setFocusable(true);

                        // Down from vod premium over a GONE apps button lands on settings.
                        if (Utils.useAndroid7WorkAround() && apps_IB.getVisibility() == View.GONE) {

                            settings_IB.requestFocus();
                            return true;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_VOD_PREMIUM;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_VOD_PREMIUM);
                        closeNav();
                        break;
                }

            }
            return false;
        });
    }

    private void initAppsButtonListener() {
        apps_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (isNavigationMenuOpen()) {
                    setFocusedView(apps_IB, R.drawable.ic_menu_apps);
                    apps_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);
                    setMenuNameFocusView(apps_TV, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(apps_IB, R.drawable.ic_menu_apps);
                    setMenuNameFocusView(apps_TV, false);

                }
            }
        });

        apps_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!apps_IB.isFocusable())
                            apps_IB.setFocusable(true);


                        // Up from apps goes to epg when both vod buttons are GONE, and to vod when
                        // only vod premium is GONE; any other mix uses the default search.
                        if (Utils.useAndroid7WorkAround()) {
                            // If all previous items are gone
                            if (vodPremium_IB.getVisibility() == View.GONE && vod_IB.getVisibility() == View.GONE) {
                                epg_IB.requestFocus();
                                return true;
                            }
                            // If vod premium is gone
                            else if (vodPremium_IB.getVisibility() == View.GONE && vod_IB.getVisibility() == View.VISIBLE) {
                                vod_IB.requestFocus();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_APPLICATIONS;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_APPLICATIONS);
                        closeNav();
                        break;
                }

            }
            return false;
        });
    }

    private void initSettingsButtonListener() {
        settings_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(settings_IB, R.drawable.ic_menu_settings);
                    settings_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

                    setMenuNameFocusView(settings_TV, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(settings_IB, R.drawable.ic_menu_settings);
                    setMenuNameFocusView(settings_TV, false);
                }
                // Unlike the other buttons, settings also restores its focusability whenever it
                // loses focus, whether or not the menu is open.
                if (!settings_IB.isFocusable())
                    settings_IB.setFocusable(true);
            }
        });

        settings_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // All four work-around branches require apps to be GONE; if apps is shown, the
                    // default search runs. For example, apps and vod GONE with vod premium shown
                    // gives vod premium, and apps GONE with both vod buttons shown also gives vod
                    // premium, the nearer one.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!settings_IB.isFocusable())
                            settings_IB.setFocusable(true);

                        // Work-around: move focus past hidden items above
                        if (Utils.useAndroid7WorkAround()) {
                            // If all previous items are gone
                            if (apps_IB.getVisibility() == View.GONE && vodPremium_IB.getVisibility() == View.GONE && vod_IB.getVisibility() == View.GONE) {
                                epg_IB.requestFocus();
                                return true;
                            }
                            // If app is gone
                            else if (apps_IB.getVisibility() == View.GONE && vodPremium_IB.getVisibility() == View.VISIBLE && vod_IB.getVisibility() == View.GONE) {
                                vodPremium_IB.requestFocus();
                                return true;
                            }
                            // If app is gone
                            else if (apps_IB.getVisibility() == View.GONE && vodPremium_IB.getVisibility() == View.GONE && vod_IB.getVisibility() == View.VISIBLE) {
                                vod_IB.requestFocus();
                                return true;
                            }
                            // If app is gone
                            else if (apps_IB.getVisibility() == View.GONE && vodPremium_IB.getVisibility() == View.VISIBLE && vod_IB.getVisibility() == View.VISIBLE) {
                                vodPremium_IB.requestFocus();
                                return true;
                            }
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        lastSelectedMenu = Constants.MENU_TITLE_SETTINGS;
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_SETTINGS);
                        closeNav();
                        break;
                }

            }
            return false;
        });
    }

    private void initPowerButtonListener() {
        power_IB.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (isNavigationMenuOpen()) {
                    setFocusedView(power_IB, R.drawable.ic_menu_power);
                    power_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

                    setMenuNameFocusView(power_TV, true);
                }
            } else {
                if (isNavigationMenuOpen()) {
                    setOutOfFocusedView(power_IB, R.drawable.ic_menu_power);
                    setMenuNameFocusView(power_TV, false);

                }

            }
        });
        power_IB.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!power_IB.isFocusable())
                            power_IB.setFocusable(true);
                        break;
                    // Power reports its choice but, unlike the others, neither updates
                    // lastSelectedMenu nor calls closeNav, so the menu keeps its state and the
                    // previous choice stays highlighted.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        fragmentChangeListener.switchFragment(Constants.MENU_TITLE_POWER);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current choice so a recreated instance, built through the no-argument
        // constructor, can restore it in onViewCreated.
        outState.putString(STATE_LAST_SELECTED_MENU, lastSelectedMenu);
    }

    /**
     * This and setFocusedView both only reload the drawable. The focused look comes from the
     * colour filter that callers apply right after setFocusedView.
     */
    private void setOutOfFocusedView(ImageButton imageButton, int DrawableResourceID) {
        Log("setOutOfFocusedView");
        setMenuIconFocusView(DrawableResourceID, imageButton, false);
    }

    private void setFocusedView(ImageButton imageButton, int DrawableResourceID) {
        Log("setFocusedView");

        setMenuIconFocusView(DrawableResourceID, imageButton, true);
    }

    /**
     * The result does not depend on focused. setImageResource puts a fresh drawable from the
     * resource on the button, which drops any tint applied earlier to the mutated drawable.
     */
    private void setMenuIconFocusView(int drawableResource, ImageButton imageButton, boolean focused) {
        Log("setMenuIconFocusView");
        imageButton.setImageResource(drawableResource);
    }

    /**
     * Needs an attached fragment because of requireContext.
     */
    private void setMenuNameFocusView(TextView textView, boolean focused) {
        Log("setMenuNameFocusView");

        if (focused)
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.menu_item_selected));
        else
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.menu_item_unselected));
    }

    /**
     * Titles become visible before focus is requested, so isNavigationMenuOpen is already true
     * when the chosen button's focus listener fires, and that listener applies the icon tint. A
     * lastSelectedMenu that matches none of the titles leaves focus where it was.
     */
    public final void openNav() {

        Log("openNav");

        enableNavMenuTextViews(View.VISIBLE);

        // Wrap the content width and fill the parent height
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same wrap-content, full-height params are set on open and on close. Replacing them
        // requests a new layout, so the container's width is measured again around the titles now
        // shown or hidden, and the logo's changed size is applied.
        open_nav_CL.setLayoutParams(params);

        if (lastSelectedMenu.equals(Constants.MENU_TITLE_SEARCH)) {
            search_IB.requestFocus();
            setMenuNameFocusView(search_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_NEWS)) {
            news_IB.requestFocus();
            setMenuNameFocusView(news_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_HOME)) {
            home_IB.requestFocus();
            setMenuNameFocusView(home_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_TV)) {
            channels_IB.requestFocus();
            setMenuNameFocusView(channels_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_RADIO)) {
            radio_IB.requestFocus();
            setMenuNameFocusView(radio_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_EPG)) {
            epg_IB.requestFocus();
            setMenuNameFocusView(epg_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_VOD)) {
            vod_IB.requestFocus();
            setMenuNameFocusView(vod_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_VOD_PREMIUM)) {
            vodPremium_IB.requestFocus();
            setMenuNameFocusView(vodPremium_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_APPLICATIONS)) {
            apps_IB.requestFocus();
            setMenuNameFocusView(apps_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_SETTINGS)) {
            settings_IB.requestFocus();
            setMenuNameFocusView(settings_TV, true);
        } else if (lastSelectedMenu.equals(Constants.MENU_TITLE_POWER)) {
            power_IB.requestFocus();
            setMenuNameFocusView(power_TV, true);
        }
    }

    /**
     * Hiding the titles first makes isNavigationMenuOpen false, so focus changes during the close
     * no longer restyle icons. The chosen button is then tinted and every other icon and title is
     * reset. For example, with lastSelectedMenu equal to the EPG title, epg_IB is reloaded and
     * tinted blue and the other ten icons are reloaded untinted.
     */
    public final void closeNav() {
        Log("closeNav");

        enableNavMenuTextViews(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        open_nav_CL.setLayoutParams(params);

        highlightMenuSelection(lastSelectedMenu);

        unHighlightMenuSelections(lastSelectedMenu);

    }

    /**
     * The parameter shadows the field. Each title is tested in its own if, so duplicate titles
     * tint more than one button. Title colours are not changed here.
     */
    private void highlightMenuSelection(String lastSelectedMenu) {
        Log("highlightMenuSelection lastSelectedMenu = " + lastSelectedMenu);
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_SEARCH)) {
            setFocusedView(search_IB, R.drawable.ic_menu_search);
            search_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_NEWS)) {
            setFocusedView(news_IB, R.drawable.ic_menu_news);
            news_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_HOME)) {
            setFocusedView(home_IB, R.drawable.ic_menu_home);
            home_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_TV)) {
            setFocusedView(channels_IB, R.drawable.ic_menu_tv);
            channels_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_RADIO)) {
            setFocusedView(radio_IB, R.drawable.ic_menu_radio);
            radio_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_EPG)) {
            setFocusedView(epg_IB, R.drawable.ic_menu_guide);
            epg_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_VOD)) {
            setFocusedView(vod_IB, R.drawable.ic_menu_movies);
            vod_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_VOD_PREMIUM)) {
            setFocusedView(vodPremium_IB, R.drawable.ic_menu_vod_premium);
            vodPremium_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_APPLICATIONS)) {
            setFocusedView(apps_IB, R.drawable.ic_menu_apps);
            apps_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_SETTINGS)) {
            setFocusedView(settings_IB, R.drawable.ic_menu_settings);
            settings_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
        if (lastSelectedMenu.equals(Constants.MENU_TITLE_POWER)) {
            setFocusedView(power_IB, R.drawable.ic_menu_power);
            power_IB.getDrawable().mutate().setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_torroza_blue), PorterDuff.Mode.SRC_IN);

        }
    }

    /**
     * Resets every button except the chosen one, whose title keeps the colour it had; closeNav
     * calls this after hiding the titles.
     */
    private void unHighlightMenuSelections(String lastSelectedMenu) {
        Log("highlightMenuSelection lastSelectedMenu = " + lastSelectedMenu);
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_SEARCH)) {
            setOutOfFocusedView(search_IB, R.drawable.ic_menu_search);
            setMenuNameFocusView(search_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_NEWS)) {
            setOutOfFocusedView(news_IB, R.drawable.ic_menu_news);
            setMenuNameFocusView(news_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_HOME)) {
            setOutOfFocusedView(home_IB, R.drawable.ic_menu_home);
            setMenuNameFocusView(home_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_TV)) {
            setOutOfFocusedView(channels_IB, R.drawable.ic_menu_tv);
            setMenuNameFocusView(channels_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_RADIO)) {
            setOutOfFocusedView(radio_IB, R.drawable.ic_menu_radio);
            setMenuNameFocusView(radio_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_EPG)) {
            setOutOfFocusedView(epg_IB, R.drawable.ic_menu_guide);
            setMenuNameFocusView(epg_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_VOD)) {
            setOutOfFocusedView(vod_IB, R.drawable.ic_menu_movies);
            setMenuNameFocusView(vod_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_VOD_PREMIUM)) {
            setOutOfFocusedView(vodPremium_IB, R.drawable.ic_menu_vod_premium);
            setMenuNameFocusView(vodPremium_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_APPLICATIONS)) {
            setOutOfFocusedView(apps_IB, R.drawable.ic_menu_apps);
            setMenuNameFocusView(apps_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_SETTINGS)) {
            setOutOfFocusedView(settings_IB, R.drawable.ic_menu_settings);
            setMenuNameFocusView(settings_TV, false);
        }
        if (!lastSelectedMenu.equals(Constants.MENU_TITLE_POWER)) {
            setOutOfFocusedView(power_IB, R.drawable.ic_menu_power);
            setMenuNameFocusView(power_TV, false);
        }
    }

    /**
     * The argument is a View visibility constant applied to the titles. The open look sizes the
     * logo at 120 by 50 dp and the closed look at 60 by 60 dp. applyDimension scales by display
     * density and the int cast truncates; at density 1.5, 50 dp gives 75 px, 120 dp gives 180 px
     * and 60 dp gives 90 px. The logo params are changed in place and take effect on the next
     * layout.
     */
    private void enableNavMenuTextViews(int visible) {
        Log("enableNavMenuTextViews : " + visible);
        if (visible == View.VISIBLE) {
            // Convert dp values to pixels
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());

            companyLogoIV.getLayoutParams().height = heightInPixels;
            companyLogoIV.getLayoutParams().width = widthInPixels;
        } else {
            // Convert dp values to pixels
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

            companyLogoIV.getLayoutParams().height = heightInPixels;
            companyLogoIV.getLayoutParams().width = widthInPixels;
        }
        // A title changes only when its button is VISIBLE, so titles of other buttons keep their
        // visibility. Because isNavigationMenuOpen reads power_TV, a power button that is not
        // VISIBLE leaves the open state to whatever power_TV already shows.
        if (search_IB.getVisibility() == View.VISIBLE)
            search_TV.setVisibility(visible);
        if (news_IB.getVisibility() == View.VISIBLE)
            news_TV.setVisibility(visible);
        if (home_IB.getVisibility() == View.VISIBLE)
            home_TV.setVisibility(visible);
        if (channels_IB.getVisibility() == View.VISIBLE)
            channels_TV.setVisibility(visible);
        if (radio_IB.getVisibility() == View.VISIBLE)
            radio_TV.setVisibility(visible);
        if (epg_IB.getVisibility() == View.VISIBLE)
            epg_TV.setVisibility(visible);
        if (vod_IB.getVisibility() == View.VISIBLE)
            vod_TV.setVisibility(visible);
        if (vodPremium_IB.getVisibility() == View.VISIBLE)
            vodPremium_TV.setVisibility(visible);
        if (apps_IB.getVisibility() == View.VISIBLE)
            apps_TV.setVisibility(visible);
        if (settings_IB.getVisibility() == View.VISIBLE)
            settings_TV.setVisibility(visible);
        if (power_IB.getVisibility() == View.VISIBLE)
            power_TV.setVisibility(visible);

    }

    /**
     * The open state is read from a view, not stored in a field; every focus listener and the EPG
     * key handler branch on it.
     */
    public final boolean isNavigationMenuOpen() {
        Log("isNavigationMenuOpen = " + (power_TV.getVisibility() == View.VISIBLE));
        return power_TV.getVisibility() == View.VISIBLE;
    }

    /**
     * Must be called before any menu key is handled, since the key listeners call the listener
     * without a null check.
     */
    public final void setFragmentChangeListener(FragmentChangeInterface listener) {
        this.fragmentChangeListener = listener;
    }

    /**
     * Called on by the EPG right-key path while the menu is closed; it must be set before that key
     * arrives.
     */
    public final void setNavigationStateListener(NavigationStateListener listener) {
        this.navigationStateListener = listener;
    }

    /**
     * The body is empty, so every Log call produces nothing, though call sites still build their
     * string arguments.
     */
    private void Log(String _msg) {
    }
}
