/*
 * Guided setup step that lets the user pick a home satellite and an LNB type, then saves them into
 * the shared DVB-S2 INI file under section "tunerMode" plus the current tuner input.
 * onCreateActions fills both selectors from the dongle's satellite list, and
 * onSubGuidedActionClicked copies each choice into the parent action's description and edit title.
 * saveConfig later reads those fields back. On scan, saveConfig always runs before openNextSetup.
 * openNextSetup then opens the next tuner input's position step, starts an automatic DVB-S2
 * channel search, or pushes every saved section to the dongle through UpdateDishSetup.
 */
package com.android.tv.torroza.ui.scan.dvbs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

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

public class SatelliteHomeConfigurationFragment extends BaseGuidedStepSupportFragment {
    private static final String TAG = "SatellitePositionConfigurationFragment";
    private static final boolean DEBUG = false;

    private static final int ACTION_ID_SCAN     = 1;
    private static final int ACTION_ID_SKIP     = 2;
    private static final int ACTION_TUNER_SAT      = 11;
    private static final int ACTION_TUNER_SAT_ENTRY = 10;
    private static final int ACTION_LNBTYPE      = 21;
    private static final int ACTION_LNBTYPE_ENTRY = 20;

    /**
     * Static, so it is shared by every instance. It is set in onCreateActions and read when a
     * satellite entry is clicked, where it maps a display name to its "position/longitude" string.
     */
    public static Map<String, String> satList;

    int searchRange = 0;
    int orderBy = 0;

    /**
     * Along with tunerInput and portConfMode, it steers openNextSetup and names the INI section.
     * With the defaults of 1, 1 and 1 no further input remains, so a scan leads straight to the
     * channel search.
     */
    private int tunerMode = 1;
    private int tunerInput = 1;
    private int portConfMode = 1;

    private String              defLNBPower;
    private String              defLNB22KhzMode;

    private void getOption() {
        getArguments();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_home_satellite);
        String description = getString(R.string.string_app_satellite_settings);
        String breadcrumb = null;
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_scan_satellite, getActivity().getTheme());

        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        getOption();

        // With the satellite list feature disabled, or no list for this customer, the step shows
        // no actions at all.
        if(!DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
            return;
        }

        TunerUtils.loadSatListFromDongle(getActivity());
        satList = TunerUtils.getHomeSatList(DongleSessionInfo.getInstance().getDongleCustomerId());

        if(satList == null) {
            return;
        }

        // Passing backlineup_count 1 selects the key whose value matches the customer's default
        // satellite, or the first key when none does.
        String defSat = DefaultDVBSScanSettings.getDefaultSatellite(satList, 4, 1);

        // Power and 22 kHz mode are captured here from the default satellite. saveConfig looks
        // them up again for the satellite that is chosen.
        String defLnbMode = TunerUtils.getSatLNBType(defSat);
        defLNBPower = TunerUtils.getSatLNBPower(defSat);
        defLNB22KhzMode = TunerUtils.getSatLNB22Khz(defSat);

        // The parent's description holds the satellite name and its edit title holds the satList
        // value. saveConfig relies on both.
        addGuidedActionSelect(actions, ACTION_TUNER_SAT ,
                getString(R.string.string_app_satellite),
                ACTION_TUNER_SAT_ENTRY, satList, defSat, true);

        addGuidedActionSelect(actions, ACTION_LNBTYPE,
                getString(R.string.string_app_lnb_type),
                ACTION_LNBTYPE_ENTRY, TunerUtils.dvbs2LnbTypeList, 1, defLnbMode, true);

        addGuidedAction(actions, ACTION_ID_SCAN,
                getString(R.string.string_app_scan), false, true, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts initial focus on the scan action rather than the first selector.
        setSelectedActionPosition(findActionPositionById(ACTION_ID_SCAN));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        if(action.isChecked()) {
            // Updates the satellite action first, then re-derives the LNB type from the newly
            // chosen name. An LNB choice made earlier is overwritten whenever the satellite
            // changes.
            if(action.getId() == ACTION_TUNER_SAT_ENTRY) {
                findActionById(ACTION_TUNER_SAT).setDescription(action.getTitle());
                findActionById(ACTION_TUNER_SAT).setEditTitle(satList.get(action.getTitle()));
                findActionById(ACTION_TUNER_SAT).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_TUNER_SAT));

                if(DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
                    String lnbMode = TunerUtils.getSatLNBType(action.getTitle().toString());
                    findActionById(ACTION_LNBTYPE).setDescription(lnbMode);
                    findActionById(ACTION_LNBTYPE).setEditTitle(TunerUtils.dvbs2LnbTypeList.get(lnbMode));
                    findActionById(ACTION_LNBTYPE).setChecked(true);
                    notifyActionChanged(findActionPositionById(ACTION_LNBTYPE));
                }
            }

            if(action.getId() == ACTION_LNBTYPE_ENTRY) {
                findActionById(ACTION_LNBTYPE).setDescription(action.getTitle());
                // The edit title keeps the list value, such as "9750/10600/11700", which
                // saveConfig splits into three integers.
                findActionById(ACTION_LNBTYPE).setEditTitle(TunerUtils.dvbs2LnbTypeList.get(action.getTitle()));
                findActionById(ACTION_LNBTYPE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_LNBTYPE));
            }
        }

        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_ID_SCAN) {
            saveConfig(tunerInput);
            openNextSetup();
        } else if (action.getId() == ACTION_ID_SKIP) {
            // -1 makes saveConfig write an empty section: a blank name, zero frequencies and
            // networkScan false.
            saveConfig(-1);
            openNextSetup();
        }
    }

    private void openNextSetup() {
        // While inputs remain, the pre-increment advances this fragment's own tunerInput as well
        // as the value passed to the next step.
        if(tunerMode > tunerInput) {
            Bundle args = new Bundle();
            args.putInt("tunerMode", tunerMode);
            args.putInt("tunerInput", ++tunerInput);
            if(DongleSessionInfo.getInstance().isSATSetupEnabled())
                args.putInt("portConfMode", portConfMode);

            SatellitePositionConfigurationFragment fragment = new SatellitePositionConfigurationFragment();
            fragment.setArguments(args);
            GuidedStepSupportFragment.add(getFragmentManager(), fragment);
        } else {
            if(DongleSessionInfo.getInstance().isSATSetupEnabled()) {
                // portConfMode 3 applies every saved section to the dongle directly instead of
                // scanning.
                if (portConfMode == 3) {
                    UpdateDishSetup();
                } else {
                    Bundle args = new Bundle();
                    args.putString("setSearchType", "auto");
                    args.putInt("setTunerType", TunerType.DVBS2.getTunerType());
                    ChannelSearchingFragment fragment = new ChannelSearchingFragment();
                    fragment.setArguments(args);
                    GuidedStepSupportFragment.add(getFragmentManager(), fragment);
                }
            } else {
                Bundle args = new Bundle();
                args.putString("setSearchType", "auto");
                args.putInt("setTunerType", TunerType.DVBS2.getTunerType());
                ChannelSearchingFragment fragment = new ChannelSearchingFragment();
                fragment.setArguments(args);
                GuidedStepSupportFragment.add(getFragmentManager(), fragment);
            }
        }

    }

    /**
     * The body is empty, so every message passed here is discarded, including the failure notices
     * in UpdateDishSetup.
     */
    private void Log(String msg) {
    }

    private void UpdateDishSetup() {
        TorrozaDongleInit torrozaDongleInit = TorrozaDongleInit.getInstance(getActivity());
        SatellitePortConfig parser = new SatellitePortConfig(getActivity().getCacheDir().getPath() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2);

        // Reads section i for each tuner input 1..tunerMode back from the INI that saveConfig
        // wrote. A section that parser.get reports as absent is skipped. A failed dongle call does
        // not stop the loop.
        for (int i = 1; i <= tunerMode; i++) {
            if (parser.get(i)) {
                Log(i + ". Setting Satellite - " + parser.satName);
                if (!torrozaDongleInit.setSatelliteConfig(parser.lnbPower, parser.signalKhz, parser.satPos, parser.satLongitude,
                        parser.LNB1, parser.LNB2, parser.centerFreq, parser.diseqc11)) {
                    Log("Failed to set Satellite Config!! - " + parser.satName);
                }
            }
        }
        // Closes all guided steps once the dongle has been configured, since no channel search
        // follows on this path.
        finishGuidedStepSupportFragments();
    }

    private void saveConfig(int tunerInput) {
        try {
            File dstPathDir = new File(getActivity().getCacheDir().getPath() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2);
            // createNewFile only creates the file when it is missing. The Ini below then loads any
            // existing sections, so other tuner inputs' settings are kept on store.
            if (dstPathDir.createNewFile()) {
                Log(SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2 + " file created: " + dstPathDir.getName());
            }

            String name = "";
            int autoSearch = 0;
            int lowFreq = 0;
            int uniCable = 0;
            int diseqc = 0;

            String lnbPower = "";
            String signalKhz = "";
            String satNamePos = "";
            int satLongitude = 0;
            boolean networkScan = false;

            if(tunerInput != -1) {
                name = String.valueOf(findActionById(ACTION_TUNER_SAT).getDescription());
                String lnbText = String.valueOf(findActionById(ACTION_LNBTYPE).getEditTitle());
                // The LNB value splits into three fields. For example "9750/10600/11700" gives
                // LNB1 9750, LNB2 10600 and centerFreq 11700. A value with fewer parts throws, and
                // only I/O exceptions are caught here.
                String[] satLNB = lnbText.split("/");

                autoSearch = Integer.valueOf(satLNB[0]);
                lowFreq = Integer.valueOf(satLNB[1]);
                uniCable = Integer.valueOf(satLNB[2]);

                // Uses the field, not the parameter: the DiSEqC port is the tuner input number,
                // forced to 0 when only one tuner input exists.
                diseqc = this.tunerInput;
                if (tunerMode == 1) {
                    diseqc = 0;
                }

                // Power and 22 kHz mode are looked up for the satellite actually chosen, not the
                // default captured in onCreateActions.
                lnbPower = TunerUtils.getSatLNBPower(name);
                signalKhz = TunerUtils.getSatLNB22Khz(name);
                String satNamePosLongitude = String.valueOf(findActionById(ACTION_TUNER_SAT).getEditTitle());
                // The satellite value is "position/longitude". For example "EAST/950" gives satPos
                // "EAST" and satLongitude 950.
                String[] longGitude = satNamePosLongitude.split("/");
                satNamePos = longGitude[0];
                satLongitude = Integer.valueOf(longGitude[1]);
                networkScan = true;
            }

            // The section name also comes from the field, so a skip (parameter -1) still writes to
            // the current input's section.
            String tunerModeConfig = "tunerMode" + this.tunerInput;
            Ini iniCfg = new Ini(dstPathDir);
            iniCfg.put("Mode", "tunerMode", tunerMode);
            Log("setLNB: LNB1:" + autoSearch + " LNB2:" + lowFreq + " centerFreq:" + uniCable
                    + " unicableSAT:0 bandFreq:0");
            iniCfg.put(tunerModeConfig, "SatName", name);

            iniCfg.put(tunerModeConfig, "LNB1", autoSearch);
            iniCfg.put(tunerModeConfig, "LNB2", lowFreq);
            iniCfg.put(tunerModeConfig , "centerFreq", uniCable);
            iniCfg.put(tunerModeConfig, "unicableSAT", 0);
            iniCfg.put(tunerModeConfig, "bandFreq", 0);

            Log("setDiseqc: diseqc11:" + diseqc + " diseqc12:0 usals1:0 usals2:0 usals3:0 usals4:0");
            iniCfg.put(tunerModeConfig, "diseqc11", diseqc);
            iniCfg.put(tunerModeConfig, "diseqc12", 0);
            iniCfg.put(tunerModeConfig, "usals1", 0);
            iniCfg.put(tunerModeConfig, "usals2", 0);
            iniCfg.put(tunerModeConfig, "usals3", 0);
            iniCfg.put(tunerModeConfig, "usals4", 0);

            Log("tunerDvbS2Set: lnbPower:" + lnbPower + " signalKhz:" + signalKhz + " satPos:" + satNamePos + " satLongitude:" + satLongitude + " srInKhz:0 freqInKhz:0");
            iniCfg.put(tunerModeConfig, "lnbPower", lnbPower);
            iniCfg.put(tunerModeConfig, "signalKhz", signalKhz);
            iniCfg.put(tunerModeConfig, "satPos", satNamePos);
            iniCfg.put(tunerModeConfig, "satLongitude", satLongitude);
            iniCfg.put(tunerModeConfig, "srInKhz", 0);
            iniCfg.put(tunerModeConfig, "freqInKhz", 0);

            iniCfg.put(tunerModeConfig, "polarity", "");
            iniCfg.put(tunerModeConfig , "searchRange", searchRange);
            iniCfg.put(tunerModeConfig , "orderBy", orderBy);

            iniCfg.put(tunerModeConfig, "networkScan", networkScan);
            iniCfg.store();
        } catch (FileNotFoundException ffe) {
            ffe.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }
}
