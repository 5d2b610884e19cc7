/*
 * Builds a TV setup screen that collects DVB-S2 manual scan settings, writes them to an INI file
 * in the app cache and then opens the channel search step. onCreateActions builds the rows in one
 * of two layouts. If the dongle session reports a satellite/transponder list, it fills the
 * satellite, LNB and transponder rows from TunerUtils. Otherwise the user picks or types
 * frequency, symbol rate and polarity. Picking a sub-entry copies its label into the parent row's
 * description and its mapped value into the parent's edit title. saveConfig reads those two slots
 * back when Scan is clicked. Static satellite and transponder maps, tpIndex and manualTPFlag are
 * shared with the click handlers and with later instances.
 */
package com.android.tv.torroza.ui.scan.dvbs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.BaseGuidedStepSupportFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.ini4j.Ini;

/**
 * Besides the static lists, each instance keeps searchRange and orderBy, which are set by
 * sub-entry clicks and written to the INI file by saveConfig.
 */
public class SatelliteManualScanSettingsFragment extends BaseGuidedStepSupportFragment {
    private static final String TAG = "SatelliteManualScanSettingsFragment";

    /**
     * Parent rows, their "_ENTRY" sub-entries, and the two editable entries (NEW_FREQUENCY,
     * NEW_SYMBOLRATE) all share one id space. The values must stay distinct, because each handler
     * tells rows apart only by comparing getId().
     */
    private static final int ACTION_ID_SCAN = 1;
    private static final int ACTION_ID_NEW_FREQUENCY = 3;
    private static final int ACTION_ID_NEW_SYMBOLRATE = 4;

    private static final int ACTION_PORT = 10;
    private static final int ACTION_PORT_SAT_ENTRY = 11;
    private static final int ACTION_TUNER_SAT = 5;
    private static final int ACTION_TUNER_SAT_ENTRY = 6;
    private static final int ACTION_ID_SEARCH_RANGE = 60;
    private static final int ACTION_ID_SEARCH_RANGE_ENTRY = 61;
    private static final int ACTION_ID_ORDER_BY = 70;
    private static final int ACTION_ID_ORDER_BY_ENTRY = 71;
    private static final int ACTION_LNBTYPE = 51;
    private static final int ACTION_LNBTYPE_ENTRY = 50;
    private static final int ACTION_FREQUENCY = 31;
    private static final int ACTION_FREQUENCY_ENTRY = 30;
    private static final int ACTION_SYMBOLRATE = 33;
    private static final int ACTION_SYMBOLRATE_ENTRY = 32;
    private static final int ACTION_LNBPOWER = 53;
    private static final int ACTION_LNBPOWER_ENTRY = 52;
    private static final int ACTION_OPTIONKHZ = 41;
    private static final int ACTION_OPTIONKHZ_ENTRY = 40;
    private static final int ACTION_POLARITY = 35;
    private static final int ACTION_POLARITY_ENTRY = 34;
    private static final int ACTION_TRANSPONDER = 36;
    private static final int ACTION_TRANSPONDER_ENTRY = 37;
    /**
     * Check row whose state saveConfig writes as networkScan and which picks "network" over
     * "manual" as the search type.
     */
    private static final int ACTION_ID_NETWORK_SCAN = 80;

    /**
     * Check row shown only when manual transponder input is allowed and a transponder is
     * preselected. Toggling it swaps which rows are enabled.
     */
    private static final int ACTION_MANUAL_TP_ENABLE = 38;
    private static final int ACTION_MANUAL_TP_ENABLE_ENTRY =39;

    /**
     * Gates the private Log helper and the extra diseqc trace in saveConfig. While false, nothing
     * is written to logcat.
     */
    private static final boolean DEBUG = false;
    /**
     * These four are static, so they keep their values across instances of this fragment. In the
     * branch without the dongle list, onCreateActions clears tpList but leaves tpIndex and
     * manualTPFlag as an earlier instance set them.
     */
    public static Map<String, String> satList;
    public static Map<String, Integer> tpList;
    public static int tpIndex;
    private static boolean manualTPFlag;

    /**
     * TextUtils.isDigitsOnly returns true for an empty sequence, so the length > 0 test is what
     * rejects empty input. With maxLength 6, "27500" passes, "1234567" (7 digits) fails, and
     * "11.7" fails on the dot.
     */
    private static boolean isNumberValid(CharSequence tuningTerm, int maxLength) {
        return TextUtils.isDigitsOnly(tuningTerm) && tuningTerm.length() > 0 && tuningTerm.length() <= maxLength;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Title, breadcrumb and satellite icon for the left guidance pane. The description slot is
        // left null.
        String title = getString(R.string.string_app_setup_port);
        String breadcrumb = getString(R.string.string_app_satellite_settings);
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_scan_satellite, getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, null, breadcrumb, icon);
    }

    /**
     * The custom stylist exists only to force a numeric keyboard on the two editable entries. The
     * view-holder overrides just delegate to the base class.
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ViewHolder vh = super.onCreateViewHolder(parent, viewType);
                return vh;
            }

            @Override
            public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
            }

            @Override
            protected void setupImeOptions(ViewHolder holder, GuidedAction action) {
                // The symbol-rate entry skips the base IME setup and only gets a number input
                // type. The frequency entry gets the base setup first, and the second test then
                // overrides its input type with number. Every other action keeps the base
                // behaviour.
                if (action.getId() == ACTION_ID_NEW_SYMBOLRATE) {
                    // Numeric keyboard for the manual entry fields
                    holder.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    super.setupImeOptions(holder, action);
                }
                if (action.getId() == ACTION_ID_NEW_FREQUENCY) {
                    holder.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            protected void onEditingModeChange(ViewHolder holder, GuidedAction action, boolean editing) {
                // Repeats the setupImeOptions decision whenever editing starts or stops, so the
                // numeric input type is set again each time the entry is opened.
                if (action.getId() == ACTION_ID_NEW_SYMBOLRATE) {
                    // Numeric keyboard for the manual entry fields
                    holder.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    super.setupImeOptions(holder, action);
                }
                if (action.getId() == ACTION_ID_NEW_FREQUENCY) {
                    holder.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        };
    }

    /**
     * Stay 0 until the user picks a search-range or order-by sub-entry. The rows show a default
     * label (index 1), but that does not change these fields. So saveConfig writes 0 when no pick
     * was made.
     */
    int searchRange = 0;
    int orderBy = 0;


    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The LNB defaults below ("On", "Auto", null type) are used unless the dongle branch finds
        // a default satellite and overrides them.
        Log("onCreateActions");
        DongleSessionInfo dongleSessionInfo = DongleSessionInfo.getInstance();

        String lnbType = null;
        String lnbPower = "On";
        String opt22khz = "Auto";

        String defaultSat = "";
        // Without a session, or when the session does not report a satellite/transponder list,
        // tpList is cleared. This forces the manual frequency/symbol-rate/polarity layout further
        // down. The customer id passed to getSatList is null when there is no session.
        if (dongleSessionInfo == null || !dongleSessionInfo.isSATNTPListEnabled()) {
            tpList = null;
            satList = TunerUtils.getSatList((dongleSessionInfo != null) ? dongleSessionInfo.getDongleCustomerId() : null);
            // The chosen default may not be a key of satList (or satList may be null), so the LNB
            // type is looked up only after the containsKey check. Otherwise lnbType stays null.
            defaultSat = DefaultDVBSScanSettings.getDefaultSatellite(satList, 4, 1);
            if (satList != null && satList.containsKey(defaultSat))
                lnbType = DefaultDVBSScanSettings.getSatLNBType(satList.get(defaultSat));
        } else {
            // For customer id 184 the manual-transponder check row is always offered. For any
            // other id, the session flag decides.
            if (DongleSessionInfo.getInstance().getDongleCustomerId() != 184) {
                manualTPFlag = DongleSessionInfo.getInstance().isManualTPInputEnabled();
            }else{
                manualTPFlag = true;
            }
            // Satellites are loaded from the dongle before the list is read. The transponders for
            // the default satellite are then loaded by that satellite's index before tpList is
            // read.
            TunerUtils.loadSatListFromDongle(getActivity());
            satList = TunerUtils.getSatList(dongleSessionInfo.getDongleCustomerId());
            defaultSat = DefaultDVBSScanSettings.getDefaultSatellite(satList, 4, 1);
            // When no default satellite is found, tpList and tpIndex keep whatever an earlier call
            // left in these static fields. The LNB rows then fall back to the defaults declared
            // above.
            if (defaultSat != null) {
                TunerUtils.loadTPListFromDongle(getActivity(), TunerUtils.getSatIndex(defaultSat));
                tpList = TunerUtils.getTPList(TunerUtils.getSatIndex(defaultSat));
                tpIndex = TunerUtils.getSatKeyTP(defaultSat);
                lnbType = TunerUtils.getSatLNBType(defaultSat);
                lnbPower = TunerUtils.getSatLNBPower(defaultSat);
                opt22khz = TunerUtils.getSatLNB22Khz(defaultSat);
            } else {
                Log("Error: Default satellite not found.");
            }
        }

        // These five selects always appear in both layouts. The port row starts on the "Direct
        // Connection" entry, and the satellite and LNB rows start on the defaults worked out
        // above.
        addGuidedActionSelect(actions, ACTION_PORT, getString(R.string.string_app_connection),ACTION_PORT_SAT_ENTRY, TunerUtils.dvbs2PortList,"Direct Connection", true);
        addGuidedActionSelect(actions, ACTION_TUNER_SAT, getString(R.string.string_app_satellite),ACTION_TUNER_SAT_ENTRY, satList, defaultSat, true);
        addGuidedActionSelect(actions, ACTION_LNBTYPE, getString(R.string.string_app_lnb_type), ACTION_LNBTYPE_ENTRY, TunerUtils.dvbs2LnbTypeList, lnbType, true);
        addGuidedActionSelect(actions, ACTION_LNBPOWER, getString(R.string.string_app_lnb_power), ACTION_LNBPOWER_ENTRY, TunerUtils.dvbs2LNBPowerList, lnbPower, true);
        addGuidedActionSelect(actions, ACTION_OPTIONKHZ, getString(R.string.string_app_22_khz),ACTION_OPTIONKHZ_ENTRY, TunerUtils.dvbs2OptionKhz, opt22khz, true);

        // The transponder layout is used only when a non-empty transponder list exists. The
        // preselected entry is the key whose value equals tpIndex. If none matches, sltpName is
        // null and the manual rows are not added.
        if (tpList != null && !tpList.isEmpty()){
            String sltpName = getKeyByValue(tpList,tpIndex);
            addGuidedActionSelect(actions, ACTION_TRANSPONDER, getString(R.string.string_app_transponder),ACTION_TRANSPONDER_ENTRY, tpList, sltpName, true);
            if (manualTPFlag) {
                if (sltpName != null) {
                    // Transponder key format: frequency/polarity/symbolrate
                    String[] parts = sltpName.split("/");
                    String f = parts.length > 0 ? parts[0] : "0";
                    String p = parts.length > 1 ? parts[1] : "";
                    String s = parts.length > 2 ? parts[2] : "0";
                    // The manual rows start prefilled from the selected transponder and take the
                    // final false flag, unlike the manual layout's rows. The check row's handler
                    // in onGuidedActionClicked switches them on.
                    addGuidedActionCheck(actions, ACTION_MANUAL_TP_ENABLE, getString(R.string.string_app_satellite_manual_tp_enable), false);
                    addGuidedActionSelect(actions, ACTION_FREQUENCY, getString(R.string.string_app_freq_mhz), ACTION_FREQUENCY_ENTRY, TunerUtils.dvbs2FrequencyList, true, ACTION_ID_NEW_FREQUENCY, getString(R.string.string_app_satellite_manual_scan_settings_fragment_desc_enter_manual_freq), InputType.TYPE_CLASS_TEXT, f, false);
                    addGuidedActionSelect(actions, ACTION_SYMBOLRATE, getString(R.string.string_app_symbol_rate_ks_s), ACTION_SYMBOLRATE_ENTRY, TunerUtils.dvbs2SymbolrateList, true, ACTION_ID_NEW_SYMBOLRATE, getString(R.string.string_app_enter_manual_symbol_rate), InputType.TYPE_CLASS_TEXT, s, false);
                    addGuidedActionSelect(actions, ACTION_POLARITY, getString(R.string.string_app_polarity), ACTION_POLARITY_ENTRY, TunerUtils.dvbs2PolarityList, p, false);
                }
            }
        }else{
            // Manual layout with no transponder list. The frequency and symbol-rate rows start
            // with no value, so enableNextStep can enable Scan only after all three rows below are
            // checked.
            addGuidedActionSelect(actions, ACTION_FREQUENCY, getString(R.string.string_app_freq_mhz), ACTION_FREQUENCY_ENTRY, TunerUtils.dvbs2FrequencyList, true, ACTION_ID_NEW_FREQUENCY, getString(R.string.string_app_satellite_manual_scan_settings_fragment_desc_enter_manual_freq), InputType.TYPE_CLASS_NUMBER,null, true);
            addGuidedActionSelect(actions, ACTION_SYMBOLRATE, getString(R.string.string_app_symbol_rate_ks_s), ACTION_SYMBOLRATE_ENTRY, TunerUtils.dvbs2SymbolrateList, true, ACTION_ID_NEW_SYMBOLRATE, getString(R.string.string_app_enter_manual_symbol_rate), InputType.TYPE_CLASS_NUMBER, "", true);
            addGuidedActionSelect(actions, ACTION_POLARITY, getString(R.string.string_app_polarity), ACTION_POLARITY_ENTRY, TunerUtils.dvbs2PolarityList, true);
        }

        // Both rows start at index 1 of their lists with a fixed default label. Network scan
        // starts unchecked.
        addGuidedActionSelect(actions, ACTION_ID_SEARCH_RANGE, getString(R.string.string_app_search_range), ACTION_ID_SEARCH_RANGE_ENTRY, TunerUtils.searchRangeList, 1, getString(R.string.string_app_search_ch_type_1), true);
        addGuidedActionSelect(actions, ACTION_ID_ORDER_BY, getString(R.string.string_app_order_by), ACTION_ID_ORDER_BY_ENTRY, TunerUtils.orderByList, 1, getString(R.string.string_app_order_ch_2), true);
        addGuidedActionCheck(actions, ACTION_ID_NETWORK_SCAN, getString(R.string.string_app_manual_scan_step_fragment_title_enable), false);

        // The scan row's initial state depends only on whether a non-empty transponder list
        // exists. Otherwise enableNextStep turns it on later.
        boolean hasTP = (tpList != null && !tpList.isEmpty());
        addGuidedAction(actions, ACTION_ID_SCAN, getString(R.string.string_app_scan), false, hasTP,true);
    }

    /**
     * In dongle-list mode focus starts on the transponder row, otherwise on the frequency row. The
     * transponder row is absent when the list was empty, and findActionPositionById then returns
     * -1, so the selection is left unchanged.
     */
    @Override
    public void onViewCreated(View guidedActionsListView, Bundle savedInstanceState) {
        super.onViewCreated(guidedActionsListView, savedInstanceState);
        int position;
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
            position = findActionPositionById(ACTION_TRANSPONDER);
        } else {
            position = findActionPositionById(ACTION_FREQUENCY);
        }
        if (position!=-1)
            setSelectedActionPosition(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only checked sub-entries are handled. For each one, the parent row gets the visible label as
     * its description and the mapped value as its edit title, and is then marked checked and
     * redrawn. saveConfig depends on this split between label and value.
     */
    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        super.onSubGuidedActionClicked(action);
        if (action.isChecked()) {
            if (action.getId() == ACTION_PORT_SAT_ENTRY) {
                findActionById(ACTION_PORT).setDescription(action.getTitle());
                findActionById(ACTION_PORT).setEditTitle(TunerUtils.dvbs2PortList.get(action.getTitle()));
                findActionById(ACTION_PORT).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_PORT));
            }
            // In dongle-list mode a new satellite also refreshes the LNB type, power and 22 kHz
            // rows from that satellite's stored settings. It then reloads its transponders,
            // updating the static tpList and tpIndex, and rebuilds the transponder row's
            // sub-entries with the matching key preselected.
            if (action.getId() == ACTION_TUNER_SAT_ENTRY) {
                findActionById(ACTION_TUNER_SAT).setDescription(action.getTitle());
                findActionById(ACTION_TUNER_SAT).setEditTitle(satList.get(action.getTitle()));
                findActionById(ACTION_TUNER_SAT).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_TUNER_SAT));
                if (DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
                    String lnbType = TunerUtils.getSatLNBType(action.getTitle().toString());
                    String lnbPower = TunerUtils.getSatLNBPower(action.getTitle().toString());
                    String opt22khz = TunerUtils.getSatLNB22Khz(action.getTitle().toString());
                    findActionById(ACTION_LNBTYPE).setDescription(lnbType);
                    findActionById(ACTION_LNBTYPE).setEditTitle(TunerUtils.dvbs2LnbTypeList.get(lnbType));
                    findActionById(ACTION_LNBTYPE).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_LNBTYPE));

                    findActionById(ACTION_LNBPOWER).setDescription(lnbPower);
                    findActionById(ACTION_LNBPOWER).setEditTitle(TunerUtils.dvbs2LNBPowerList.get(lnbPower));
                    findActionById(ACTION_LNBPOWER).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_LNBPOWER));

                    findActionById(ACTION_OPTIONKHZ).setDescription(opt22khz);
                    findActionById(ACTION_OPTIONKHZ).setEditTitle(TunerUtils.dvbs2OptionKhz.get(opt22khz));
                    findActionById(ACTION_OPTIONKHZ).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_OPTIONKHZ));

                    TunerUtils.loadTPListFromDongle(getActivity(),TunerUtils.getSatIndex(action.getTitle().toString()));
                    tpList = TunerUtils.getTPList(TunerUtils.getSatIndex(action.getTitle().toString()));
                    tpIndex = TunerUtils.getSatKeyTP(action.getTitle().toString());
                    String sltpName = getKeyByValue(tpList,tpIndex);
                    List<GuidedAction> actions = getActions();
                    replaceGuidedActionSubActions(actions, ACTION_TRANSPONDER, ACTION_TRANSPONDER_ENTRY, tpList, 0, sltpName);
                }
            }
            if (action.getId() == ACTION_TRANSPONDER_ENTRY) {
                findActionById(ACTION_TRANSPONDER).setDescription(action.getTitle());
                // Transponder values are Integers, so the edit title holds the index as text. The
                // description keeps the "frequency/polarity/symbolrate" key that saveConfig
                // splits.
                findActionById(ACTION_TRANSPONDER).setEditTitle(tpList.get(action.getTitle()).toString());
                findActionById(ACTION_TRANSPONDER).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_TRANSPONDER));
            }
            if (action.getId() == ACTION_LNBTYPE_ENTRY) {
                findActionById(ACTION_LNBTYPE).setDescription(action.getTitle());
                findActionById(ACTION_LNBTYPE).setEditTitle(TunerUtils.dvbs2LnbTypeList.get(action.getTitle()));
                findActionById(ACTION_LNBTYPE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_LNBTYPE));
            }
            if (action.getId() == ACTION_LNBPOWER_ENTRY) {
                findActionById(ACTION_LNBPOWER).setDescription(action.getTitle());
                findActionById(ACTION_LNBPOWER).setEditTitle(TunerUtils.dvbs2LNBPowerList.get(action.getTitle()));
                findActionById(ACTION_LNBPOWER).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_LNBPOWER));
            }
            if (action.getId() == ACTION_SYMBOLRATE_ENTRY) {
                findActionById(ACTION_SYMBOLRATE).setDescription(action.getTitle());
                findActionById(ACTION_SYMBOLRATE).setEditTitle(String.valueOf(TunerUtils.dvbs2SymbolrateList.get(action.getTitle())));
                findActionById(ACTION_SYMBOLRATE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_SYMBOLRATE));
            }
            if (action.getId() == ACTION_POLARITY_ENTRY) {
                findActionById(ACTION_POLARITY).setDescription(action.getTitle());
                findActionById(ACTION_POLARITY).setEditTitle(TunerUtils.dvbs2PolarityList.get(action.getTitle()));
                findActionById(ACTION_POLARITY).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_POLARITY));
            }
            if (action.getId() == ACTION_OPTIONKHZ_ENTRY) {
                findActionById(ACTION_OPTIONKHZ).setDescription(action.getTitle());
                findActionById(ACTION_OPTIONKHZ).setEditTitle(TunerUtils.dvbs2OptionKhz.get(action.getTitle()));
                findActionById(ACTION_OPTIONKHZ).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_OPTIONKHZ));
            }
            // Search range and order by are kept in the instance fields rather than in the row's
            // edit title. Unlike the other rows, only the description is updated here.
            if (action.getId() == ACTION_ID_SEARCH_RANGE_ENTRY) {
                findActionById(ACTION_ID_SEARCH_RANGE).setDescription(action.getTitle());
                searchRange = (TunerUtils.searchRangeList.get(action.getTitle()));
                findActionById(ACTION_ID_SEARCH_RANGE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SEARCH_RANGE));

            }
            if (action.getId() == ACTION_ID_ORDER_BY_ENTRY) {
                findActionById(ACTION_ID_ORDER_BY).setDescription(action.getTitle());
                orderBy = (TunerUtils.orderByList.get(action.getTitle()));
                findActionById(ACTION_ID_ORDER_BY).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_ORDER_BY));

            }
            // Runs after every checked sub-entry, so picking the last of frequency, symbol rate
            // and polarity is what turns Scan on in the manual layout.
            enableNextStep();
        }
        return super.onSubGuidedActionClicked(action);
    }

    /**
     * Only ever enables the Scan row. Disabling happens in onGuidedActionEditedAndProceed when
     * typed input is rejected. In dongle-list mode Scan is enabled without checking the manual
     * rows, even when the manual check row is on.
     */
    public void enableNextStep() {
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled()){
            findActionById(ACTION_ID_SCAN).setEnabled(true);
            notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            return;
        }
        // Manual layout: Scan stays disabled until frequency, symbol rate and polarity are all
        // checked, in any order.
        if (!findActionById(ACTION_FREQUENCY).isChecked()) {
            return;
        }
        if (!findActionById(ACTION_SYMBOLRATE).isChecked()) {
            return;
        }
        if (!findActionById(ACTION_POLARITY).isChecked()) {
            return;
        }

        findActionById(ACTION_ID_SCAN).setEnabled(true);
        notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
    }
    
    /**
     * Accepts 1 to 6 digits. A valid value, such as "11747", becomes the entry's title and the
     * parent row's description, and that description is what saveConfig later writes as the
     * frequency or symbol rate. Anything else, for example "1234567" or "", clears the entry,
     * shows the correction hint, unchecks the parent and disables Scan.
     */
    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if (action.getId() == ACTION_ID_NEW_FREQUENCY) {
            CharSequence tuningTerm = action.getEditTitle();
            if (isNumberValid(tuningTerm, 6)) {
                action.setTitle(tuningTerm);
                findActionById(ACTION_FREQUENCY).setDescription(tuningTerm);
                findActionById(ACTION_FREQUENCY).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_FREQUENCY));
                enableNextStep();
            } else {
                // Empty and non-empty invalid input are handled the same way: the field is
                // cleared, the hint is shown, the parent row is unchecked and Scan is disabled.
                if (tuningTerm.length() == 0) {
                    action.setEditTitle("");
                    action.setDescription(getString(R.string.string_app_satellite_manual_scan_settings_fragment_desc_enter_correct_freq_mhz));
                    findActionById(ACTION_FREQUENCY).setDescription(getString(R.string.string_app_satellite_manual_scan_settings_fragment_desc_enter_correct_freq_mhz));
                    findActionById(ACTION_FREQUENCY).setChecked(false);
                    notifyActionChanged(findActionPositionById(ACTION_FREQUENCY));
                } else {
                    action.setEditTitle("");
                    action.setDescription(getString(R.string.string_app_satellite_manual_scan_settings_fragment_desc_enter_correct_freq_mhz));
                    findActionById(ACTION_FREQUENCY).setDescription(getString(R.string.string_app_satellite_manual_scan_settings_fragment_desc_enter_correct_freq_mhz));
                    findActionById(ACTION_FREQUENCY).setChecked(false);
                    notifyActionChanged(findActionPositionById(ACTION_FREQUENCY));
                }
                // Disabling Scan here keeps it off after an earlier valid entry had enabled it.
                findActionById(ACTION_ID_SCAN).setEnabled(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            }
        } else if (action.getId() == ACTION_ID_NEW_SYMBOLRATE) {
            // Same rules as the frequency entry, with a 6-digit limit and the symbol-rate hint
            // text.
            CharSequence tuningTerm = action.getEditTitle();
            if (isNumberValid(tuningTerm, 6)) {
                action.setTitle(tuningTerm);
                findActionById(ACTION_SYMBOLRATE).setDescription(tuningTerm);
                findActionById(ACTION_SYMBOLRATE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_SYMBOLRATE));
                enableNextStep();
            } else {
                if (tuningTerm.length() == 0) {
                    action.setEditTitle("");
                    action.setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                    findActionById(ACTION_SYMBOLRATE).setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                    findActionById(ACTION_SYMBOLRATE).setChecked(false);
                    notifyActionChanged(findActionPositionById(ACTION_SYMBOLRATE));
                } else {
                    action.setEditTitle("");
                    action.setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                    findActionById(ACTION_SYMBOLRATE).setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                    findActionById(ACTION_SYMBOLRATE).setChecked(false);
                    notifyActionChanged(findActionPositionById(ACTION_SYMBOLRATE));
                }
                findActionById(ACTION_ID_SCAN).setEnabled(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            }
        }
        // Returning ACTION_ID_CURRENT keeps focus on the edited entry instead of moving to another
        // row.
        return GuidedAction.ACTION_ID_CURRENT;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The INI file is written before the search step is added, with the search type chosen by
        // the network-scan check row. The tuner type is always DVB-S2 on this screen.
        if (action.getId() == ACTION_ID_SCAN) {
        	saveConfig();
            Bundle args = new Bundle();
            if (findActionById(ACTION_ID_NETWORK_SCAN).isChecked()) {
                args.putString("setSearchType", "network");
            }
            else {
                args.putString("setSearchType", "manual");
            }
            args.putInt("setTunerType", TunerType.DVBS2.getTunerType());
            ChannelSearchingFragment fragment = new ChannelSearchingFragment();
            fragment.setArguments(args);
            GuidedStepSupportFragment.add(getFragmentManager(), fragment);
        } else if (action.getId() == ACTION_MANUAL_TP_ENABLE) {
            // The transponder row and the three manual rows are mutually exclusive. Checking the
            // box hands control to frequency, symbol rate and polarity, and unchecking it returns
            // control to the transponder list.
            if (findActionById(ACTION_MANUAL_TP_ENABLE).isChecked()) {
                setEnabledByActionId(ACTION_TRANSPONDER, false);
                setEnabledByActionId(ACTION_FREQUENCY, true);
                setEnabledByActionId(ACTION_SYMBOLRATE, true);
                setEnabledByActionId(ACTION_POLARITY, true);
            }
            else {
                setEnabledByActionId(ACTION_TRANSPONDER, true);
                setEnabledByActionId(ACTION_FREQUENCY, false);
                setEnabledByActionId(ACTION_SYMBOLRATE, false);
                setEnabledByActionId(ACTION_POLARITY, false);
            }
        }
    }

    /**
     * Enabled and focusable are changed together so a disabled row can also not be focused with
     * the remote.
     */
    private void setEnabledByActionId(int Id, boolean enabled) {
        findActionById(Id).setEnabled(enabled);
        findActionById(Id).setFocusable(enabled);
        notifyActionChanged(findActionPositionById(Id));
    }

    /**
     * getCacheDir() is concatenated as a string with no separator added, so the file name constant
     * must supply its own leading separator. createNewFile returning false just means the file
     * already exists. The keys below then overwrite the matching entries in it.
     */
    private void saveConfig() {
        Ini config;
        try {
            File configFile = new File (getActivity().getCacheDir() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2);
            if (configFile.createNewFile()) {
                Log("" + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2 + " file created: "
                        + configFile.getName());
            }
                boolean networkScan = findActionById(ACTION_ID_NETWORK_SCAN).isChecked();
                String SatName = String.valueOf(findActionById(ACTION_TUNER_SAT).getDescription());
                // The LNB type value holds three slash-separated integers. For example,
                // "100/200/300" gives lnb1=100, lnb2=200 and centerFreq=300. A value with fewer
                // parts or non-numeric text throws a runtime exception that the IOException
                // handlers below do not catch.
                String[] lnbpr = String.valueOf(findActionById(ACTION_LNBTYPE).getEditTitle()).split("/");
                int lnb1 = Integer.valueOf(lnbpr[0]);
                int lnb2 = Integer.valueOf(lnbpr[1]);
                int cf = Integer.valueOf(lnbpr[2]);
                // The port row's edit title holds its numeric value. Port 5 is written as diseqc11
                // 0, and any other port number is written unchanged. For example, "2" gives 2.
                int port = Integer.valueOf(String.valueOf(findActionById(ACTION_PORT).getEditTitle()));
                int diseq11 = port;
                if (diseq11 == 5) {
                    diseq11 = 0;
                }
                if (DEBUG) Log("saveConfig(): internal antenna type value for diseqc11: " + diseq11);
                // DiSEqC 1.2 and the four USALS values are always written as 0.
                int diseq12 = 0;
                int usals1 = 0;
                int usals2 = 0;
                int usals3 = 0;
                int usals4 = 0;
                String lnbP = String.valueOf(findActionById(ACTION_LNBPOWER).getEditTitle());
                String lnb22khz = String.valueOf(findActionById(ACTION_OPTIONKHZ).getEditTitle());
                // The satellite value is "name/number". For example, "A/130" writes satPos "A" and
                // satLongitude 130. A value without a second part makes spl[1] throw.
                String[] spl = String.valueOf(findActionById(ACTION_TUNER_SAT).getEditTitle()).split("/");
                String tunerSat = spl[0];
                int positionSatList = Integer.valueOf(spl[1]);
                String s;
                String f;
                String polar;
                // Decides where frequency, polarity and symbol rate come from. In dongle-list mode
                // they come from the manual rows only when the check row exists (it is added only
                // in the manual-transponder case) and is checked. Otherwise they come from the
                // selected transponder key. Outside dongle-list mode they always come from the
                // manual rows.
                if (DongleSessionInfo.getInstance().isSATNTPListEnabled()) {

                    if (manualTPFlag && findActionById(ACTION_MANUAL_TP_ENABLE) != null && findActionById(ACTION_MANUAL_TP_ENABLE).isChecked()) {
                        s = String.valueOf(findActionById(ACTION_SYMBOLRATE).getDescription());
                        f = String.valueOf(findActionById(ACTION_FREQUENCY).getDescription());
                        polar = String.valueOf(findActionById(ACTION_POLARITY).getEditTitle());
                    }else {
                        // The key is "frequency/polarity/symbolrate". The polarity part is mapped
                        // through the polarity list so it matches the value the manual polarity
                        // row would store.
                        String[] SatValue = String.valueOf(findActionById(ACTION_TRANSPONDER).getDescription()).split("/");
                        f = SatValue[0];
                        polar = TunerUtils.dvbs2PolarityList.get(SatValue[1]);
                        s = SatValue[2];
                    }
                } else {
                    // Frequency and symbol rate come from descriptions, which hold either the
                    // typed digits or the chosen list label. Polarity comes from the edit title,
                    // which holds the mapped value.
                    s = String.valueOf(findActionById(ACTION_SYMBOLRATE).getDescription());
                    f = String.valueOf(findActionById(ACTION_FREQUENCY).getDescription());
                    polar = String.valueOf(findActionById(ACTION_POLARITY).getEditTitle());
                }
                // ini4j loads any existing content of the file. Each put replaces the value under
                // that section and key, and store() writes the whole file back. The Mode section
                // selects tuner mode 1, whose settings all go in section tunerMode1.
                config = new Ini(configFile);
                config.put("Mode", "tunerMode", "1");
                Log("setLNB: LNB1:" + lnb1 + " LNB2:" + lnb2 + " centerFreq:" + cf
                        + " unicableSAT:" + 0 + " bandFreq:" + 0);
                config.put("tunerMode1", "SatName", SatName);
                config.put("tunerMode1", "LNB1", lnb1);
                config.put("tunerMode1", "LNB2", lnb2);
                config.put("tunerMode1", "centerFreq", cf);
                config.put("tunerMode1", "unicableSAT", 0);
                config.put("tunerMode1", "bandFreq", 0);
                Log("setDiseqc: diseqc11:" + diseq11 + " diseqc12:" + diseq12 + " usals1:" + usals1 + " usals2:" + usals2 + " usals3:" + usals3 + " usals4:" + usals4);
                config.put("tunerMode1", "diseqc11", diseq11);
                config.put("tunerMode1", "diseqc12", diseq12);
                config.put("tunerMode1", "usals1", usals1);
                config.put("tunerMode1", "usals2", usals2);
                config.put("tunerMode1", "usals3", usals3);
                config.put("tunerMode1", "usals4", usals4);

                Log("tunerDvbS2Set: lnbPower:" + lnbP + " signalKhz:" + lnb22khz + " satPos:" + tunerSat + " satLongitude:" + positionSatList + " srInKhz:" + s + " freqInKhz:" + f + " polarity:" + polar);
                config.put("tunerMode1", "lnbPower", lnbP);
                config.put("tunerMode1", "signalKhz", lnb22khz);
                config.put("tunerMode1", "satPos", tunerSat);
                config.put("tunerMode1", "satLongitude", positionSatList);
                config.put("tunerMode1", "srInKhz", s);
                config.put("tunerMode1", "freqInKhz", f);
                config.put("tunerMode1", "polarity", polar);
                config.put("tunerMode1", "searchRange", searchRange);
                config.put("tunerMode1", "orderBy", orderBy);
                config.put("tunerMode1", "networkScan", networkScan);
                config.store();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan in the map's iteration order that returns the first key whose value equals the
     * given one. If values repeat, the first key found wins. A null map, a null value or no match
     * gives null. For example, value 2 in {"a"=1, "b"=2} returns "b".
     */
    public String getKeyByValue(Map<String, Integer> map, Integer value) {
        if (map==null || value==null)
            return null;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Log.d here refers to android.util.Log, because the method and the class names do not clash.
     * Nothing is logged unless DEBUG is true.
     */
    private void Log(String mess) {
        if (DEBUG) {
            Log.d(TAG, mess);
        }
    }
}
