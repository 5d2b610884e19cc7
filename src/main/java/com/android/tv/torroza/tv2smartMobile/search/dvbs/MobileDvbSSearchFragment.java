/*
 * Builds the DVB-S2 channel search screen, fills its dropdowns from TunerUtils tables, and turns
 * the user's choices into tuner settings before handing off to the searching fragment.
 * onCreateView inflates the layout, sets up auto or manual mode, and wires one listener per
 * dropdown. Each listener stores the shown text and, for most fields, the value looked up in the
 * matching map. When the dongle supplies satellite and transponder lists, picking a satellite
 * reloads the LNB fields and the transponder list from it. The start button checks the fields,
 * writes them into an INI file in the cache directory through saveConfig, and then replaces this
 * fragment with MobileChannelSearchingFragment, passing the same choices as arguments.
 */
package com.android.tv.torroza.tv2smartMobile.search.dvbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.MobileChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.ui.scan.dvbs.DefaultDVBSScanSettings;
import com.bumptech.glide.Glide;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ini4j.Ini;

/**
 * Choices persist between listener calls as instance fields. tpList and tpIndex are static, so
 * they outlive this instance and are shared by every instance of the class.
 */
public class MobileDvbSSearchFragment extends Fragment {

    private static final String TAG = "MobileDvbSSearchFragment";
    private static final boolean DEBUG = false;

    private TextView txtDvbSSearchType;
    private ImageView imgDvbSSearchType;
    private TextInputLayout tilFrequency;
    private TextInputLayout tilSymbolRate;
    private TextInputLayout tilTransponder;
    /**
     * Shown in place of the transponder field when no transponder list is available (tpList is
     * null).
     */
    LinearLayout lnrTplistNull;
    private AutoCompleteTextView acConnection;
    private AutoCompleteTextView acFrequency;
    private AutoCompleteTextView ac22kHz;
    private AutoCompleteTextView acSatellite;
    private AutoCompleteTextView acSymbolRate;
    private AutoCompleteTextView acLnbType;
    private AutoCompleteTextView acLnbPower;
    private AutoCompleteTextView acTransponder;
    private AutoCompleteTextView acRange;
    private AutoCompleteTextView acOrder;
    private AutoCompleteTextView acPolarity;
    private Button btnStartChannelSearchDvbS;
    private MobileChannelSearchingFragment channelSearchingFragment;
    private MaterialCheckBox chBoxNetworkScan;
    /**
     * Read from the fragment arguments as "auto" or "manual". The start button rewrites it to
     * "network" or "manual" before the hand-off.
     */
    private String scanType;
    View generalView;


    /**
     * Each key list copies the keys of a map in that map's iteration order, and each values list
     * is what a dropdown adapter displays. For LNB, power, transponder, connection, satellite,
     * 22kHz and polarity the two hold the same strings.
     */
    List<String> lnbValues = new ArrayList<>();
    List<String> lnbKey = new ArrayList<>();

    List<String> lnbPowerValues = new ArrayList<>();
    List<String> lnbPowerKey = new ArrayList<>();

    List<String> transponderValues = new ArrayList<>();
    List<String> transponderKey = new ArrayList<>();
    /**
     * Transponder strings of the selected satellite, used as keys. When it is null, the
     * transponder field is hidden and the start button checks the typed frequency, symbol rate and
     * polarity instead.
     */
    public static Map<String, Integer> tpList;
    /**
     * Adapter position of the selected satellite's default transponder. It must be a valid index
     * into tpList's keys, because getItem is called with it.
     */
    public static int tpIndex;


    List<String> connectionValues = new ArrayList<>();
    List<String> connectionKey = new ArrayList<>();

    List<String> qamValues = new ArrayList<>();
    List<String> satKeys = new ArrayList<>();
    List<String> satValue = new ArrayList<>();

    List<String> optinkHzKeys = new ArrayList<>();
    List<String> optinkHzValue = new ArrayList<>();

    List<String> polarityKeys = new ArrayList<>();
    List<String> polarityValue = new ArrayList<>();

    List<String> srKeys = new ArrayList<>();
    List<String> srValues = new ArrayList<>();
    List<String> rangeKeys = new ArrayList<>();
    List<String> orderKeys = new ArrayList<>();

    /**
     * Each pair below keeps the text shown for a choice and the value looked up for it. The search
     * arguments carry the text side, and saveConfig writes the value side.
     */
    private String frequency = "";
    private final String frequencyValue = "";

    private String symbolRate = "";
    private final String symbolRateValue = "";

    private String connection = "";
    /**
     * Set to 1 to 4 for DiSEqC A to D and to 5 for a direct connection. saveConfig writes 5 as 0.
     */
    private int connectionValue ;

    private String satelliteKey = "";
    private String satelliteValue = "";

    private String polarity = "";
    private String polValue = "";

    private String option22kHz = "";
    private String option22kHzValue = "";

    private String lnb = "";
    private String lnbValue = "";

    private String lnbPower = "";
    private String lnbPowerValue = "";

    private String transponder = "";
    private String transponderValue = "";

    /**
     * Map values of the chosen search range and order. They stay 0 until an item is actually
     * clicked, even though buildRangeAndOrder shows default texts.
     */
    private int range = 0;
    private int orderBy = 0;


    /**
     * clearData replaces these maps with empty ones, and the build methods then point them at
     * TunerUtils tables. Lookups therefore read those shared tables directly.
     */
    private Map<Integer, String> freqList = new TreeMap<>();
    private Map<String, String> lnbList = new TreeMap<>();
    private Map<String, String> lnbPowerList = new TreeMap<>();
    private Map<String, String> connectionList = new TreeMap<>();
    private Map<String, String> satList = new TreeMap<>();
    private Map<String, String> polarityList = new TreeMap<>();
    private Map<String, String> optionkHzList = new TreeMap<>();
    private Map<String, Integer> srList = new TreeMap<>();
    private Map<String, Integer> searchRangeList = new TreeMap<>();
    private Map<String, Integer> orderByList = new TreeMap<>();

    /**
     * Appended to the cache directory path to name the INI file that saveConfig writes.
     */
    public static String CONFIG_INI_DVB_S2 = "/config_dvbs2.ini";

    View view;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreate");
        View rootView = inflater.inflate(R.layout.mobile_dvb_s_search_fragment, container, false);
        generalView = rootView;

        txtDvbSSearchType = generalView.findViewById(R.id.txtDvbSSearchType);
        imgDvbSSearchType = generalView.findViewById(R.id.imgDvbSSearchType);
        tilFrequency = generalView.findViewById(R.id.tilFrequency);
        tilSymbolRate = generalView.findViewById(R.id.tilSymbolRate);
        tilTransponder = generalView.findViewById(R.id.tilTransponder);
        lnrTplistNull = generalView.findViewById(R.id.lnrTplistNull);
        acConnection = generalView.findViewById(R.id.acConnection);
        acFrequency = generalView.findViewById(R.id.acFrequency);
        ac22kHz = generalView.findViewById(R.id.ac22kHz);
        acSatellite = generalView.findViewById(R.id.acSatellite);
        acSymbolRate = generalView.findViewById(R.id.acSymbolRate);
        acLnbType = generalView.findViewById(R.id.acLnbType);
        acLnbPower = generalView.findViewById(R.id.acLnbPower);
        acTransponder = generalView.findViewById(R.id.acTransponder);
        acRange = generalView.findViewById(R.id.acRange);
        acOrder = generalView.findViewById(R.id.acOrder);
        acPolarity = generalView.findViewById(R.id.acPolarity);
        chBoxNetworkScan = generalView.findViewById(R.id.chBoxNetworkScan);
        // The fragment must be created with arguments containing "scanType", because equals is
        // called on the value below.
        scanType = getArguments().getString("scanType");
        view = generalView.findViewById(R.id.view);
        btnStartChannelSearchDvbS = generalView.findViewById(R.id.btnStartChannelSearchDvbS);

        // Clearing comes first because the list fields belong to the fragment instance. When the
        // view is rebuilt, for example on returning from the back stack, the add loops in
        // buildForManuelS2 would otherwise append every entry a second time.
        clearData();

        // In auto mode only the frequency field is hidden and the header changes. The satellite,
        // LNB and other dropdowns get no adapters, because buildForManuelS2 is not called.
        if (scanType.equals("auto")) {
            tilFrequency.setVisibility(View.GONE);
            txtDvbSSearchType.setText(R.string.string_app_dvbc_search_frag_auto);
            Glide.with(generalView)
                    .load(R.drawable.ic_settings_auto_scan)
                    .into(imgDvbSSearchType);
        } else if (scanType.equals("manual")) {

            // Manual mode switches both typed fields to a numeric keyboard before the lists and
            // defaults are built.
            acSymbolRate.setInputType(InputType.TYPE_CLASS_NUMBER);
            acFrequency.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtDvbSSearchType.setText(R.string.string_app_dvbc_search_frag_manuel);
            Glide.with(generalView)
                    .load(R.drawable.ic_settings_manual_scan)
                    .into(imgDvbSSearchType);

            buildForManuelS2();

        }

        // Range and order dropdowns are built in both modes.
        buildRangeAndOrder();


        // A picked frequency is kept here, but the start button reads the field text again, so the
        // text wins.
        acFrequency.setOnItemClickListener((parent, view, position, id) -> {
            frequency = parent.getItemAtPosition(position).toString();
            if (!frequency.isEmpty())
                closeKeyboard();
        });

        acSymbolRate.setOnItemClickListener((parent, view, position, id) -> {
            symbolRate = parent.getItemAtPosition(position).toString();
            if (!symbolRate.isEmpty())
                closeKeyboard();

        });

        // Tapping a dropdown only hides the soft keyboard, so it does not cover the list. The same
        // pattern repeats for each dropdown below.
        acConnection.setOnClickListener(v -> {
            closeKeyboard();
        });

        // Maps the displayed connection to a port number. The comparisons ignore case, so "DiSEqC
        // C" matches "DiSEqC c". Text matching none of them leaves connectionValue at its previous
        // value.
        acConnection.setOnItemClickListener((parent, view, position, id) -> {
            Log("Position: " + position);
            closeKeyboard();
            connection = parent.getItemAtPosition(position).toString();
            Log("connectionKey : " + parent.getItemAtPosition(position));
            if(connection.equalsIgnoreCase("DiSEqC A")){
                connectionValue = 1;
            }else if(connection.equalsIgnoreCase("DiSEqC B")){
                connectionValue = 2;
            }else if(connection.equalsIgnoreCase("DiSEqC c")){
                connectionValue = 3;
            }else if(connection.equalsIgnoreCase("DiSEqC d")){
                connectionValue = 4;
            }else if(connection.equalsIgnoreCase("Direct Connection")){
                connectionValue = 5;
            }

        });

        acLnbType.setOnClickListener(view -> {
            closeKeyboard();
        });

        acLnbType.setOnItemClickListener((parent, view, position, id) -> {
            Log("Position: " + position);
            closeKeyboard();
            lnb = parent.getItemAtPosition(position).toString();
            Log("acLnbType : " + parent.getItemAtPosition(position));
            // The map value of the displayed key is stored. saveConfig later splits lnbValue on
            // "/" and expects three integers.
            lnbValue = lnbList.get(parent.getItemAtPosition(position).toString());
        });

        acLnbPower.setOnClickListener(view -> {
            closeKeyboard();
        });

        // Stores the power text and its map value. saveConfig writes the value as lnbPower.
        acLnbPower.setOnItemClickListener((parent, view, position, id) -> {
            Log("Position: " + position);
            closeKeyboard();
            lnbPower = parent.getItemAtPosition(position).toString();
            Log("acLnbPower : " + lnbPowerList.get(parent.getItemAtPosition(position).toString()));
            lnbPowerValue = lnbPowerList.get(parent.getItemAtPosition(position).toString());
        });

        acTransponder.setOnClickListener(view -> {
            closeKeyboard();
        });

        // The transponder's value is its own display text. saveConfig splits it on "/" into
        // frequency, polarity key and symbol rate.
        acTransponder.setOnItemClickListener((parent, view, position, id) -> {
            Log("Position: " + position);
            closeKeyboard();
            transponder = parent.getItemAtPosition(position).toString();
            Log("acTransponder : " + parent.getItemAtPosition(position));
            transponderValue = parent.getItemAtPosition(position).toString();

        });

        acPolarity.setOnClickListener(view -> {
            closeKeyboard();
        });

        // polValue is the polarity map's value for the chosen key. saveConfig uses it only when
        // the dongle lists are off.
        acPolarity.setOnItemClickListener((parent, view, position, id) -> {
            Log("Position: " + position);
            closeKeyboard();
            polarity = parent.getItemAtPosition(position).toString();
            Log("polarityKey : " + parent.getItemAtPosition(position));
            Log("polarityValue :" + polarityList.get(parent.getItemAtPosition(position)));
            polValue = polarityList.get(parent.getItemAtPosition(position));

        });

        acSatellite.setOnClickListener(view -> {
            closeKeyboard();
        });

        // satelliteValue must look like "position/longitude" with an integer longitude, because
        // saveConfig splits it on "/".
        acSatellite.setOnItemClickListener((parent, view, position, id) -> {
            Log("Position: " + position);
            closeKeyboard();
            satelliteKey = parent.getItemAtPosition(position).toString();
            satelliteValue = satList.get(parent.getItemAtPosition(position));

            Log("satelliteKey : " + parent.getItemAtPosition(position));
            Log("satelliteValue :" + satList.get(parent.getItemAtPosition(position)));

            // With dongle lists, the chosen satellite dictates the LNB type, power and 22kHz
            // setting. Their texts are set with filtering off, so no dropdown pops up. Their
            // values are looked up here, so saveConfig sees them without the user picking each one
            // again.
            if (DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
                transponderKey.clear();
                tpList.clear();
                acTransponder.setText("");
                String satKey = satelliteKey;
                String satLnbType = TunerUtils.getSatLNBType(satKey);
                String satLnbPower = TunerUtils.getSatLNBPower(satKey);
                String sat22kHz = TunerUtils.getSatLNB22Khz(satKey);
                acLnbType.setText(satLnbType, false);
                acLnbPower.setText(satLnbPower, false);
                ac22kHz.setText(sat22kHz, false);
                lnbValue = lnbList.get(satLnbType);
                lnbPowerValue = lnbPowerList.get(satLnbPower);
                option22kHzValue = optionkHzList.get(sat22kHz);
                // The list must be loaded from the dongle for this satellite's index before
                // getTPList can return it.
                TunerUtils.loadTPListFromDongle(getActivity(),TunerUtils.getSatIndex(satKey));
                tpList = TunerUtils.getTPList(TunerUtils.getSatIndex(satKey));
                tpIndex = TunerUtils.getSatKeyTP(satKey);
                // A new adapter is built from the new keys. tpIndex then selects the satellite's
                // default transponder, and that text also becomes transponderValue.
                transponderKey = new ArrayList<>(tpList.keySet());
                setAutoCompleteAdapter(acTransponder, transponderKey);
                acTransponder.setText(acTransponder.getAdapter().getItem(tpIndex).toString(), false);
                transponderValue = acTransponder.getAdapter().getItem(tpIndex).toString();

            }

        });

        ac22kHz.setOnClickListener(view -> {
            closeKeyboard();
        });

        ac22kHz.setOnItemClickListener((parent, view, position, id) -> {
            Log("Position: " + position);
            closeKeyboard();
            option22kHz = parent.getItemAtPosition(position).toString();
            option22kHzValue = optionkHzList.get(parent.getItemAtPosition(position));
            Log("option22kHzKey : " + parent.getItemAtPosition(position));
            Log("option22kHzValue :" + optionkHzList.get(parent.getItemAtPosition(position)));
        });

        acRange.setOnClickListener(view -> {
            closeKeyboard();
        });

        // Unboxes the map value of the chosen range label into the int used by saveConfig and the
        // arguments.
        acRange.setOnItemClickListener((parent, view, position, id) -> {
            closeKeyboard();
            Log("rangeKey : " + parent.getItemAtPosition(position));
            Log("rangeValue :" + searchRangeList.get(parent.getItemAtPosition(position)));
            range = searchRangeList.get(parent.getItemAtPosition(position));
        });

        acOrder.setOnClickListener(view -> {
            closeKeyboard();
        });

        // Same as the range picker, for the search order.
        acOrder.setOnItemClickListener((parent, view, position, id) -> {
            closeKeyboard();
            Log("orderBy : " + parent.getItemAtPosition(position));
            Log("rangeValue : " + orderByList.get(parent.getItemAtPosition(position)));
            orderBy = orderByList.get(parent.getItemAtPosition(position));
        });

        // Only a scan type of "manual" leads to checking and starting a search. For other scan
        // types the click changes nothing beyond re-reading the two text fields.
        btnStartChannelSearchDvbS.setOnClickListener(v -> {

            // The typed text of both fields replaces any earlier dropdown pick. For example,
            // typing 11000 after picking another frequency sends "11000".
            frequency = tilFrequency.getEditText().getText().toString();
            symbolRate = tilSymbolRate.getEditText().getText().toString();

            if (scanType.equals("manual")) {

                // With a transponder list, frequency, symbol rate and polarity come from the
                // transponder string. So only the displayed text of the six dropdowns is checked
                // for being non-empty.
                if (tpList != null) {

                    if (!ac22kHz.getText().toString().equals("") && !acConnection.getText().toString().equals("")
                            && !acLnbType.getText().toString().equals("") && !acSatellite.getText().toString().equals("")
                            && !acLnbPower.getText().toString().equals("") && !acTransponder.getText().toString().equals("")
                    ) {

                        // A checked network box changes the scan type passed on. saveConfig still
                        // writes networkScan as false.
                        if (chBoxNetworkScan.isChecked()) {
                            scanType = "network";
                        } else {
                            scanType = "manual";
                        }
                    
                        Log("StartSearching-frequency" + frequency);
                        Log("StartSearching-symbolRate" + symbolRate);
                        Log("StartSearching-option22kHz: " + option22kHz);
                        Log("StartSearching-connection: " + connection);
                        Log("StartSearching-lnb: " + lnb);
                        Log("StartSearching-lnbPower: " + lnbPower);
                        Log("StartSearching-satellite: " + satelliteKey);
                        Log("StartSearching-polarity: " + polarity);
                        Log("StartSearching");
                        // The INI file is written before the fragment switch is committed.
                        saveConfig();
                        openStartSearchFragment(scanType, frequency, symbolRate, option22kHz, connection,
                                lnb, lnbPower, satelliteKey, polarity);
                    } else {
                        displayEmptyFieldWarning();
                        Log("FillEverything");
                    }

                } else {

                    // Without a transponder list, the stored strings are checked instead.
                    // option22kHz, lnb, lnbPower and polarity are only set by item clicks, so the
                    // default texts alone do not pass. connection and satelliteKey are set at
                    // build time.
                    if (!frequency.isEmpty() && !symbolRate.isEmpty() && !option22kHz.isEmpty()
                            && !connection.isEmpty() && !lnb.isEmpty() && !satelliteKey.isEmpty() && !polarity.isEmpty()
                            && !lnbPower.isEmpty()) {

                        if (chBoxNetworkScan.isChecked()) {
                            scanType = "network";
                        } else {
                            scanType = "manual";
                        }
                    
                        Log("StartSearching-frequency" + frequency);
                        Log("StartSearching-symbolRate" + symbolRate);
                        Log("StartSearching-option22kHz: " + option22kHz);
                        Log("StartSearching-connection: " + connection);
                        Log("StartSearching-lnb: " + lnb);
                        Log("StartSearching-lnbPower: " + lnbPower);
                        Log("StartSearching-satellite: " + satelliteKey);
                        Log("StartSearching-polarity: " + polarity);
                        Log("StartSearching");
                        saveConfig();
                        openStartSearchFragment(scanType, frequency, symbolRate, option22kHz, connection,
                                lnb, lnbPower, satelliteKey, polarity);
                    } else {
                        displayEmptyFieldWarning();
                        Log("FillEverything");
                    }
                }

            }


        });

        return rootView;
    }

    /**
     * Uses the activity and context kept in ChannelSearchActivity's static fields. The keyboard is
     * hidden only when some view currently has focus, because its window token is needed.
     */
    private void closeKeyboard() {
        Activity activity = ChannelSearchActivity.chSearchAct;
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ChannelSearchActivity.chSearchCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * DEBUG is a compile-time false, so every call is a no-op and no message reaches logcat.
     */
    private void Log(String message) {

        if (DEBUG)
            Log.d(TAG, message);

    }


    /**
     * Resets every map and list so that the build methods below fill them from an empty state.
     */
    private void clearData() {
        freqList = new TreeMap<>();
        srList = new TreeMap<>();
        orderByList = new TreeMap<>();
        lnbList = new TreeMap<>();
        lnbPowerList = new TreeMap<>();
        connectionList = new TreeMap<>();
        optionkHzList = new TreeMap<>();
        polarityList = new TreeMap<>();
        satList = new TreeMap<>();
        rangeKeys.clear();
        qamValues.clear();
        srKeys.clear();
        srValues.clear();
        optinkHzValue.clear();
        optinkHzKeys.clear();
        polarityValue.clear();
        polarityKeys.clear();
        connectionValues.clear();
        lnbValues.clear();
        lnbKey.clear();
        transponderKey.clear();
        transponderValues.clear();
        lnbPowerValues.clear();
        satValue.clear();
        satKeys.clear();
    }

    /**
     * Points the maps at TunerUtils' shared tables and feeds their keys to the two dropdowns. The
     * order table needs at least two entries, because item 1 is shown as the default. The range
     * and orderBy fields themselves stay 0 here.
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
     * Fills the manual-mode dropdowns and their defaults. Defaults come from the dongle's
     * satellite and transponder data when that is enabled, and otherwise from
     * DefaultDVBSScanSettings.
     */
    private void buildForManuelS2() {

        freqList = TunerUtils.freqChListEU;
        srList = TunerUtils.srList;

        lnbList = TunerUtils.dvbs2LnbTypeList;
        lnbPowerList = TunerUtils.dvbs2LNBPowerList;
        connectionList = TunerUtils.dvbs2PortList;

        String defaultSatelliteKey;
        String defaultLnbType ;
        String defaultLnbPower ;
        String default22kHz ;

        // Satellite and transponder data must be loaded from the dongle before getSatList and
        // getTPList are read. The satellite's own LNB type, power and 22kHz setting become the
        // defaults.
        if (DongleSessionInfo.getInstance().isSATNTPListEnabled()) {
            TunerUtils.loadSatListFromDongle(getActivity());
            satList = TunerUtils.getSatList(DongleSessionInfo.getInstance().getDongleCustomerId());
            defaultSatelliteKey = DefaultDVBSScanSettings.getDefaultSatellite(satList, 4, 1);
            TunerUtils.loadTPListFromDongle(getActivity(),TunerUtils.getSatIndex(defaultSatelliteKey));
            tpList = TunerUtils.getTPList(TunerUtils.getSatIndex(defaultSatelliteKey));
            tpIndex = TunerUtils.getSatKeyTP(defaultSatelliteKey);

            defaultLnbType = TunerUtils.getSatLNBType(defaultSatelliteKey);
            defaultLnbPower = TunerUtils.getSatLNBPower(defaultSatelliteKey);
            default22kHz = TunerUtils.getSatLNB22Khz(defaultSatelliteKey);

        } else {
            // Without dongle lists there are no transponders. The LNB type is derived from the
            // satellite's map value, and power and 22kHz use fixed labels. Those labels must exist
            // as keys in the power and 22kHz maps, or the value lookups at the end return null.
            satList = TunerUtils.getSatList(DongleSessionInfo.getInstance().getDongleCustomerId());
            tpList = null;
            defaultSatelliteKey = DefaultDVBSScanSettings.getDefaultSatellite(satList, 4, 1);

            defaultLnbType = DefaultDVBSScanSettings.getSatLNBType(satList.get(defaultSatelliteKey));
            defaultLnbPower = "On";
            default22kHz = "Auto";
        }


        polarityList = TunerUtils.dvbs2PolarityList;
        optionkHzList = TunerUtils.dvbs2OptionKhz;

        // TP list
        if (tpList != null) {
            // The transponder field and the "no list" notice are shown alternately, depending on
            // whether tpList exists.
            tilTransponder.setVisibility(View.VISIBLE);
            lnrTplistNull.setVisibility(View.GONE);
        } else {
            tilTransponder.setVisibility(View.GONE);
            lnrTplistNull.setVisibility(View.VISIBLE);
        }
        String connDefault = "Direct Connection";
        // LnbType List
        lnbKey = new ArrayList<>(lnbList.keySet());
        // Copies each LNB type key into the list shown by the LNB dropdown.
        for (String key : lnbKey) {
            Log("LnbValues: " + key);
            lnbValues.add(key);
        }

        // Transponder list, only available when the dongle provides one
        if (tpList != null) {
            // Built only when a list exists, so the transponder adapter is empty otherwise.
            transponderKey = new ArrayList<>(tpList.keySet());
            for (String key: transponderKey){
                Log("transponderKey: " + key);
                transponderValues.add(key);

            }
        }

        // LnbPowerList
        lnbPowerKey = new ArrayList<>(lnbPowerList.keySet());
        // Copies each power key into the list shown by the power dropdown.
        for (String key : lnbPowerKey) {
            Log("lnbPowerValues: " + key);
            lnbPowerValues.add(key);
        }

        // ConnectionList
        connectionKey = new ArrayList<>(connectionList.keySet());
        // Copies each connection key into the list shown by the connection dropdown.
        for (String key : connectionKey) {
            Log("ConnectionValues: " + key);
            connectionValues.add(String.valueOf(key));
        }

        // SatelliteList
        satKeys = new ArrayList<>(satList.keySet());
        // satKeys itself backs the satellite adapter, and satValue receives the same keys.
        for (String key : satKeys) {
            Log("SatelliteValues: " + key);
            satValue.add(key);
        }

        // 22kHz list

        optinkHzKeys = new ArrayList<>(optionkHzList.keySet());
        // Copies each 22kHz option key into the list shown by the 22kHz dropdown.
        for (String key : optinkHzKeys) {
            Log("optinkHzValues: " + key);
            optinkHzValue.add(key);
        }

        // Polarity List
        polarityKeys = new ArrayList<>(polarityList.keySet());
        // Copies each polarity key into the list shown by the polarity dropdown.
        for (String key : polarityKeys) {
            Log("polarityKeys: " + key);
            polarityValue.add(key);
        }

        // Symbol rate labels get a prefix. For example, key "27500" becomes "SR: 27500".
        srKeys = new ArrayList<>(srList.keySet());
        for (String key : srKeys) {
            Log("SymbolRateValues: " + key);
            srValues.add("SR: " + key);
        }

       // including combo box values

        setAutoCompleteAdapter(acLnbType, lnbValues);
        setAutoCompleteAdapter(acLnbPower, lnbPowerValues);
        setAutoCompleteAdapter(acTransponder, transponderValues);
        setAutoCompleteAdapter(acConnection, connectionValues);
        setAutoCompleteAdapter(acSatellite, satKeys);
        setAutoCompleteAdapter(acPolarity, polarityValue);
        setAutoCompleteAdapter(ac22kHz, optinkHzValue);


        // Defaults are set with filtering off, so the dropdowns do not open when the screen
        // appears.
        acConnection.setText(connDefault, false);
        acSatellite.setText(defaultSatelliteKey, false);
        acLnbType.setText(defaultLnbType, false);
        acLnbPower.setText(defaultLnbPower, false);
        ac22kHz.setText(default22kHz, false);
        if (tpList != null) {
            transponderKey = new ArrayList<>(tpList.keySet());
            // Shows the transponder at tpIndex and keeps the same text as the value that
            // saveConfig splits.
            acTransponder.setText(acTransponder.getAdapter().getItem(tpIndex).toString(), false);
            transponderValue = acTransponder.getAdapter().getItem(tpIndex).toString();
        }
        // Derives connectionValue from the shown default. "Direct Connection" gives 5, which
        // saveConfig later writes as 0.
        connection = acConnection.getText().toString();

        if(connection.equalsIgnoreCase("DiSEqC A")){
            connectionValue = 1;
        }else if(connection.equalsIgnoreCase("DiSEqC B")){
            connectionValue = 2;
        }else if(connection.equalsIgnoreCase("DiSEqC c")){
            connectionValue = 3;
        }else if(connection.equalsIgnoreCase("DiSEqC d")){
            connectionValue = 4;
        }else if(connection.equalsIgnoreCase("Direct Connection")){
            connectionValue = 5;
        }
        // Looks up the values of every default so that saveConfig can run even if the user changes
        // nothing.
        satelliteValue = satList.get(defaultSatelliteKey);
        satelliteKey = defaultSatelliteKey;
        lnbValue = lnbList.get(defaultLnbType);
        lnbPowerValue = lnbPowerList.get(defaultLnbPower);
        option22kHzValue = optionkHzList.get(default22kHz);

    }

    private void setAutoCompleteAdapter(AutoCompleteTextView mAutoCompleteTextView, List<String> values) {
        // Uses the static search context and the shared dropdown row layout. The given list backs
        // the adapter directly.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ChannelSearchActivity.chSearchCtx, R.layout.mobile_dropdown_item, values);
        mAutoCompleteTextView.setAdapter(adapter);
    }

    /**
     * Passes the display texts, not the looked-up values, plus range and order. The 22kHz choice
     * travels under the key "option".
     */
    private void openStartSearchFragment(String scanType, String frequency, String symbolRate, String option22kHz,
                                         String connection, String lnb, String lnbPower, String satellite, String polarity) {

        Log("scanType" + scanType);

        Bundle args = new Bundle();
        args.putString("tunerType", "DVB-S2");
        args.putString("scanType", scanType);
        args.putString("frequency", frequency);
        args.putString("symbolRate", symbolRate);
        args.putString("option", option22kHz);
        args.putString("connection", connection);
        args.putString("lnb", lnb);
        args.putString("lnbPower", lnbPower);
        args.putString("satellite", satellite);
        args.putString("polarity", polarity);
        args.putInt("range", range);
        args.putInt("order", orderBy);

        channelSearchingFragment = new MobileChannelSearchingFragment();
        channelSearchingFragment.setArguments(args);

        // Replaces whatever is in the search frame and adds the change to the back stack, so Back
        // returns to this form.
        ChannelSearchActivity.fragmentManager.beginTransaction()
                .replace(R.id.frameChannelSearch, channelSearchingFragment, "MobileChannelSearchingFragment")
                .addToBackStack("MobileChannelSearchingFragment")
                .commit();
    }

    /**
     * Turns the stored values into tuner keys and writes them to the INI file in the cache
     * directory.
     */
    private void saveConfig() {
        try {

            File file = new File(getActivity().getCacheDir() + CONFIG_INI_DVB_S2);

            // createNewFile returns false when the file already exists. Either way the existing
            // file is then loaded and updated.
            if (file.createNewFile()) {
                Log(CONFIG_INI_DVB_S2 + " file created: " + file.getName());
            }

            // Only diseqc11 varies. The second DiSEqC field, the USALS fields, unicable and band
            // frequency are always written as 0.
            int diseqc11;
            int diseqc12 = 0;
            int lnb1 = 0;
            int lnb2 = 0;
            int centerFreq = 0;
            int unicableSat = 0;
            int bandFreq = 0;
            int usals1 = 0;
            int usals2 = 0;
            int usals3 = 0;
            int usals4 = 0;

            String srFreq1 = "";
            String freqFreq1 = "";

            String polarity ;
            String signalKhz = option22kHzValue;
            String satName = satelliteKey;
            int satLongitude =0;
            String satPos = "";
            int searchRange = range;
            int orderBy = MobileDvbSSearchFragment.this.orderBy;


            // diseqc parameters

            diseqc11 = connectionValue;

            // Direct connection is stored as 0
            if (diseqc11 == 5) {
                // A direct connection (value 5) is written as diseqc11 0. DiSEqC A to D keep 1 to
                // 4.
                diseqc11 = 0;
            }

            Log("search1diseqc11=" + diseqc11);
            Log("search1SatName=" + satName);
            // LNB setup

            String[] lnb = lnbValue.split("/");

            // lnbValue is expected as three integers joined by "/". For example,
            // "9750/10600/11700" gives LNB1 9750, LNB2 10600 and centerFreq 11700.
            lnb1 = Integer.valueOf(lnb[0]);
            lnb2 = Integer.valueOf(lnb[1]);
            centerFreq = Integer.valueOf(lnb[2]);

            Log("search1LNB=" + lnb);
            Log("search1LNB1=" + lnb1);
            Log("search1LNB2=" + lnb2);
            Log("search1centerFreq=" + centerFreq);

            // For example, "X/130" gives satPos "X" and satLongitude 130.
            String[] sat = satelliteValue.split("/");
            satPos = sat[0];
            satLongitude = Integer.valueOf(sat[1]);
            // With dongle lists, the transponder string supplies frequency, polarity and symbol
            // rate. For example, "11494/P/22000" gives freqInKhz "11494", the polarity map value
            // for key "P", and srInKhz "22000". Otherwise the typed fields and the chosen polarity
            // are used.
            if(DongleSessionInfo.getInstance().isSATNTPListEnabled()){
                String freqPolSr = transponderValue;
                String[] freqArr = freqPolSr.split("/");
                freqFreq1 = freqArr[0];
                polarity =   TunerUtils.dvbs2PolarityList.get(freqArr[1]);
                srFreq1 = freqArr[2];
            }else{
                polarity = polValue;
                freqFreq1 = frequency;
                srFreq1 = String.valueOf(symbolRate);
            }
            Log("searchpolarity="+ polarity);
            Log("searchsignalKhz="+  signalKhz);
            Log("searchsignalKhz="+ signalKhz);
            Log("searchsat="+ sat);
            Log("searchsatPos="+ satPos);
            Log("searchsatLongitude="+satLongitude);
            Log("searchsrInKhz="+  srFreq1);
            Log("searchfreqInKhz="+ freqFreq1);

            // Loads any keys already in the file. put replaces single entries, and store writes
            // the whole file back, so keys not set here are kept.
            Ini ini = new Ini(file);




            // setLNB
            ini.put("Mode","tunerMode","1");
            Log("setLNB: LNB1:" + lnb1 + " LNB2:" + lnb2 + " centerFreq:" + centerFreq + " unicableSAT:" + unicableSat + " bandFreq:" + bandFreq);
            ini.put("tunerMode1","SatName", satName);
            ini.put("tunerMode1","LNB1", lnb1);
            ini.put("tunerMode1","LNB2", lnb2);
            ini.put("tunerMode1","centerFreq", centerFreq);
            ini.put("tunerMode1","unicableSAT", unicableSat);
            ini.put("tunerMode1","bandFreq", bandFreq);

            // SetDiseqc
            Log("setDiseqc: diseqc11:" + diseqc11 + " diseqc12:" + diseqc12 + " usals1:" + usals1 + " usals2:" + usals2 + " usals3:" + usals3 + " usals4:" + usals4);
            ini.put("tunerMode1","diseqc11", diseqc11);
            ini.put("tunerMode1","diseqc12", diseqc12);
            ini.put("tunerMode1","usals1", usals1);
            ini.put("tunerMode1","usals2", usals2);
            ini.put("tunerMode1","usals3", usals3);
            ini.put("tunerMode1","usals4", usals4);

            // Set DVB-S2
            Log("tunerDvbS2Set: lnbPower:" + lnbPowerValue + " signalKhz:" + signalKhz + " satPos:" + satPos + " satLongitude:" + satLongitude+" srInKhz:"+srFreq1+ " freqInKhz:" + freqFreq1 + " polarity:" + polarity);
            ini.put("tunerMode1","lnbPower", lnbPowerValue);
            ini.put("tunerMode1","polarity", polarity);
            ini.put("tunerMode1","signalKhz", signalKhz);
            ini.put("tunerMode1","satPos", satPos);
            ini.put("tunerMode1","satLongitude", satLongitude);


            ini.put("tunerMode1","srInKhz", srFreq1);


            ini.put("tunerMode1","freqInKhz", freqFreq1); // Frequency

            ini.put("tunerMode1","searchRange", searchRange);
            ini.put("tunerMode1","orderBy", orderBy);
            // Always false here. Whether the scan is a network scan is carried only by the
            // scanType argument.
            ini.put("tunerMode1","networkScan", false);
            ini.store();

        } catch (FileNotFoundException e) {

            // I/O failures are only printed. The click handler still calls openStartSearchFragment
            // after saveConfig returns.
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    private void displayEmptyFieldWarning() {

        Log("displayEmptyFieldWarning");

        // Builds the dialog on the static search context. OK only dismisses it, so the form keeps
        // its entries.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSearchActivity.chSearchCtx);
        builder.setTitle(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_title);
        builder.setMessage(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void displayInvalidFrequency() {

        Log("displayEmptyFieldWarning");

        // Same dialog shape as the empty-field warning, but with the invalid-frequency title and
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSearchActivity.chSearchCtx);
        builder.setTitle(R.string.string_app_dvbc_search_frag_invalid_freq_alert_title);
        builder.setMessage(R.string.string_app_dvbc_search_frag_invalid_freq_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

}
