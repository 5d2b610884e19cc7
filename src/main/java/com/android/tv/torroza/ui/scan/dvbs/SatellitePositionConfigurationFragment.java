/*
 * Walks the user through DVB-S2 satellite settings one tuner port at a time and writes each port's
 * choices into an INI file in the app cache directory. The arguments give the port count
 * (tunerMode) and the current port (tunerInput), plus portConfMode when SAT setup is enabled.
 * onCreateActions builds selectors filled with defaults. onSubGuidedActionClicked copies each pick
 * onto its parent action and unlocks the main button. onGuidedActionClicked saves the port and
 * calls openNextSetup, which pushes a new instance for the next port, starts an automatic channel
 * search, or, in dish setup (portConfMode 3), sends every stored port to the dongle and closes the
 * flow.
 */
package com.android.tv.torroza.ui.scan.dvbs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.BaseGuidedStepSupportFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.ini4j.Ini;

public class SatellitePositionConfigurationFragment extends BaseGuidedStepSupportFragment {
    private static final String TAG = SatellitePositionConfigurationFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Each selector has a parent id and a separate id for its sub-entries;
     * onSubGuidedActionClicked matches on the entry id and then updates the parent found by its
     * own id.
     */
    private static final int ACTION_TUNER_SAT = 10;
    private static final int ACTION_TUNER_SAT_ENTRY = 4;

    private static final int ACTION_LNBTYPE = 51;
    private static final int ACTION_LNBTYPE_ENTRY = 50;

    private static final int ACTION_LNBPOWER = 31;
    private static final int ACTION_LNBPOWER_ENTRY = 30;

    private static final int ACTION_OPTIONKHZ = 41;
    private static final int ACTION_OPTIONKHZ_ENTRY = 40;

    private static final int ACTION_SEARCH_RANGE = 60;
    private static final int ACTION_SEARCH_RANGE_ENTRY = 61;

    private static final int ACTION_NETWORK_SCAN = 80;

    private static final int ACTION_ORDER_BY = 70;
    private static final int ACTION_ORDER_BY_ENTRY = 71;

    /**
     * Ids of the two buttons at the end of the list; onGuidedActionClicked reacts only to these
     * two.
     */
    private static final int ACTION_ID_SKIP = 2;
    private static final int ACTION_ID_SCAN = 1;

    /**
     * Maps a satellite's display name to an encoded value of the form position/longitude, which
     * saveConfig splits apart. It is refilled on every onCreateActions and read when a satellite
     * entry is picked.
     */
    public static Map<String, String> satList;

    /**
     * Defaults used until getOption reads the arguments. tunerMode is the number of ports and
     * tunerInput the port being set up, counted from 1. portConfMode stays 1 unless SAT setup is
     * enabled.
     */
    private int tunerMode = 1;
    private int tunerInput = 1;
    private int portConfMode = 1;

    /**
     * Values looked up in TunerUtils.searchRangeList and orderByList when the user picks an entry.
     * They stay 0 if those selectors are never used, and each is written into the port's INI
     * section.
     */
    private int searchRange = 0;
    private int orderBy = 0;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        if (DEBUG) Log("onCreateGuidance");

        String title = getActivity().getString(R.string.string_app_satellite_settings);

        // This relies on getOption having run. Leanback calls onCreateActions from onCreate before
        // onCreateGuidance in onCreateView. With more than one port the breadcrumb shows the port
        // label plus the port number, e.g. 2 for port 2 of 4; a single connection shows the
        // direct-connection label.
        String breadcrumb = tunerMode > 1
                ? getActivity().getString(R.string.string_app_setup_port)+ " " + tunerInput
                : getActivity().getString(R.string.string_app_setup_direct_connection);

        Drawable icon =
                ResourcesCompat.getDrawable(
                        getActivity().getResources(),
                        R.drawable.ic_scan_satellite,
                        getActivity().getTheme());

        return new GuidanceStylist.Guidance(breadcrumb, null, title, icon);
    }


    /**
     * Reads the port count and the current port from the arguments. portConfMode is read only when
     * SAT setup is enabled, the same condition under which openNextSetup puts it into the next
     * bundle.
     */
    private void getOption(){
        Bundle bundle = getArguments();
        tunerMode = bundle.getInt("tunerMode");
        tunerInput = bundle.getInt("tunerInput");

        if (DEBUG) Log("tunerMode = " + tunerMode);
        if (DEBUG) Log("tunerInput = " + tunerInput);

        if (DongleSessionInfo.getInstance().isSATSetupEnabled()) {
            portConfMode = bundle.getInt("portConfMode");
            if (DEBUG) Log("portConfMode = " + portConfMode);
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        if (DEBUG) Log("onCreateActions");

        String currCableService = "";
        String currLNBType = "";
        String currLNBPower = "";
        String currOptionKhz = "";

        // Must run first, because the defaults and button labels below depend on tunerMode,
        // tunerInput and portConfMode.
        getOption();

        // When the satellite list comes from the dongle, it is loaded first and the LNB type,
        // power and 22 kHz defaults come from TunerUtils lookups on the default satellite.
        // Otherwise the LNB type is derived from the satellite's map value, and power and 22 kHz
        // get the fixed defaults On and Auto.
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
            TunerUtils.loadSatListFromDongle(getActivity());
            satList = TunerUtils.getSatList(DongleSessionInfo.getInstance().getDongleCustomerId());
            currCableService = DefaultDVBSScanSettings.getDefaultSatellite(satList, tunerMode, tunerInput);
            currLNBType = TunerUtils.getSatLNBType(currCableService);
            currLNBPower = TunerUtils.getSatLNBPower(currCableService);
            currOptionKhz = TunerUtils.getSatLNB22Khz(currCableService);
        } else {
            satList = TunerUtils.getSatList(DongleSessionInfo.getInstance().getDongleCustomerId());
            currCableService = DefaultDVBSScanSettings.getDefaultSatellite(satList, tunerMode, tunerInput);
            currLNBType = DefaultDVBSScanSettings.getSatLNBType(satList.get(currCableService));
            currLNBPower = "On";
            currOptionKhz = "Auto";
        }

        // The entry titles of each selector act as keys into the map passed here;
        // onSubGuidedActionClicked looks the picked title up to get the stored value.
        addGuidedActionSelect(
                actions,
                ACTION_TUNER_SAT,
                getActivity().getString(R.string.string_app_satellite),
                ACTION_TUNER_SAT_ENTRY,
                satList,
                currCableService,
                true);

        addGuidedActionSelect(
                actions,
                ACTION_LNBTYPE,
                getActivity().getString(R.string.string_app_lnb_type),
                ACTION_LNBTYPE_ENTRY,
                TunerUtils.dvbs2LnbTypeList,
                1,
                currLNBType,
                true);

        addGuidedActionSelect(
                actions,
                ACTION_LNBPOWER,
                getActivity().getString(R.string.string_app_lnb_power),
                ACTION_LNBPOWER_ENTRY,
                TunerUtils.dvbs2LNBPowerList,
                1,
                currLNBPower,
                true);

        addGuidedActionSelect(
                actions,
                ACTION_OPTIONKHZ,
                getActivity().getString(R.string.string_app_22_khz),
                ACTION_OPTIONKHZ_ENTRY,
                TunerUtils.dvbs2OptionKhz,
                1,
                currOptionKhz,
                true);

        // Dish setup (portConfMode 3) only stores settings, so the scan options are left out.
        // saveConfig copes with the missing network-scan action, and searchRange and orderBy then
        // stay 0.
        if (portConfMode != 3) {
            addGuidedActionSelect(
                    actions,
                    ACTION_SEARCH_RANGE,
                    getActivity().getString(R.string.string_app_search_range),
                    ACTION_SEARCH_RANGE_ENTRY,
                    TunerUtils.searchRangeList,
                    1,
                    "All Channels",
                    true);

            addGuidedActionSelect(
                    actions,
                    ACTION_ORDER_BY,
                    getActivity().getString(R.string.string_app_order_by),
                    ACTION_ORDER_BY_ENTRY,
                    TunerUtils.orderByList,
                    1,
                    "Logical channel Number",
                    true);

            addGuidedActionCheck(
                    actions,
                    ACTION_NETWORK_SCAN,
                    getActivity().getString(R.string.string_app_manual_scan_step_fragment_title_enable),
                    false);
        }

        String nextActionStr;
        String skipActionStr = getActivity().getString(R.string.string_app_skip);
        boolean hasNext;

        // The labels depend on whether this port ends the chain. A single connection, port 2 of 2
        // and port 4 of 4 are last (hasNext false); any other port shows Next. Dish setup says
        // store where the scan flow says scan. On port 4 of 4 the skip button also names the final
        // step.
        if (portConfMode == 3) {
            // Dish setup stores the configuration instead of scanning
            if (tunerMode == 1) {
                // Last setup for single connection
                nextActionStr = getActivity().getString(R.string.string_app_store);
                hasNext = false;
            } else if (tunerInput == 2 && tunerMode == 2) {
                // Last setup for two tuner port connection
                nextActionStr = getActivity().getString(R.string.string_app_add_and_store);
                hasNext = false;
            } else if (tunerInput == 4 && tunerMode == 4) {
                // Last setup for 4 tuner port connection
                nextActionStr = getActivity().getString(R.string.string_app_add_and_store);
                skipActionStr = getActivity().getString(R.string.string_app_skip_and_store);
                hasNext = false;
            } else {
                nextActionStr = getActivity().getString(R.string.next);
                hasNext = true;
            }
        } else {
            if (tunerMode == 1) {
                nextActionStr = getActivity().getString(R.string.string_app_scan);
                hasNext = false;
            } else if (tunerInput == 2 && tunerMode == 2) {
                nextActionStr = getActivity().getString(R.string.string_app_add_and_scan);
                hasNext = false;
            } else if (tunerInput == 4 && tunerMode == 4) {
                nextActionStr = getActivity().getString(R.string.string_app_add_and_scan);
                skipActionStr = getActivity().getString(R.string.string_app_skip_and_scan);
                hasNext = false;
            } else {
                nextActionStr = getActivity().getString(R.string.next);
                hasNext = true;
            }
        }

        // The main button; enableNextStep enables it once the four required selectors are all
        // checked.
        addGuidedAction(
                actions,
                ACTION_ID_SCAN,
                nextActionStr,
                hasNext,
                true,
                true);

        // Skip saves an empty section for this port; its last argument is tunerMode > 1, which is
        // false for a direct connection.
        addGuidedAction(
                actions,
                ACTION_ID_SKIP,
                skipActionStr,
                hasNext,
                true,
                tunerMode > 1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        if(DEBUG) Log("onSubGuidedActionClicked");
        // Only entries being checked are handled. Each branch copies the entry title into the
        // parent's description and the mapped value into its edit title, which saveConfig reads
        // back later. Search range and order by keep their mapped value in fields instead.
        if (action.isChecked()) {
            if (action.getId() == ACTION_TUNER_SAT_ENTRY) {
                findActionById(ACTION_TUNER_SAT).setDescription(action.getTitle());
                findActionById(ACTION_TUNER_SAT).setEditTitle(satList.get(action.getTitle()));
                findActionById(ACTION_TUNER_SAT).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_TUNER_SAT));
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

            if (action.getId() == ACTION_OPTIONKHZ_ENTRY) {
                findActionById(ACTION_OPTIONKHZ).setDescription(action.getTitle());
                findActionById(ACTION_OPTIONKHZ).setEditTitle(TunerUtils.dvbs2OptionKhz.get(action.getTitle()));
                findActionById(ACTION_OPTIONKHZ).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_OPTIONKHZ));
            }

            if (action.getId() == ACTION_SEARCH_RANGE_ENTRY) {
                findActionById(ACTION_SEARCH_RANGE).setDescription(action.getTitle());
                searchRange = TunerUtils.searchRangeList.get(action.getTitle());
                findActionById(ACTION_SEARCH_RANGE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_SEARCH_RANGE));
            }

            if (action.getId() == ACTION_ORDER_BY_ENTRY) {
                findActionById(ACTION_ORDER_BY).setDescription(action.getTitle());
                orderBy = TunerUtils.orderByList.get(action.getTitle());
                findActionById(ACTION_ORDER_BY).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ORDER_BY));
            }

            // Runs after every pick, so the main button unlocks on the pick that completes the
            // required set.
            enableNextStep();
        }

        return super.onSubGuidedActionClicked(action);
    }

    /**
     * Search range, order by and network scan are not required. The main button needs only the
     * satellite, LNB type, LNB power and 22 kHz parents marked checked.
     */
    public void enableNextStep() {
        if (findActionById(ACTION_LNBPOWER).isChecked() &&
                findActionById(ACTION_OPTIONKHZ).isChecked() &&
                findActionById(ACTION_LNBTYPE).isChecked() &&
                findActionById(ACTION_TUNER_SAT).isChecked()) {
            findActionById(ACTION_ID_SCAN).setEnabled(true);
            notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Saves before moving on, so the next port's fragment or UpdateDishSetup finds this port's
        // section already in the file.
        if (action.getId() == ACTION_ID_SCAN) {
            saveConfig(tunerInput);
            openNextSetup();
        } else if (action.getId() == ACTION_ID_SKIP) {
            saveConfig(-1); // -1 stores an empty configuration for this port
            openNextSetup();
        }
    }

    private void openNextSetup() {
        // This fragment keeps its own tunerInput. The next fragment gets
        // the following port, e.g. mode 4 at input 2 passes input 3. The chain stops once
        // tunerInput reaches tunerMode.
        if (tunerMode > tunerInput) { // Continue Next Port setup
            // Pass on tuner mode and tuner input data
            Bundle bundle = new Bundle();
            bundle.putInt("tunerMode", tunerMode);
            bundle.putInt("tunerInput", tunerInput + 1);

            if (DEBUG) Log("tunerMode = " + bundle.get("tunerMode"));
            if (DEBUG) Log("tunerInput = " + bundle.get("tunerInput"));

            // The mode is passed on under the same condition getOption reads it, so every port in
            // the chain keeps the same mode.
            if (DongleSessionInfo.getInstance().isSATSetupEnabled()) {
                bundle.putInt("portConfMode", portConfMode);
            }
            SatellitePositionConfigurationFragment dvbsSetupFragment = new SatellitePositionConfigurationFragment();
            dvbsSetupFragment.setArguments(bundle);
            GuidedStepSupportFragment.add(getFragmentManager(), dvbsSetupFragment);
        } else {
            // On the last port, dish setup sends the stored file to the dongle. Every other case
            // starts an automatic DVB-S2 channel search.
            if (DongleSessionInfo.getInstance().isSATSetupEnabled()) {
                if (portConfMode == 3) {
                    UpdateDishSetup();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("setSearchType", "auto");
                    bundle.putInt("setTunerType", TunerType.DVBS2.getTunerType());

                    ChannelSearchingFragment dvbsAutoScanStepFragment = new ChannelSearchingFragment();
                    dvbsAutoScanStepFragment.setArguments(bundle);
                    GuidedStepSupportFragment.add(getFragmentManager(), dvbsAutoScanStepFragment);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("setSearchType", "auto");
                bundle.putInt("setTunerType", TunerType.DVBS2.getTunerType());

                ChannelSearchingFragment dvbsAutoScanStepFragment = new ChannelSearchingFragment();
                dvbsAutoScanStepFragment.setArguments(bundle);
                GuidedStepSupportFragment.add(getFragmentManager(), dvbsAutoScanStepFragment);
            }
        }
    }

    /**
     * Reopens the INI file that saveConfig wrote. For each port from 1 to tunerMode where
     * SatellitePortConfig.get(i) returns true, it sends the fields that object then holds to the
     * dongle. A failed call is only logged and the loop goes on. Afterwards the guided-step
     * fragments are finished in every case.
     */
    private void UpdateDishSetup() {
        boolean bRet;
        TorrozaDongleInit dongleInit = TorrozaDongleInit.getInstance(getActivity());
        SatellitePortConfig mSatellitePortConfig = new SatellitePortConfig(getActivity().getCacheDir() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2);
        for (int i = 1; i <= tunerMode; i++) {
            if (mSatellitePortConfig.get(i)) {
                if (DEBUG) Log(i + ". Setting Satellite - " + mSatellitePortConfig.satName);
                bRet = dongleInit.setSatelliteConfig(
                        mSatellitePortConfig.lnbPower,
                        mSatellitePortConfig.signalKhz,
                        mSatellitePortConfig.satPos,
                        mSatellitePortConfig.satLongitude,
                        mSatellitePortConfig.LNB1,
                        mSatellitePortConfig.LNB2,
                        mSatellitePortConfig.centerFreq,
                        mSatellitePortConfig.diseqc11);

                if (!bRet) {
                    if (DEBUG) Log("Failed to set Satellite Config!! - " + mSatellitePortConfig.satName);
                }
            }
        }

        finishGuidedStepSupportFragments();
    }

    /**
     * Writes one port's settings into the INI file; with selectedInput -1 every value keeps its
     * empty or zero default. The section is always named after tunerInput, not after
     * selectedInput.
     */
    private void saveConfig(int selectedInput){
        File file = null;
        try {
            int LNB1 = 0;
            int LNB2 = 0;
            int centerFreq = 0;
            int diseqc11 = 0;
            String satName = "";
            String signalKhz = "";
            String lnbPower = "";
            String satPos = "";
            int satLongitude = 0;
            boolean networkScan = false;

            // CONFIG_INI_DVB_S2 begins with a slash, so appending it to the cache directory path
            // gives a file inside that directory. createNewFile creates the file only when it is
            // absent, so existing content is kept.
            file = new File(getActivity().getCacheDir() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2);
            if (file.createNewFile()) {
                if (DEBUG) Log(SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2 + " file created: " + file.getName());
            }

            if (selectedInput != -1) {
                satName = String.valueOf(findActionById(ACTION_TUNER_SAT).getDescription());

                // The LNB type's edit title holds three slash-separated integers, e.g.
                // 9750/10600/11700 gives LNB1 9750, LNB2 10600 and centerFreq 11700.
                String[] LNBList = String.valueOf(findActionById(ACTION_LNBTYPE).getEditTitle()).split("/");
                LNB1 = Integer.valueOf(LNBList[0]);
                LNB2 = Integer.valueOf(LNBList[1]);
                centerFreq = Integer.valueOf(LNBList[2]);

                // diseqc11 follows the tuner port, e.g. port 3 of 4 stores 3; a direct connection
                // stores 0.
                diseqc11 = tunerInput;
                if (tunerMode == 1) { // In Single Tuner Connection
                    diseqc11 = 0;
                }

                lnbPower = String.valueOf(findActionById(ACTION_LNBPOWER).getEditTitle());
                signalKhz = String.valueOf(findActionById(ACTION_OPTIONKHZ).getEditTitle());

                // The satellite value is position/longitude, e.g. S1/130 gives satPos S1 and
                // satLongitude 130.
                String sat = String.valueOf(findActionById(ACTION_TUNER_SAT).getEditTitle());
                String[] splitStr = sat.split("/");
                satPos = splitStr[0];
                satLongitude = Integer.valueOf(splitStr[1]);

                // The network-scan check box is absent in dish setup, hence the null check; in
                // that case false is saved.
                networkScan = findActionById(ACTION_NETWORK_SCAN) != null && findActionById(ACTION_NETWORK_SCAN).isChecked();

                if (DEBUG) Log("SatellitePositionConfig(" + String.valueOf(tunerInput) + ")");

                if (DEBUG) Log("satName = " + satName);
                if (DEBUG) Log("LNB1 = " + LNB1);
                if (DEBUG) Log("LNB2 = " + LNB2);
                if (DEBUG) Log("centerFreq = " + centerFreq);
                if (DEBUG) Log("diseqc11 = " + diseqc11);
                if (DEBUG) Log("lnbPower = " + lnbPower);
                if (DEBUG) Log("signalKhz = " + signalKhz);
                if (DEBUG) Log("satPos = " + satPos);
                if (DEBUG) Log("satLongitude = " + satLongitude);
                if (DEBUG) Log("networkScan = " + networkScan);
            }

            // ini4j loads the existing file, so sections stored for earlier ports survive. Only
            // the Mode entry and this port's keys are replaced, and the Mode entry records the
            // port count on every save.
            Ini ini = new Ini(file);

            ini.put("Mode","tunerMode", tunerMode);

            if (DEBUG) Log("setLNB: LNB1:" + LNB1 + " LNB2:" + LNB2 + " centerFreq:" + centerFreq + " unicableSAT:" + 0 + " bandFreq:" + 0);
            // The section name is tunerMode plus the port, e.g. tunerMode2 for port 2. The
            // unicableSAT, bandFreq, diseqc12, usals, srInKhz, freqInKhz and polarity keys are
            // always written as zero or empty.
            String tunerIndex = "tunerMode" + String.valueOf(tunerInput);
            ini.put(tunerIndex,"SatName", satName);
            ini.put(tunerIndex,"LNB1", LNB1);
            ini.put(tunerIndex,"LNB2", LNB2);
            ini.put(tunerIndex,"centerFreq", centerFreq);
            ini.put(tunerIndex,"unicableSAT", 0);
            ini.put(tunerIndex,"bandFreq", 0);

            if (DEBUG) Log("setDiseqc: diseqc11:" + diseqc11 + " diseqc12:" + 0 + " usals1:" + 0 + " usals2:" + 0 + " usals3:" + 0 + " usals4:" + 0);
            ini.put(tunerIndex,"diseqc11", diseqc11);
            ini.put(tunerIndex,"diseqc12", 0);
            ini.put(tunerIndex,"usals1", 0);
            ini.put(tunerIndex,"usals2", 0);
            ini.put(tunerIndex,"usals3", 0);
            ini.put(tunerIndex,"usals4", 0);

            if (DEBUG) Log("tunerDvbS2Set: lnbPower:" + lnbPower + " signalKhz:" +  signalKhz + " satPos:" +  satPos + " satLongitude:" +  satLongitude + " srInKhz:" + 0 + " freqInKhz:" +  0);

            ini.put(tunerIndex,"lnbPower", lnbPower);
            ini.put(tunerIndex,"signalKhz", signalKhz);
            ini.put(tunerIndex,"satPos", satPos);
            ini.put(tunerIndex,"satLongitude", satLongitude);
            ini.put(tunerIndex,"srInKhz", 0);
            ini.put(tunerIndex,"freqInKhz",  0);
            ini.put(tunerIndex,"polarity",  "");

            // These come from this instance's fields, so a port whose selectors were left alone
            // stores 0 for both values.
            ini.put(tunerIndex,"searchRange",  searchRange);
            ini.put(tunerIndex,"orderBy",  orderBy);
            ini.put(tunerIndex,"networkScan",  networkScan);

            // store writes back to the file the Ini was loaded from. On an IO failure the
            // exception is only printed, and the caller still goes on to openNextSetup.
            ini.store();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only when DEBUG is true, which it is not here; the callers' own DEBUG guards also skip
     * building the message.
     */
    private void Log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
