/*
 * Collects satellite scan settings for one tuner input on a DVB-S2 setup screen, then hands off to
 * the channel search screen. onCreateView reads tunerMode, tunerInput and scanType from the
 * arguments and fills the satellite, range and order dropdowns. Its listeners store the chosen
 * satellite name, that name's "position/longitude" value, the range and the order in fields. In
 * tunerMode 1 the scan button checks the choice, writes the ini section and opens the search
 * screen. In tunerMode 4 each port gets its own instance of this fragment, each saving its section
 * in turn, and the last port opens the search screen.
 */
package com.android.tv.torroza.tv2smartMobile.search.dvbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.MobileChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ini4j.Ini;

public class MobileDvbSAutoSearchFragment extends Fragment {


    private static final String TAG = "MobileDvbSAutoSearchFragment";
    private static final boolean DEBUG = false;
    private MobileChannelSearchingFragment channelSearchingFragment;
    View generalView;
    private AutoCompleteTextView acSatellite, acRange, acOrder;
    private Button btnSingleScan, btnDiseqcSkip;
    private MaterialCheckBox chBoxNetworkScan;
    private ImageView imgDvbSSearchType;
    private TextView txtSetupPort;
    /**
     * tunerMode is 1 for a single satellite or 4 for DiSEqC, going by the branches below;
     * tunerInput is the port being set up, starting at 1, and openNextSetup increments it in
     * place.
     */
    private int tunerMode, tunerInput;
    private String scanType;
    View view;

    /* satKeys is used for holding satellite names that display in the dropdown */
    List<String> satKeys = new ArrayList<>();
    /* satValue is used for holding a copy of the satellite names */
    List<String> satValue = new ArrayList<>();
    /* srKeys is used for holding SR names */
    List<String> srKeys = new ArrayList<>();
    /* srValues is used for holding SR values */
    List<String> srValues = new ArrayList<>();
    /* rangeKeys List<String> to hold Range Keys */
    List<String> rangeKeys = new ArrayList<>();
    /* orderKeys List<String> to hold Order Keys */
    List<String> orderKeys = new ArrayList<>();

    /**
     * satellite stays empty until a dropdown entry is picked, and the scan button treats empty as
     * nothing chosen; satelliteValue holds that name's map value, which saveConfig splits on "/".
     */
    private String satellite = "", satelliteValue = "";
    private boolean networkSearch = false;
    /**
     * range and orderBy stay 0 until the user picks from their dropdowns, even though
     * buildRangeAndOrder shows a default entry; both go into the ini section and the search
     * bundle.
     */
    private int range = 0, orderBy = 0;

    /**
     * buildForSingleS2 and buildRangeAndOrder replace these maps with the ones from TunerUtils, so
     * the TreeMap instances here serve only until onCreateView runs.
     */
    private Map<String, String> satList = new TreeMap<>();
    private Map<String, Integer> searchRangeList = new TreeMap<>();
    private Map<String, Integer> orderByList = new TreeMap<>();

    /**
     * saveConfig appends this to the cache directory path as a plain string, so the leading slash
     * supplies the separator.
     */
    public static String CONFIG_INI_DVB_S2 = "/config_dvbs2.ini";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreate");
        generalView = inflater.inflate(R.layout.mobile_dvb_s_auto_search_fragment, container, false);
        acSatellite = generalView.findViewById(R.id.acSatellite);
        acRange = generalView.findViewById(R.id.acRange);
        acOrder = generalView.findViewById(R.id.acOrder);
        chBoxNetworkScan = generalView.findViewById(R.id.chBoxNetworkScan);
        imgDvbSSearchType = generalView.findViewById(R.id.imgDvbSSearchType);
        // getArguments() must not be null here; absent keys read as 0 for the two ints and null
        // for scanType.
        tunerMode = getArguments().getInt("tunerMode");
        tunerInput = getArguments().getInt("tunerInput");
        scanType = getArguments().getString("scanType");

        view = generalView.findViewById(R.id.view);

        Log("tunerInput" + tunerInput);
        Log("tunerMode" + tunerMode);

        btnSingleScan = generalView.findViewById(R.id.btnSingleScan);
        btnDiseqcSkip = generalView.findViewById(R.id.btnDiseqcSkip);
        txtSetupPort = generalView.findViewById(R.id.txtSetupPort);

        // satValue is appended to rather than replaced, so clearing here keeps entries from
        // doubling when the view is rebuilt for the same fragment instance, such as on return from
        // the back stack.
        clearData();

        // Mode 1 scans straight from this screen, so there is no port to skip and the skip button
        // is hidden.
        if (tunerMode == 1) {
            Glide.with(generalView).load(R.drawable.mobile_ic_icon_single).into(imgDvbSSearchType);
            btnSingleScan.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_scan));
            btnDiseqcSkip.setVisibility(View.GONE);
        } else if (tunerMode == 4) {

            // DiSEqC mode shows which port is being set up, and Next stays disabled until the
            // satellite item listener enables it.
            Glide.with(generalView).load(R.drawable.mobile_ic_icon_diseqc).into(imgDvbSSearchType);

            String setupPort = ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_setup_port) + " " + tunerInput;
            txtSetupPort.setText(setupPort);
            btnSingleScan.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.next));
            btnDiseqcSkip.setVisibility(View.VISIBLE);

            btnSingleScan.setEnabled(false);
            // On port 4 both buttons end in the search screen, since openNextSetup stops moving to
            // further ports once tunerInput reaches tunerMode; the labels say so.
            if (tunerInput == 4) {

                btnSingleScan.setText(getString(R.string.string_app_add_and_scan));
                btnDiseqcSkip.setText(getString(R.string.string_app_skip_and_scan));
            }
        }

        buildForSingleS2();
        buildRangeAndOrder();

        acSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeyboard();
            }
        });

        // The picked text is a satList key because the adapter was built from satList's key set,
        // so the lookup finds its value.
        acSatellite.setOnItemClickListener((parent, view , position, id) -> {

            if (tunerMode == 4) {
                btnSingleScan.setEnabled(true);
            }
            Log("Position: " + position);
            //Close Android Keyboard
            Utils.closeKeyboard();

            satellite = parent.getItemAtPosition(position).toString();
            satelliteValue = satList.get(parent.getItemAtPosition(position));

            Log("satelliteKey : " + parent.getItemAtPosition(position));
            Log("satelliteValue :" + satList.get(parent.getItemAtPosition(position)));
        });

        acRange.setOnClickListener(v -> Utils.closeKeyboard());
        acRange.setOnItemClickListener((parent, view, position, id) -> {
            //Close Android Keyboard
            Utils.closeKeyboard();
            Log("rangeKey : " + parent.getItemAtPosition(position));
            Log("rangeValue :" + searchRangeList.get(parent.getItemAtPosition(position)));
            // Unboxing cannot meet null here, because every adapter entry is a key of
            // searchRangeList; the same holds for orderByList below.
            range =  searchRangeList.get(parent.getItemAtPosition(position));
        });

        acOrder.setOnClickListener(v -> Utils.closeKeyboard());
        acOrder.setOnItemClickListener((parent, view, position, id) -> {
            //Close Android Keyboard
            Utils.closeKeyboard();
            Log("orderBy : " + parent.getItemAtPosition(position));
            Log("rangeValue : " + orderByList.get(parent.getItemAtPosition(position)));
            orderBy = orderByList.get(parent.getItemAtPosition(position));
        });

        // The network checkbox is read only at click time, into networkSearch, which saveConfig
        // then writes.
        btnSingleScan.setOnClickListener(v -> {
            if (tunerMode == 1) {
                if (satellite.isEmpty()) {
                    displayEmptyFieldWarning();
                    Log("FillEverything");
                } else {
                    Log("StartSearching-satellite: " + satellite);
                    networkSearch = chBoxNetworkScan.isChecked();
                    saveConfig(tunerInput);
                    openStartSearchFragment(tunerMode, satellite);
                }
            } else if (tunerMode == 4) {
                // In mode 4, saveConfig and openNextSetup at the end of this branch run whether or
                // not this check passes; the button is normally disabled until a satellite is
                // picked.
                if (satellite.isEmpty()) {
                    // disable button
                    btnSingleScan.setEnabled(false);
                    displayEmptyFieldWarning();
                    Log("FillEverything");
                } else {
                    Log("StartSearching-satellite: " + satellite);
                    btnSingleScan.setEnabled(true);
                    networkSearch = chBoxNetworkScan.isChecked();

                }
                saveConfig(tunerInput);
                openNextSetup();
            }
        });

        btnDiseqcSkip.setOnClickListener(v -> {
            // A skip passes -1, which writes the current port's section with empty names and zero
            // values.
            saveConfig(-1);
            openNextSetup();
        });

        return generalView;
    }

    /**
     * While ports remain (tunerMode greater than tunerInput), this opens a fresh instance of this
     * fragment for the next port; for example, mode 4 at port 2 opens port 3. Otherwise it opens
     * the searching fragment with only scanType and tunerType, so this bundle carries no
     * satellite, range or order; those are stored only in the ini sections written for each port.
     */
    private void openNextSetup() {
        if (tunerMode > tunerInput) {
            Bundle bundle = new Bundle();
            bundle.putInt("tunerMode", tunerMode);
            bundle.putInt("tunerInput", ++tunerInput);

            // tunerInput now holds the next port number from the pre-increment above, and
            // loadFragment passes it on.
            Fragment fragment = new MobileDvbSAutoSearchFragment();
            loadFragment(fragment, tunerMode, scanType, tunerInput);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("scanType", scanType);
            bundle.putString("tunerType", "DVB-S2");
            channelSearchingFragment = new MobileChannelSearchingFragment();
            channelSearchingFragment.setArguments(bundle);
            ChannelSearchActivity.fragmentManager.beginTransaction()
                    .replace(R.id.frameChannelSearch, channelSearchingFragment,
                            "MobileChannelSearchingFragment")
                    .addToBackStack("MobileChannelSearchingFragment")
                    .commit();
        }
    }

    /**
     * The new bundle replaces any arguments the fragment had. The animations are enter, exit,
     * pop-enter and pop-exit, and the back stack entry lets Back return to the previous port.
     */
    private void loadFragment(Fragment fragment, int tunerMode, String scanType, int tunerInput) {
        FragmentTransaction transaction = ChannelSearchActivity.fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);
        Bundle arguments = new Bundle();
        arguments.putInt("tunerMode", tunerMode);
        arguments.putString("scanType", scanType);
        arguments.putInt("tunerInput", tunerInput);
        fragment.setArguments(arguments);
        transaction.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * rangeKeys and orderKeys are left alone because buildRangeAndOrder replaces them with new
     * lists.
     */
    private void clearData() {
        satList.clear();
        srKeys.clear();
        srValues.clear();
        satValue.clear();

        satKeys.clear();
    }

    /**
     * Range defaults to its first entry and order to its second, so the order map needs at least
     * two keys or getItem(1) throws. setText with filter false fills the field without opening the
     * dropdown and does not fire the item listeners.
     */
    private void buildRangeAndOrder() {
        searchRangeList = TunerUtils.searchRangeList;
        orderByList = TunerUtils.orderByList;
        rangeKeys = new ArrayList<>(searchRangeList.keySet());
        orderKeys = new ArrayList<>(orderByList.keySet());
        setAutoCompleteAdapter(acRange, rangeKeys);
        setAutoCompleteAdapter(acOrder, orderKeys);
        acRange.setText(acRange.getAdapter().getItem(0).toString(), false);
        acOrder.setText(acOrder.getAdapter().getItem(1).toString(), false);

    }


    /**
     * When the dongle session enables a satellite list, TunerUtils loads it from the dongle before
     * getSatList picks the list for the dongle's customer id; the map's keys become the dropdown
     * names.
     */
    private void buildForSingleS2() {
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
            TunerUtils.loadSatListFromDongle(getActivity());
        }

        satList = TunerUtils.getSatList(DongleSessionInfo.getInstance().getDongleCustomerId());
        satKeys = new ArrayList<>(satList.keySet());

        for (String key : satKeys) {
            Log("SatelliteValues: " + key);
            satValue.add(key);
        }

        setAutoCompleteAdapter(acSatellite, satKeys);
    }

    /**
     * The adapter uses the activity's static context and shows entries in list order, which here
     * follows each map's key set.
     */
    private void setAutoCompleteAdapter(AutoCompleteTextView autoCompleteTextView, List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ChannelSearchActivity.chSearchCtx,
                R.layout.mobile_dropdown_item, list);
        autoCompleteTextView.setAdapter(adapter);
    }

    /**
     * The parameter only decides whether the section gets real values: anything but -1 writes the
     * chosen satellite with fixed LNB, polarity and tone settings, while the section name comes
     * from the field tunerInput.
     */
    private void saveConfig(int tunerInput) {

        try {

            File file = new File(getActivity().getCacheDir() + MobileDvbSAutoSearchFragment.CONFIG_INI_DVB_S2);

            // createNewFile returns false when the file already exists; either way the file exists
            // before Ini reads it.
            boolean newFile = file.createNewFile();

            if (newFile) {
                Log(MobileDvbSAutoSearchFragment.CONFIG_INI_DVB_S2 +
                        " file created: " + file.getName());
            }


            String get_satellite = "", polarity = "", signalKhz = "", satPos = "";
            boolean isNetwork = false;

            int LNB1 = 0, LNB2 = 0, centerFreq = 0, unicableSAT = 0, bandFreq = 0, diseqc11 = 0, diseqc12 = 0,
                    usals1 = 0, usals2 = 0, usals3 = 0, usals4 = 0, srInKhz = 0, freqInKhz = 0, satLongitude = 0;

            if (tunerInput != -1) {
                get_satellite = satellite;

                LNB1 = 9750;
                LNB2 = 10600;
                centerFreq = 11700;
                polarity = "POL_ON";
                signalKhz = "22KHZ_AUTO";

                // A value such as "A/130" gives satPos "A" and satLongitude 130, so the value must
                // contain "/" followed by an integer.
                satPos = satelliteValue.split("/")[0];
                satLongitude = Integer.valueOf(satelliteValue.split("/")[1]);
                isNetwork = networkSearch;

            }

            // Ini(File) loads the existing content, so sections saved by earlier ports stay. put
            // replaces single keys, and store writes the whole file back.
            Ini ini = new Ini(file);

            //Mode Setup Save Editor
            ini.put("Mode", "tunerMode", tunerMode);

            Log("setLNB: LNB1:" + LNB1 + " LNB2:" + LNB2 + " centerFreq:" + centerFreq +
                    " unicableSAT:" + unicableSAT + " bandFreq:" + bandFreq);

            // For port 2 the section is "tunerMode2"; it uses this.tunerInput, not the parameter,
            // which is -1 on a skip.
            String dvbS2section = "tunerMode" + this.tunerInput;

            ini.put(dvbS2section, "SatName", get_satellite);
            ini.put(dvbS2section, "LNB1", LNB1);
            ini.put(dvbS2section, "LNB2", LNB2);
            ini.put(dvbS2section, "centerFreq", centerFreq);
            ini.put(dvbS2section, "unicableSAT", unicableSAT);
            ini.put(dvbS2section, "bandFreq", bandFreq);

            Log("setDiseqc: diseqc11:" + diseqc11 + " diseqc12:" + diseqc12 + " usals1:" + usals1 +
                    " usals2:" + usals2 + " usals3:" + usals3 + " usals4:" + usals4);

            ini.put(dvbS2section, "diseqc11", diseqc11);
            ini.put(dvbS2section, "diseqc12", diseqc12);
            ini.put(dvbS2section, "usals1", usals1);
            ini.put(dvbS2section, "usals2", usals2);
            ini.put(dvbS2section, "usals3", usals3);
            ini.put(dvbS2section, "usals4", usals4);

            Log("tunerDvbS2Set: polarity:" + polarity + " signalKhz:" + signalKhz + " satPos:" + satPos
                    + " satLongitude:" + satLongitude + " srInKhz:" + srInKhz + " freqInKhz:" + freqInKhz);

            ini.put(dvbS2section, "polarity", polarity);
            ini.put(dvbS2section, "signalKhz", signalKhz);
            ini.put(dvbS2section, "satPos", satPos);
            ini.put(dvbS2section, "satLongitude", satLongitude);
            ini.put(dvbS2section, "srInKhz", srInKhz);
            ini.put(dvbS2section, "freqInKhz", freqInKhz);

            // These are written as held, which is 0 when the dropdown was never used.
            ini.put(dvbS2section, "searchRange", range);
            ini.put(dvbS2section, "orderBy", orderBy);

            ini.put(dvbS2section, "networkScan", isNetwork);


            ini.store();

        } catch (FileNotFoundException e) {
            // Failures are only printed, and callers go on to navigate anyway.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();


        }

    }

    /**
     * Unlike the DiSEqC hand-off in openNextSetup, this bundle carries the satellite name, range
     * and order directly, alongside the ini section saved just before.
     */
    private void openStartSearchFragment(int tunerMode, String satellite) {
        Log("tunerMode" + tunerMode);

        Bundle bundle = new Bundle();
        bundle.putString("tunerType", "DVB-S2");
        bundle.putString("scanType", scanType);
        bundle.putString("satellite", satellite);
        bundle.putInt("range", range);
        bundle.putInt("order", orderBy);
        channelSearchingFragment = new MobileChannelSearchingFragment();
        channelSearchingFragment.setArguments(bundle);
        ChannelSearchActivity.fragmentManager.beginTransaction()
                .replace(R.id.frameChannelSearch, channelSearchingFragment,
                        "MobileChannelSearchingFragment")
                .addToBackStack("MobileChannelSearchingFragment")
                .commit();

    }

    private void displayEmptyFieldWarning() {
        Log("displayEmptyFieldWarning");

        // The dialog is built on the activity's static context; its only button dismisses it and
        // leaves the user on this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSearchActivity.chSearchCtx);
        builder.setTitle(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_title);
        builder.setMessage(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // ========================================
    //                  LOG
    // ========================================
    private void Log(String msg) {
        // With DEBUG false, no message reaches logcat.
        if (DEBUG)
            Log.d(TAG, msg);
    }


}
