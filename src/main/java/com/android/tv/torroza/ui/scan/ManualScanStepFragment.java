/*
 * Builds a leanback guided-step screen where the user picks a frequency and, depending on the
 * tuner type, a bandwidth or a modulation and symbol rate, and then starts a channel search with
 * those values. onCreateActions first adds the top-level rows with empty sub-action lists.
 * onCreate then runs after the base class has built those rows; it picks the frequency, QAM and
 * symbol-rate tables for the tuner type and region and fills the sub-lists. Each pick or typed
 * entry is stored as text in the parent row's description and marks that row checked. Once every
 * row the tuner type needs is checked, the scan row is enabled with a summary. Clicking scan
 * parses those descriptions back into numbers and hands them to ChannelSearchingFragment in a
 * Bundle.
 */
package com.android.tv.torroza.ui.scan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ManualScanStepFragment extends GuidedStepSupportFragment {

    private static final String TAG = "ManualScanStepFragment";
    private static final boolean DEBUG = false;

    /**
     * Each *_CHECK id names a parent row, and the matching plain id (CHANNEL, BW, QAM, SR) is
     * given to every sub-action in that row's list. Handlers tell a pick apart by its id and read
     * the value from the title. Many sub-actions share one id, so findActionById is called only
     * with parent ids.
     */
    private static final int ACTION_ID_SCAN = 1;
    private static final int ACTION_ID_CHANNEL = 2;
    private static final int ACTION_ID_NEW_CHANNEL = 3;
    private static final int ACTION_ID_BW = 4;
    private static final int ACTION_ID_CHANNEL_CHECK = 5;
    private static final int ACTION_ID_BW_CHECK = 6;
    private static final int ACTION_ID_QAM = 7;
    private static final int ACTION_ID_QAM_CHECK = 8;
    private static final int ACTION_ID_SR = 9;
    private static final int ACTION_ID_SR_CHECK = 10;
    private static final int ACTION_ID_PID_CHECK = 12;
    public static final int ACTION_ID_NETWORK_SCAN = 13;
    private static final int ACTION_ID_NEW_SR = 14;
    private static final int ACTION_ID_SEARCH_RANGE = 60;
    private static final int ACTION_ID_SEARCH_RANGE_ENTRY = 61;
    private static final int ACTION_ID_ORDER_BY = 70;
    private static final int ACTION_ID_ORDER_BY_ENTRY = 71;
    private static final int ACTION_ID_SORT_MODE = 80;
    private static final int ACTION_ID_SORT_MODE_ENTRY = 81;

    /**
     * Sent as "setSearchType" unless the network checkbox is checked, in which case "network"
     * replaces it in the scan Bundle.
     */
    private final String searchType = "manual";
    private CharSequence numberChar;
    /**
     * Keys are shown as "<key> KHz" row titles and values as "CH: <value>" descriptions. onCreate
     * replaces this empty map for every tuner type it recognises. If none matches, the frequency
     * list holds only the manual-entry row.
     */
    public Map<Integer, String> mFreqChList = new TreeMap();
    /**
     * searchRange, orderBy and sortMode hold the values of the chosen sub-actions and go into the
     * scan Bundle unchanged. Their defaults of 0, 0 and 1 match the sub-actions pre-checked in
     * onCreateActions: value 0 for search range and order by, and value 1 for sort mode.
     */
    int searchRange = 0;
    int orderBy = 0;
    private int sortMode = 1;
    /**
     * mQamList values become "<value> QAM" row titles and mSrList keys become "SR: <key>" row
     * titles. onCreate swaps both for the tables of the tuner type.
     */
    private Map<Integer, String> mQamList = new TreeMap();
    private Map<String, Integer> mSrList = new TreeMap();

    /**
     * "EU" is the fallback when no arguments are given. "USA" removes the bandwidth row for
     * terrestrial tuners and fixes the bandwidth at 6.
     */
    private String searchRegion = "EU";

    /**
     * TextUtils.isDigitsOnly returns true for an empty sequence, so the length > 0 test is what
     * rejects empty input. With a limit of 6, "474000" passes, "4740000" fails on length and "47a"
     * fails on digits. No sign or decimal point is accepted.
     */
    private static boolean isNumberValid(CharSequence numberChar, int digitLimit) {
        boolean isNumberValid = TextUtils.isDigitsOnly(numberChar)
                && numberChar.length() > 0
                && numberChar.length() <= digitLimit;

        return isNumberValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For DVB-C Annex A/C and DVB-T tuners the region picks the frequencies. EU and any
        // unknown region get the EU table and USA gets the USA table. HAITI and AUSTRALIA apply
        // only to DVB-T, so a DVB-C Annex A/C tuner with either falls back to EU. Annex B and ATSC
        // J.83 share the J83B tables, while ATSC VSB8 and ISDB-T use USA frequencies with the
        // J83AC QAM and default SR tables.
        if (TunerUtils.isDVBCAnnexACTunerType() || TunerUtils.isDVBTTunerType()) {
            if (searchRegion.equals("EU")) {
                mFreqChList = TunerUtils.freqChListEU;
            } else {
                if (searchRegion.equals("USA")) {
                    mFreqChList = TunerUtils.freqChListUSA;
                } else if (TunerUtils.isDVBTTunerType() && searchRegion.equals("HAITI")) {
                    mFreqChList = TunerUtils.freqChListHaiti;
                } else if (TunerUtils.isDVBTTunerType() && searchRegion.equals("AUSTRALIA")) {
                    mFreqChList = TunerUtils.freqChListAustralia;
                } else {
                    mFreqChList = TunerUtils.freqChListEU;
                }
            }
            mQamList = TunerUtils.qamListJ83AC;
            mSrList = TunerUtils.srList;
        } else if (TunerUtils.isDVBCAnnexBTunerType()) {
            mFreqChList = TunerUtils.freqChListJ83B;
            mQamList = TunerUtils.qamListJ83B;
            mSrList = TunerUtils.srListJ83B;
        } else if (TunerUtils.isATSCJ83TunerType()) {
            mFreqChList = TunerUtils.freqChListJ83B;
            mQamList = TunerUtils.qamListJ83B;
            mSrList = TunerUtils.srListJ83B;
        } else if (TunerUtils.isATSCVSB8TunerType()) {
            mFreqChList = TunerUtils.freqChListUSA;
            mQamList = TunerUtils.qamListJ83AC;
            mSrList = TunerUtils.srList;
        } else if (TunerUtils.isISDBTTunerType()) {
            mFreqChList = TunerUtils.freqChListUSA;
            mQamList = TunerUtils.qamListJ83AC;
            mSrList = TunerUtils.srList;
        }
        // super.onCreate has already run onCreateActions and set the rows, so findActionById finds
        // them here. The frequency row is added for every tuner type, so this lookup always
        // succeeds.
        List<GuidedAction> list = findActionById(ACTION_ID_CHANNEL_CHECK).getSubActions();
        list.clear();
        // The first row of the frequency list is an editable entry for a frequency typed in kHz.
        // Its confirmed text arrives in onGuidedActionEditedAndProceed under
        // ACTION_ID_NEW_CHANNEL.
        list.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_NEW_CHANNEL)
                .title("")
                .editTitle("")
                .description(R.string.string_app_manual_scan_step_fragment_desc_enter_manual_freq)
                .editDescription("")
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .editable(true)
                .build());
        // Every list row shares ACTION_ID_CHANNEL and check set 1, so picking one unchecks the
        // others. The title, for example "474000 KHz" for key 474000, becomes the frequency row's
        // description and is parsed at scan time.
        for (Map.Entry<Integer, String> entry : mFreqChList.entrySet()) {
            list.add(new GuidedAction.Builder(getActivity())
                    .title((entry.getKey() + " KHz"))
                    .id(ACTION_ID_CHANNEL)
                    .description("CH: " + entry.getValue())
                    .checkSetId(1)
                    .build());
        }
        // These conditions must stay in step with onCreateActions. The bandwidth row exists only
        // for DVB-T or ISDB-T outside USA, and the QAM and SR rows only on the DVB-C path. If they
        // differed, findActionById would have no row to fill.
        if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
            if (!searchRegion.equals("USA")) {
                List<GuidedAction> list2 = findActionById(ACTION_ID_BW_CHECK).getSubActions();
                list2.clear();
                // Rows are added in bwList's iteration order; a value of 8, for example, gives the
                // title "BW: 8 MHz". A key's position in bwList.keySet() therefore equals the
                // index of its row in list2, and the presets below rely on that.
                for (Map.Entry<Integer, String> entry : TunerUtils.bwList.entrySet()) {
                    list2.add(new GuidedAction.Builder(getActivity())
                            .title(("BW: " + entry.getValue() + " MHz"))
                            .id(ACTION_ID_BW)
                            .checkSetId(1)
                            .build());
                }
                // Presets a bandwidth so the scan can be enabled after only a frequency pick.
                // ISDB-T or HAITI checks the third row and shows key 6's value, DVB-T in AUSTRALIA
                // uses key 7, and DVB-T in EU uses key 8. Each preset also checks the bandwidth
                // row and refreshes its view.
                if (TunerUtils.isISDBTTunerType() || searchRegion.equals("HAITI")) {
                    list2.get(2).setChecked(true);
                    findActionById(ACTION_ID_BW_CHECK).setDescription("BW: " + TunerUtils.bwList.get(6) + " MHz");
                    findActionById(ACTION_ID_BW_CHECK).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_ID_BW_CHECK));
                }
                if (TunerUtils.isDVBTTunerType() && searchRegion.equals("AUSTRALIA")) {
                    list2.get(new ArrayList<>(TunerUtils.bwList.keySet()).indexOf(7)).setChecked(true);
                    findActionById(ACTION_ID_BW_CHECK).setDescription("BW: " + TunerUtils.bwList.get(7) + " MHz");
                    findActionById(ACTION_ID_BW_CHECK).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_ID_BW_CHECK));
                }

                if (TunerUtils.isDVBTTunerType() && searchRegion.equals("EU")) {
                    list2.get(new ArrayList<>(TunerUtils.bwList.keySet()).indexOf(8)).setChecked(true);
                    findActionById(ACTION_ID_BW_CHECK).setDescription("BW: " + TunerUtils.bwList.get(8) + " MHz");
                    findActionById(ACTION_ID_BW_CHECK).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_ID_BW_CHECK));
                }
            }
        } else if (TunerUtils.isDVBCTunerType()) {
            // QAM rows are titled "<value> QAM", for example "256 QAM". The leading number is
            // later split off for the summary and for the scan Bundle.
            List<GuidedAction> list3 = findActionById(ACTION_ID_QAM_CHECK).getSubActions();
            list3.clear();
            for (Map.Entry<Integer, String> entry : mQamList.entrySet()) {
                list3.add(new GuidedAction.Builder(getActivity())
                        .title(entry.getValue() + " QAM")
                        .id(ACTION_ID_QAM)
                        .checkSetId(1)
                        .build());
            }
            // Annex B and ATSC J.83 get no symbol-rate row, matching onCreateActions; their rate
            // is fixed from the QAM choice instead. The list variable is reused here for the SR
            // sub-list.
            if (!TunerUtils.isDVBCAnnexBTunerType() && !TunerUtils.isATSCJ83TunerType()) {
                list = findActionById(ACTION_ID_SR_CHECK).getSubActions();
                list.clear();

                // Editable entry for a symbol rate of up to six digits, handled as
                // ACTION_ID_NEW_SR. The list rows after it are titled "SR: <key>", and the second
                // word of that title is what scan time parses as the rate.
                list.add(new GuidedAction.Builder(getActivity())
                        .id(ACTION_ID_NEW_SR)
                        .title("")
                        .editTitle("")
                        .description(R.string.string_app_enter_manual_symbol_rate)
                        .editDescription("")
                        .editInputType(InputType.TYPE_CLASS_NUMBER)
                        .editable(true)
                        .build());

                for (Map.Entry<String, Integer> entry : mSrList.entrySet()) {
                    list.add(new GuidedAction.Builder(getActivity())
                            .title("SR: " + entry.getKey())
                            .id(ACTION_ID_SR)
                            .checkSetId(1)
                            .build());
                }
            }
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_manual_scan_step_fragment_title);
        String breadcrumb = getString(R.string.string_app_scanning);
        // With no description, the guidance panel shows only the title, breadcrumb and icon.
        String description = null;
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_settings_manual_scan,
                getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        List<GuidedAction> subActions2 = new ArrayList<>();
        Bundle mBundle = getArguments();
        // The region is read here because the base class calls this method before the body of
        // onCreate runs. The region checks there then see the argument value.
        if (mBundle != null) {
            searchRegion = mBundle.getString("searchRegion", "EU");
        }
        // The frequency row is always first and is added for every tuner type. Its sub-list is
        // filled in onCreate, and its description later holds the chosen "<kHz> KHz" text.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CHANNEL_CHECK)
                .title(R.string.string_app_frequency)
                .editTitle("")
                .description("")
                .subActions(subActions2)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .build());
        if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
            if (!searchRegion.equals("USA")) {
                List<GuidedAction> subActionsBW = new ArrayList<>();
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(ACTION_ID_BW_CHECK)
                        .title(R.string.string_app_manual_scan_step_fragment_title_bandwidth)
                        .editTitle("")
                        .subActions(subActionsBW)
                        .build());
            }
        } else if (TunerUtils.isDVBCTunerType()) {
            List<GuidedAction> subActionsQAM = new ArrayList<>();
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_ID_QAM_CHECK)
                    .title(R.string.string_app_modulation)
                    .editTitle("")
                    .subActions(subActionsQAM)
                    .build());
            if (!TunerUtils.isDVBCAnnexBTunerType() && !TunerUtils.isATSCJ83TunerType()) {
                List<GuidedAction> subActionsSR = new ArrayList<>();
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(ACTION_ID_SR_CHECK)
                        .title(R.string.string_app_symbol_rate)
                        .editTitle("")
                        .subActions(subActionsSR)
                        .build());

            }
        }
        // Rows are titled with searchRangeList keys. The row whose value is 0 starts checked and
        // the parent shows the all-channels text, matching searchRange's default of 0. Clicks look
        // the value up by title, which works because titles are the map keys.
        List<GuidedAction> searchRangeSubActions = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : TunerUtils.searchRangeList.entrySet()) {
            searchRangeSubActions.add(new GuidedAction.Builder(getActivity())
                    .title(entry.getKey())
                    .id(ACTION_ID_SEARCH_RANGE_ENTRY)
                    .checkSetId(1)
                    .checked(entry.getValue() == 0 ? true : false)
                    .build());
        }
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SEARCH_RANGE)
                .title(R.string.string_app_search_range)
                .description(R.string.string_app_all_channels)
                .editTitle(String.valueOf(0))
                .subActions(searchRangeSubActions)
                .build());

        // ATSC J.83 and VSB8 tuners get no order-by row. orderBy then stays 0 and is still sent
        // with the scan.
        if (!TunerUtils.isATSCJ83TunerType() && !TunerUtils.isATSCVSB8TunerType()) {

            List<GuidedAction> orderBySubActions = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : TunerUtils.orderByList.entrySet()) {
                orderBySubActions.add(new GuidedAction.Builder(getActivity())
                        .title(entry.getKey())
                        .id(ACTION_ID_ORDER_BY_ENTRY)
                        .checkSetId(1)
                        .checked(entry.getValue() == 0 ? true : false)
                        .build());
            }
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_ID_ORDER_BY)
                    .title(R.string.string_app_order_by)
                    .description(R.string.string_app_logical_channel_number)
                    .editTitle(String.valueOf(0))
                    .subActions(orderBySubActions)
                    .build());
        }

        if (TunerUtils.isDVBTTunerType()) {
            List<GuidedAction> sortModeSubActions = new ArrayList<>();
            // The row whose value is 1 starts checked, matching sortMode's default, which is sent
            // with every scan.
            for (Map.Entry<String, Integer> entry : TunerUtils.sortModeList.entrySet()) {
                sortModeSubActions.add(new GuidedAction.Builder(getActivity())
                        .title(entry.getKey())
                        .id(ACTION_ID_SORT_MODE_ENTRY)
                        .checkSetId(1)
                        .checked(entry.getValue() == 1 ? true : false)
                        .build());
            }
            // The sort mode action is built but not added to the action list
            new GuidedAction.Builder(getActivity())
                    .id(ACTION_ID_SORT_MODE)
                    .title(R.string.string_app_sort_mode)
                    .description(getString(R.string.string_app_sort_ch_mode_2))
                    .editTitle(String.valueOf(1))
                    .subActions(sortModeSubActions)
                    .build();
        }

        GuidedAction guide;
        // CHECKBOX_CHECK_SET_ID makes this row toggle on its own, outside the radio-style sets. It
        // starts unchecked and is read only when scan is clicked.
        guide = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_NETWORK_SCAN)
                .title(R.string.string_app_manual_scan_step_fragment_title_enable)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build();
        guide.setChecked(false);
        actions.add(guide);

        // The scan row starts disabled. Only the summary code in onSubGuidedActionClicked or the
        // PID branch enables it, once the rows the tuner type needs are checked.
        guide = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SCAN)
                .title(R.string.string_app_scan)
                .editable(false)
                .build();
        guide.setEnabled(false);
        actions.add(guide);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Forces a numeric keyboard on the two editable entry rows and leaves the others at the
        // default setup.
        return new GuidedActionsStylist() {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                ViewHolder vh = super.onCreateViewHolder(viewGroup, i);
                return vh;
            }

            @Override
            public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
            }

            @Override
            protected void setupImeOptions(ViewHolder vh, GuidedAction action) {
                // For NEW_CHANNEL the default IME setup is replaced by a numeric input type. For
                // NEW_SR the default runs first and the input type is then overridden, so both
                // rows end up with TYPE_CLASS_NUMBER.
                if (action.getId() == ACTION_ID_NEW_CHANNEL) {
                    vh.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    super.setupImeOptions(vh, action);
                }
                if (action.getId() == ACTION_ID_NEW_SR) {
                    vh.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            protected void onEditingModeChange(ViewHolder vh, GuidedAction action, boolean editMode) {
                // Re-applies the same input types each time editing starts or ends on a row. Rows
                // other than the two entries get the default IME setup again.
                if (action.getId() == ACTION_ID_NEW_CHANNEL) {
                    vh.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    super.setupImeOptions(vh, action);
                }
                if (action.getId() == ACTION_ID_NEW_SR) {
                    vh.getEditableTitleView().setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        Log("onSubGuidedActionClicked : Title: " + action.getTitle() + " Desc: " + action.getDescription() + " Id: " + action.getId());

        // Copies the picked title, for example "474000 KHz", into the frequency row and checks it.
        // onGuidedActionClicked later takes the first word of that description as the frequency.
        if (action.getId() == ACTION_ID_CHANNEL) {
            findActionById(ACTION_ID_CHANNEL_CHECK).setDescription(action.getTitle().toString());
            findActionById(ACTION_ID_CHANNEL_CHECK).setChecked(true);
            notifyActionChanged(findActionPositionById(ACTION_ID_CHANNEL_CHECK));
        }
        if (action.getId() == ACTION_ID_SEARCH_RANGE_ENTRY) {
            findActionById(ACTION_ID_SEARCH_RANGE).setDescription(action.getTitle());
            // The title is a searchRangeList key, so the lookup returns the value that goes into
            // the scan Bundle as "searchRange". Order-by works the same way with orderByList.
            searchRange = TunerUtils.searchRangeList.get(action.getTitle());
            findActionById(ACTION_ID_SEARCH_RANGE).setChecked(true);
            notifyActionChanged(findActionPositionById(ACTION_ID_SEARCH_RANGE));
        }
        if (action.getId() == ACTION_ID_ORDER_BY_ENTRY) {
            findActionById(ACTION_ID_ORDER_BY).setDescription(action.getTitle());
            orderBy = TunerUtils.orderByList.get(action.getTitle());
            findActionById(ACTION_ID_ORDER_BY).setChecked(true);
            notifyActionChanged(findActionPositionById(ACTION_ID_ORDER_BY));
        }
        if (action.getId() == ACTION_ID_SORT_MODE_ENTRY) {
            findActionById(ACTION_ID_SORT_MODE).setDescription(action.getTitle());
            sortMode = TunerUtils.sortModeList.get(action.getTitle());
            findActionById(ACTION_ID_SORT_MODE).setChecked(true);
            notifyActionChanged(findActionPositionById(ACTION_ID_SORT_MODE));
        }
        // Bandwidth picks are handled only where the bandwidth row was created: DVB-T or ISDB-T
        // outside USA.
        if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
            if (!searchRegion.equals("USA")) {
                if (action.getId() == ACTION_ID_BW) {
                    findActionById(ACTION_ID_BW_CHECK).setDescription(action.getTitle().toString());
                    findActionById(ACTION_ID_BW_CHECK).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_ID_BW_CHECK));
                }
            }
        }
        // QAM and SR picks copy titles such as "256 QAM" or "SR: 6900" into the parent rows. The
        // summary and the scan parse those rows by splitting on spaces.
        if (TunerUtils.isDVBCTunerType()) {
            if (action.getId() == ACTION_ID_QAM) {
                findActionById(ACTION_ID_QAM_CHECK).setDescription(action.getTitle().toString());
                findActionById(ACTION_ID_QAM_CHECK).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_QAM_CHECK));
            }

            if (action.getId() == ACTION_ID_SR) {
                findActionById(ACTION_ID_SR_CHECK).setDescription(action.getTitle().toString());
                findActionById(ACTION_ID_SR_CHECK).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SR_CHECK));
            }
        }
        // The summary blocks run after every sub-action pick and after each entry edit. They only
        // ever enable the scan row, never disable it. In USA there is no bandwidth row, so the
        // text ends with a fixed "BW: 6 MHz".
        if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
            if (searchRegion.equals("USA")) {
                if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked()) {
                    String temp = getString(R.string.string_app_start_scanning)
                            + "("
                            + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                            + " "
                            + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                            + "  "
                            + "BW: 6 MHz)";
                    findActionById(ACTION_ID_SCAN).setDescription(temp);
                    findActionById(ACTION_ID_SCAN).setEnabled(true);
                    notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
                }
            } else {
                // Outside USA, both frequency and bandwidth must be checked. The summary joins the
                // frequency row's title, its description and the bandwidth description in
                // parentheses, for example "<start text>(<frequency title> 474000 KHz BW: 8 MHz)".
                if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked() &&
                        findActionById(ACTION_ID_BW_CHECK).isChecked()) {
                    String temp = getString(R.string.string_app_start_scanning)
                            + "("
                            + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                            + " "
                            + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                            + " "
                            + findActionById(ACTION_ID_BW_CHECK).getDescription().toString()
                            + ")";
                    findActionById(ACTION_ID_SCAN).setDescription(temp);
                    findActionById(ACTION_ID_SCAN).setEnabled(true);
                    notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
                }
            }
        }
        // Annex A/C needs frequency, QAM and symbol rate all checked before scan is enabled.
        if (TunerUtils.isDVBCTunerType() && TunerUtils.isDVBCAnnexACTunerType()) {
            if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked() &&
                    findActionById(ACTION_ID_QAM_CHECK).isChecked() &&
                    findActionById(ACTION_ID_SR_CHECK).isChecked()) {
                String temp = getString(R.string.string_app_start_scanning)
                        + "("
                        + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                        + " "
                        + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                        + " "
                        + findActionById(ACTION_ID_QAM_CHECK).getDescription().toString();
                temp += " " + findActionById(ACTION_ID_SR_CHECK).getDescription().toString() + ")";
                findActionById(ACTION_ID_SCAN).setDescription(temp);
                findActionById(ACTION_ID_SCAN).setEnabled(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            }
        }
        // Annex B and J.83 need only frequency and QAM.
        if ((TunerUtils.isDVBCTunerType() && TunerUtils.isDVBCAnnexBTunerType()) || (TunerUtils.isDVBCTunerType() && TunerUtils.isATSCJ83TunerType())) {
            if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked() &&
                    findActionById(ACTION_ID_QAM_CHECK).isChecked()) {
                String temp = getString(R.string.string_app_start_scanning)
                        + "("
                        + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                        + " "
                        + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                        + " "
                        + findActionById(ACTION_ID_QAM_CHECK).getDescription().toString();
                String srt = temp;
                // Annex B / J.83 use a fixed symbol rate per modulation
                String qamarr[] = findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ");
                // The first word of the QAM description picks the symbol rate shown: "64 QAM"
                // gives 5056 and "256 QAM" gives 5360. These are the same values
                // onGuidedActionClicked sends.
                if (qamarr[0].equals("64")) {
                    srt += " SR: 5056)";
                } else if (qamarr[0].equals("256")) {
                    srt += " SR: 5360)";
                }
                findActionById(ACTION_ID_SCAN).setDescription(srt);
                findActionById(ACTION_ID_SCAN).setEnabled(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            }
        }
        // VSB8 needs only a frequency; the bandwidth is shown fixed at 6 MHz.
        if (TunerUtils.isATSCVSB8TunerType()) {
            if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked()) {
                String temp = getString(R.string.string_app_start_scanning)
                        + "("
                        + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                        + " "
                        + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                        + " "
                        + "BW: 6 MHz)";
                findActionById(ACTION_ID_SCAN).setDescription(temp);
                findActionById(ACTION_ID_SCAN).setEnabled(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            }
        }
        // Returns the base class result, which decides whether the sub-action list closes after
        // the pick.
        return super.onSubGuidedActionClicked(action);
    }


    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        Log("onGuidedActionEditedAndProceed");
        // A PID accepts up to four digits, so "1234" passes and "12345" is rejected. The summary
        // has the same requirements per tuner type as onSubGuidedActionClicked, with " PID:
        // <title>" appended. This branch returns before the shared call at the end.
        if (action.getId() == ACTION_ID_PID_CHECK) {
            numberChar = action.getEditTitle();
            if (isNumberValid(numberChar, 4)) {
                action.setTitle(numberChar);
                findActionById(ACTION_ID_PID_CHECK).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_PID_CHECK));
                if (TunerUtils.isDVBCTunerType()) {
                    if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked() &&
                            findActionById(ACTION_ID_QAM_CHECK).isChecked() &&
                            findActionById(ACTION_ID_SR_CHECK).isChecked()) {
                        String temp = getString(R.string.string_app_start_scanning)
                                + "("
                                + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                                + " "
                                + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                                + " "
                                + findActionById(ACTION_ID_QAM_CHECK).getDescription().toString()
                                + " "
                                + findActionById(ACTION_ID_SR_CHECK).getDescription().toString()
                                + " PID: " + findActionById(ACTION_ID_PID_CHECK).getTitle().toString()
                                + ")";
                        findActionById(ACTION_ID_SCAN).setDescription(temp);
                        findActionById(ACTION_ID_SCAN).setEnabled(true);
                        notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
                    }
                } else if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
                    if (searchRegion.equals("USA")) {
                        if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked()) {
                            String temp = getString(R.string.string_app_start_scanning)
                                    + "("
                                    + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                                    + " "
                                    + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                                    + "  "
                                    + "BW: 6 MHz)"
                                    + " PID: " + findActionById(ACTION_ID_PID_CHECK).getTitle().toString()
                                    + ")";
                            findActionById(ACTION_ID_SCAN).setDescription(temp);
                            findActionById(ACTION_ID_SCAN).setEnabled(true);
                            notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
                        }
                    } else {
                        if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked() &&
                                findActionById(ACTION_ID_BW_CHECK).isChecked()) {
                            String temp = getString(R.string.string_app_start_scanning)
                                    + "("
                                    + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                                    + " "
                                    + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                                    + " "
                                    + findActionById(ACTION_ID_BW_CHECK).getDescription().toString()
                                    + " PID: " + findActionById(ACTION_ID_PID_CHECK).getTitle().toString()
                                    + ")";
                            findActionById(ACTION_ID_SCAN).setDescription(temp);
                            findActionById(ACTION_ID_SCAN).setEnabled(true);
                            notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
                        }
                    }
                } else if (TunerUtils.isATSCVSB8TunerType()) {
                    if (findActionById(ACTION_ID_CHANNEL_CHECK).isChecked()) {
                        String temp = getString(R.string.string_app_start_scanning)
                                + "("
                                + findActionById(ACTION_ID_CHANNEL_CHECK).getTitle().toString()
                                + " "
                                + findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString()
                                + " "
                                + "BW: 6MHz"
                                + " PID: " + findActionById(ACTION_ID_PID_CHECK).getTitle().toString()
                                + ")";
                        findActionById(ACTION_ID_SCAN).setDescription(temp);
                        findActionById(ACTION_ID_SCAN).setEnabled(true);
                        notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
                    }
                }
                return GuidedAction.ACTION_ID_NEXT;
            } else if (numberChar.length() == 0) {
                action.setEditTitle("");
                action.setDescription(getString(R.string.string_app_manual_scan_step_fragment_desc_enter_pid));
            } else {
                action.setEditTitle("");
                action.setDescription(getString(R.string.string_app_manual_scan_step_fragment_desc_enter_pid));
            }
            return GuidedAction.ACTION_ID_CURRENT;

        } else if (action.getId() == ACTION_ID_NEW_CHANNEL) {
            numberChar = action.getEditTitle();
            // Accepts up to six digits in kHz, for example "474000". The description is written as
            // "474000 KHz ", so splitting it on spaces at scan time still yields "474000" first.
            if (isNumberValid(numberChar, 6)) {
                action.setTitle(numberChar);
                findActionById(ACTION_ID_CHANNEL_CHECK).setDescription(numberChar + " KHz ");
                findActionById(ACTION_ID_CHANNEL_CHECK).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_CHANNEL_CHECK));
            } else if (numberChar.length() == 0) {
                // The scan row is disabled and its description reset. Because the frequency row is
                // now unchecked, the summary pass at the end cannot re-enable it.
                action.setEditTitle("");
                action.setDescription(getString(R.string.string_app_manual_scan_step_fragment_desc_enter_correct_freq_khz));
                findActionById(ACTION_ID_CHANNEL_CHECK).setDescription(getString(R.string.string_app_manual_scan_step_fragment_desc_enter_correct_freq_khz));
                findActionById(ACTION_ID_CHANNEL_CHECK).setChecked(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_CHANNEL_CHECK));
                findActionById(ACTION_ID_SCAN).setDescription(getString(R.string.string_app_scan));
                findActionById(ACTION_ID_SCAN).setEnabled(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            } else {
                action.setEditTitle("");
                action.setDescription(getString(R.string.string_app_manual_scan_step_fragment_desc_enter_correct_freq_khz));
                findActionById(ACTION_ID_CHANNEL_CHECK).setDescription(getString(R.string.string_app_manual_scan_step_fragment_desc_enter_correct_freq_khz));
                findActionById(ACTION_ID_CHANNEL_CHECK).setChecked(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_CHANNEL_CHECK));
                findActionById(ACTION_ID_SCAN).setDescription(getString(R.string.string_app_scan));
                findActionById(ACTION_ID_SCAN).setEnabled(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            }
        } else if (action.getId() == ACTION_ID_NEW_SR) {
            String temSR = "SR";
            numberChar = action.getEditTitle();
            // Accepts up to six digits, written as "SR: 6900" for input "6900". This is the same
            // format as the list rows, so scan time takes the second word as the rate.
            if (isNumberValid(numberChar, 6)) {
                action.setTitle(numberChar);
                findActionById(ACTION_ID_SR_CHECK).setDescription(temSR + ": " + numberChar);
                findActionById(ACTION_ID_SR_CHECK).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SR_CHECK));
            } else if (numberChar.length() == 0) {
                action.setEditTitle("");
                action.setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                findActionById(ACTION_ID_SR_CHECK).setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                findActionById(ACTION_ID_SR_CHECK).setChecked(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SR_CHECK));
                findActionById(ACTION_ID_SCAN).setDescription(getString(R.string.string_app_scan));
                findActionById(ACTION_ID_SCAN).setEnabled(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            } else {
                action.setEditTitle("");
                action.setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                findActionById(ACTION_ID_SR_CHECK).setDescription(getString(R.string.string_app_desc_enter_correct_value_ks_s));
                findActionById(ACTION_ID_SR_CHECK).setChecked(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SR_CHECK));
                findActionById(ACTION_ID_SCAN).setDescription(getString(R.string.string_app_scan));
                findActionById(ACTION_ID_SCAN).setEnabled(false);
                notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
            }
        }
        // Re-runs the pick handler so the summary is rebuilt and scan is enabled once all needed
        // rows are checked. For the two entry rows, the id matches none of that handler's per-id
        // branches, so only the summary part has an effect.
        onSubGuidedActionClicked(action);
        return GuidedAction.ACTION_ID_CURRENT;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only the scan row reacts here. It is enabled only after the needed rows are checked, so
        // the descriptions parsed below are in the formats written by the pick and edit handlers.
        if (action.getId() == ACTION_ID_SCAN) {
            // bw stays 6 for USA terrestrial scans and for VSB8, which have no bandwidth row.
            int bw = 6;
            int freq = 0, sr = 0, qam = 0;

            if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
                if (!searchRegion.equals("USA")) {
                    // "BW: 8 MHz" splits into ["BW:", "8", "MHz"], so index 1 is the bandwidth
                    // number.
                    String[] terrArray = findActionById(ACTION_ID_BW_CHECK).getDescription().toString().split(" ");
                    String tBW1 = terrArray[1];
                    // 1.712 MHz bandwidth is passed as 1
                    bw = Integer.parseInt(tBW1.equals("1.712") ? "1" : tBW1);
                }
            } else if (!TunerUtils.isATSCVSB8TunerType() && TunerUtils.isDVBCTunerType()) {
                // "256 QAM" gives "256". Annex B and J.83 take rate 5056 for "64" and 5360 for
                // anything else. Annex A/C turns "AUTO" into 5 and parses other numbers, then
                // reads the rate from "SR: 6900" as 6900.
                String[] qamArray = findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ");
                String tqam1 = qamArray[0];
                if (TunerUtils.isDVBCAnnexBTunerType() || TunerUtils.isATSCJ83TunerType()) {
                    qam = Integer.parseInt(tqam1);
                    if (tqam1.equals("64")) {
                        sr = 5056;
                    } else {
                        sr = 5360;
                    }
                } else {
                    qam = tqam1.equals("AUTO") ? 5 : Integer.parseInt(tqam1);
                    String[] srArray = findActionById(ACTION_ID_SR_CHECK).getDescription().toString().split(" ");
                    String tsr = srArray[1];
                    sr = Integer.parseInt(tsr);
                }
            }
            // Every tuner type needs the frequency. "474000 KHz" splits to give 474000.
            String[] freqArray = findActionById(ACTION_ID_CHANNEL_CHECK).getDescription().toString().split(" ");
            freq = Integer.parseInt(freqArray[0]);
            Bundle mBundle = new Bundle();
            mBundle.putString("setSearchType", searchType);
            if (findActionById(ACTION_ID_NETWORK_SCAN).isChecked()) {
                mBundle.putString("setSearchType", "network");
            }
            // DVB-T, ISDB-T and ATSC VSB8 all send the DVBTT tuner type. Annex A/C sends DVBCAC,
            // and Annex B and J.83 send DVBCB.
            if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
                mBundle.putInt("setTunerType", TunerType.DVBTT.getTunerType());
            } else if (TunerUtils.isATSCVSB8TunerType()) {
                mBundle.putInt("setTunerType", TunerType.DVBTT.getTunerType());
            } else if (TunerUtils.isDVBCAnnexACTunerType()) {
                mBundle.putInt("setTunerType", TunerType.DVBCAC.getTunerType());
            } else if (TunerUtils.isDVBCAnnexBTunerType() || TunerUtils.isATSCJ83TunerType()) {
                mBundle.putInt("setTunerType", TunerType.DVBCB.getTunerType());
            }
            // Terrestrial paths send mode 0, SR 0 and the bandwidth. DVB-C sends the qam2in mode,
            // the rate and bandwidth 0. For example, Annex A/C with "256 QAM" and "SR: 6900" sends
            // mode QAM_256 and setSr 6900.
            if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
                mBundle.putInt("setTunerMode", 0);
                mBundle.putInt("setSr", 0);
                mBundle.putInt("setBw", bw);
            } else if (TunerUtils.isATSCVSB8TunerType()) {
                mBundle.putInt("setTunerMode", 0);
                mBundle.putInt("setSr", 0);
                mBundle.putInt("setBw", bw);
            } else if (TunerUtils.isDVBCTunerType()) {
                mBundle.putInt("setTunerMode", qam2in(qam));
                mBundle.putInt("setSr", sr);
                mBundle.putInt("setBw", 0);
            }
            mBundle.putInt("setFreq", freq);
            mBundle.putInt("searchRange", searchRange);
            mBundle.putInt("orderBy", orderBy);
            mBundle.putInt("sortMode", sortMode);

            // The search screen is pushed on top with the Bundle as its arguments; reading those
            // keys is up to ChannelSearchingFragment.
            ChannelSearchingFragment fragment = new ChannelSearchingFragment();
            fragment.setArguments(mBundle);
            GuidedStepSupportFragment.add(getFragmentManager(), fragment);
        }
    }

    /**
     * Maps a QAM order of 16, 32, 64, 128 or 256 to its TunerMode value. Any other input,
     * including 5 for AUTO, falls through to QAM_256.
     */
    private int qam2in(int qam) {
        switch (qam) {
            case 16:
                return TunerMode.QAM_16.getTunerMode();
            case 32:
                return TunerMode.QAM_32.getTunerMode();
            case 64:
                return TunerMode.QAM_64.getTunerMode();
            case 128:
                return TunerMode.QAM_128.getTunerMode();
            case 256:
                return TunerMode.QAM_256.getTunerMode();
        }
        return TunerMode.QAM_256.getTunerMode();
    }

    /**
     * The body is empty, so every message built by callers is dropped.
     */
    private void Log(String msg) {
    }
}
