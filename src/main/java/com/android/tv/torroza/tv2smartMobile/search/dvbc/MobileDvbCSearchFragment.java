/*
 * Builds the DVB-C channel search form, fills its dropdowns from the TunerUtils tables that match
 * the detected tuner type, and starts a search with the chosen parameters. onCreateView binds the
 * views, resets the per-view lists with clearData, builds the range and order dropdowns, then
 * builds either the annex A/C or the annex B/ATSC J.83 lists. The item-click listeners write the
 * chosen values into the parameter fields. The start button checks which fields are required for
 * the scan type and tuner annex, then openStartSearchFragment packs them into a Bundle for
 * MobileChannelSearchingFragment. The dropdown adapters, the dialogs and the fragment swap rely on
 * ChannelSearchActivity's static context and fragment manager.
 */
package com.android.tv.torroza.tv2smartMobile.search.dvbc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.search.MobileChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.Glide;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobileDvbCSearchFragment extends Fragment {

    private static final String TAG = "MobileDvbCSearchFragment";
    private static final boolean DEBUG = false;

    /**
     * generalView holds the inflated root and is what onCreateView returns; view starts as the
     * root but is then reassigned to the child with id R.id.view.
     */
    View view,generalView;

    private AutoCompleteTextView acFrequency, acSymbolRate,acModulation,acRange,acOrder;
    private Button btnStartChannelSearchDvbC;
    private MaterialCheckBox chBoxNetworkScan;
    private TextInputLayout tilFrequency,tilSymbolRate,tilOrder;
    private TextView txtDvbCSearchType;
    private ImageView imgDvbCSearchType;
    /**
     * Read from the fragment arguments as "auto" or "manual"; the start button can later rewrite
     * it to "network" or "auto".
     */
    private String scanType;

    /**
     * Display lists that feed the dropdown adapters; clearData empties them so each view creation
     * starts with no entries.
     */
    List<Integer> freqKeys = new ArrayList<>();
    List<String> freqValues = new ArrayList<>();
    List<String> qamValues = new ArrayList<>();
    List<String> srKeys = new ArrayList<>();
    List<String> srValues = new ArrayList<>();
    List<String> rangeKeys = new ArrayList<>();
    List<String> orderKeys = new ArrayList<>();
    private MobileChannelSearchingFragment channelSearchingFragment;

    /**
     * Search parameters that the listeners and the start button fill in; empty strings mean "not
     * chosen", and range and orderBy stay 0 until an item is clicked in their dropdowns.
     */
    private String frequency = "";
    private String symbolRate = "";
    private String modulation = "";
    private int  range = 0;
    private int orderBy = 0;
    private boolean networkSearch = false;

    /**
     * These start as private TreeMaps but are later pointed at TunerUtils maps, so they do not own
     * their contents.
     */
    private Map<Integer, String> freqList = new TreeMap<Integer, String>();
    private Map<Integer, String> qamList = new TreeMap<Integer, String>();
    private Map<String, Integer> srList  = new TreeMap<String, Integer>();
    private Map<String, Integer> searchRangeList = new TreeMap<String, Integer>();
    private Map<String, Integer> orderByList = new TreeMap<String, Integer>();

    /**
     * Inflates the form, picks layout and input types from scanType and the tuner type, fills the
     * dropdowns and wires every listener; the order clearData, buildRangeAndOrder, then the annex
     * builder must be kept so the lists are empty before they are appended to.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log("onCreate");
        view = inflater.inflate(R.layout.mobile_dvb_c_search_fragment, container, false);

        generalView = view;
        acFrequency = generalView.findViewById(R.id.acFrequency);
        acSymbolRate = generalView.findViewById(R.id.acSymbolRate);
        acModulation = generalView.findViewById(R.id.acModulation);
        acRange = generalView.findViewById(R.id.acRange);
        acOrder = generalView.findViewById(R.id.acOrder);
        view = generalView.findViewById(R.id.view);
        btnStartChannelSearchDvbC = generalView.findViewById(R.id.btnStartChannelSearchDvbC);
        chBoxNetworkScan = generalView.findViewById(R.id.chBoxNetworkScan);
        tilFrequency = generalView.findViewById(R.id.tilFrequency);
        tilSymbolRate = generalView.findViewById(R.id.tilSymbolRate);
        tilOrder = generalView.findViewById(R.id.tilOrder);
        txtDvbCSearchType = generalView.findViewById(R.id.txtDvbCSearchType);
        imgDvbCSearchType = generalView.findViewById(R.id.imgDvbCSearchType);

        // Requires arguments holding a "scanType" string; a missing bundle or key throws when
        // scanType is compared below.
        scanType = getArguments().getString("scanType");

        // ATSC J.83 tuners get no order field, although orderBy is still sent (as 0 unless
        // chosen).
        if(TunerUtils.isATSCJ83TunerType()) {
            tilOrder.setVisibility(View.GONE);
        }
        // This must run before buildForAnnexAC/buildForAnnexB. It points the map fields at fresh
        // TreeMaps instead of clearing them, since after a build they refer to the shared
        // TunerUtils maps. It also empties the display lists, so a recreated view does not append
        // duplicate entries.
        clearData();
        // In auto mode the frequency field is hidden, so the start button reads its (normally
        // empty) text and passes that on.
        if (scanType.equals("auto")) {
            acSymbolRate.setInputType(InputType.TYPE_CLASS_NUMBER);
            tilFrequency.setVisibility(View.GONE);
            acFrequency.setVisibility(View.GONE);
            txtDvbCSearchType.setText(R.string.string_app_dvbc_search_frag_auto);
            Glide.with(generalView).load(R.drawable.ic_settings_auto_scan).into(imgDvbCSearchType);
        } else if (scanType.equals("manual")) {
            acSymbolRate.setInputType(InputType.TYPE_CLASS_NUMBER);
            acFrequency.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtDvbCSearchType.setText(R.string.string_app_dvbc_search_frag_manuel);
            Glide.with(generalView).load(R.drawable.ic_settings_manual_scan).into(imgDvbCSearchType);
        }

        // Range and order come from TunerUtils tables that do not depend on the annex, so they are
        // built for every tuner type.
        buildRangeAndOrder();

        // When the tuner matches neither test, no frequency, modulation or symbol-rate adapter is
        // set, modulation can never be picked, and the start button always shows the empty-field
        // warning.
        if (TunerUtils.isDVBCAnnexACTunerType()) {
            Log("TypeAnnexAC");
            buildForAnnexAC();
        } else if (TunerUtils.isDVBCAnnexBTunerType() || TunerUtils.isATSCJ83TunerType()) {
            Log("TypeAnnexB");
            buildForAnnexB();
        }

        // The start button re-reads the edit text, so this assignment mostly decides whether to
        // close the keyboard; the text includes the " KHz" suffix added by the builders.
        acFrequency.setOnItemClickListener((parent, view, position, id) -> {
            frequency = parent.getItemAtPosition(position).toString();
            if (!frequency.isEmpty()) {
                Utils.closeKeyboard();
            }
        });

        acSymbolRate.setOnItemClickListener((parent, view, position, id) -> {

            symbolRate = parent.getItemAtPosition(position).toString();
            if (!symbolRate.isEmpty()) {
                Utils.closeKeyboard();
            }
        });

        acModulation.setOnClickListener(v -> {
            Utils.closeKeyboard();
        });

        // Modulation is set only here, never from typed text: "64 QAM" splits to "64", qam2in maps
        // it to TunerMode.QAM_64's mode, and that int is stored as a string. A first token that is
        // not an integer throws NumberFormatException.
        acModulation.setOnItemClickListener((parent, view, position, id) -> {
            String qamValue = (String) parent.getItemAtPosition(position);
            Utils.closeKeyboard();
            modulation = String.valueOf(qam2in(Integer.valueOf(qamValue.split(" ")[0])));

        });

        acRange.setOnClickListener(v -> {
            Utils.closeKeyboard();
        });

        // The dropdown item text is the key into searchRangeList, and the mapped integer becomes
        // the range sent with the search.
        acRange.setOnItemClickListener((parent, view, position, id) -> {
            Utils.closeKeyboard();
            Log("rangeKey : " + parent.getItemAtPosition(position));
            Log("rangeValue :" + String.valueOf(searchRangeList.get(parent.getItemAtPosition(position))));
            range = searchRangeList.get(parent.getItemAtPosition(position));
        });

        acOrder.setOnClickListener(v -> {
            Utils.closeKeyboard();
        });

        // Same lookup as for range, with orderByList keys as item text.
        acOrder.setOnItemClickListener((parent, view, position, id) -> {
            Utils.closeKeyboard();
            Log("orderBy : " + parent.getItemAtPosition(position));
            Log("rangeValue : " + String.valueOf(orderByList.get(parent.getItemAtPosition(position))));
            orderBy = orderByList.get(parent.getItemAtPosition(position));
        });


        // Frequency and symbol rate are re-read from the edit texts here, overriding the
        // item-click values, so typed input counts too.
        btnStartChannelSearchDvbC.setOnClickListener(v -> {
            frequency = tilFrequency.getEditText().getText().toString();
            symbolRate = tilSymbolRate.getEditText().getText().toString();

            Log("frequency" + frequency);
            Log("symbolRate" + symbolRate);

            // Manual mode needs frequency and modulation; annex A/C also needs symbol rate, while
            // annex B/ATSC sends the (hidden) symbol-rate text and lets openStartSearchFragment
            // replace it.
            if (scanType.equals("manual")) {
                if (TunerUtils.isDVBCAnnexACTunerType()) {
                    if ((!frequency.isEmpty()) && (!symbolRate.isEmpty()) && (!modulation.isEmpty())) {
                        networkSearch = chBoxNetworkScan.isChecked();
                        Log("SearchParameters");
                        Log("Frequency: " + frequency);
                        Log("SymbolRate: " + symbolRate);
                        Log("Modulation: " + modulation);
                        Log("NetworkSearch: " + networkSearch);
                        Log("StartSearching");
                        openStartSearchFragment(scanType, frequency, modulation, symbolRate, networkSearch);
                    } else {
                        displayEmptyFieldWarning();
                        Log("FillEverything");
                    }
                } else {
                    if ((!frequency.isEmpty()) && (!modulation.isEmpty())) {
                        networkSearch = chBoxNetworkScan.isChecked();
                        openStartSearchFragment(scanType, frequency, modulation, symbolRate, networkSearch);
                    } else {
                        displayEmptyFieldWarning();
                        Log("FillEverything");
                    }
                }
            } else if (scanType.equals("auto")) {

                if (TunerUtils.isDVBCAnnexACTunerType()) {
                    if ((!symbolRate.isEmpty() && (!modulation.isEmpty()))) {
                        networkSearch = chBoxNetworkScan.isChecked();

                        // The field scanType is reassigned rather than a local, so later clicks
                        // branch on the new value; "network" is sent when the box is checked.
                        if(networkSearch) {
                            scanType = "network";
                        } else {
                            scanType = "auto";
                        }

                        Log("SearchParameters");
                        Log("SymbolRate: " + symbolRate);
                        Log("Modulation: " + modulation);
                        Log("StartSearching");

                        openStartSearchFragment(scanType, frequency, modulation, symbolRate, networkSearch);

                    } else {
                        displayEmptyFieldWarning();
                        Log("FillEverything");
                    }

                } else {
                    if (modulation.isEmpty()) {
                        displayEmptyFieldWarning();
                        Log("FillEverything");
                    } else {
                        networkSearch = chBoxNetworkScan.isChecked();

                        if(networkSearch) {
                            scanType = "network";
                        } else {
                            scanType = "auto";
                        }

                        Log("SearchParameters");

                        Log("Modulation: " + modulation);

                        openStartSearchFragment(scanType, frequency, modulation, symbolRate, networkSearch);
                    }
                }


            }

        });

        return generalView;
    }

    /**
     * Maps a QAM order to the tuner's mode code; 16, 32, 64, 128 and 256 map to their TunerMode
     * constants.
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
        // Any other order falls back to QAM 256, so an unexpected dropdown value still yields a
        // mode instead of failing.
        return TunerMode.QAM_256.getTunerMode();
    }

    private void clearData() {

        freqList = new TreeMap<Integer, String>();
        qamList = new TreeMap<Integer, String>();
        srList = new TreeMap<String, Integer>();
        freqKeys.clear();
        freqValues.clear();
        qamValues.clear();
        srKeys.clear();
        srValues.clear();

    }
    /**
     * Takes the shared TunerUtils range and order tables and turns their keys into the dropdown
     * items.
     */
    private void buildRangeAndOrder() {
        searchRangeList = TunerUtils.searchRangeList;
        orderByList = TunerUtils.orderByList;

        rangeKeys = new ArrayList<String>(searchRangeList.keySet());
        orderKeys = new ArrayList<String>(orderByList.keySet());

        setAutoCompleteAdapter(acRange,rangeKeys);
        setAutoCompleteAdapter(acOrder,orderKeys);

        // Preselects the first range item and the second order item as display text only (false
        // skips filtering); the order table must have at least two entries or getItem(1) throws.
        // The range and orderBy fields are not updated by this.
        acRange.setText(acRange.getAdapter().getItem(0).toString(), false);
        acOrder.setText(acOrder.getAdapter().getItem(1).toString(), false);
    }

    /**
     * Builds the annex A/C dropdowns from the EU frequency table, the J.83 A/C QAM table and the
     * common symbol-rate table, appending to lists that clearData emptied.
     */
    private void buildForAnnexAC() {


        freqList = TunerUtils.freqChListEU;
        qamList = TunerUtils.qamListJ83AC;
        srList = TunerUtils.srList;

        // Each frequency key becomes an item such as "474000 KHz", in the map's iteration order.
        freqKeys = new ArrayList<Integer>(freqList.keySet());
        for (Integer freqKey : freqKeys) {
            Log("FrequencyValues: " + freqKey);
            freqValues.add(freqKey + " KHz");
        }

        // The map value, not the key, is shown; it must start with a number so the modulation
        // listener can parse the first token.
        Iterator<Map.Entry<Integer, String>> iterQam = qamList.entrySet().iterator();
        while (iterQam.hasNext()) {
            Map.Entry<Integer, String> entryQam = iterQam.next();
            Log("QamValues: " + entryQam.getKey());
            qamValues.add(entryQam.getValue() + " QAM");
        }

        // Symbol-rate keys are shown with an "SR: " prefix, and that prefixed text is what the
        // start button sends.
        srKeys = new ArrayList<String>(srList.keySet());
        for (String srKey : srKeys) {
            Log("SymbolRateValues: " + srKey);
            srValues.add("SR: " + srKey);
        }

        setAutoCompleteAdapter(acFrequency,freqValues);
        setAutoCompleteAdapter(acModulation,qamValues);
        setAutoCompleteAdapter(acSymbolRate,srValues);

    }

    /**
     * Same as buildForAnnexAC but with the J.83B tables, and the symbol-rate field is hidden
     * because openStartSearchFragment supplies the rate from the modulation.
     */
    private void buildForAnnexB() {

        acSymbolRate.setVisibility(View.GONE);
        tilSymbolRate.setVisibility(View.GONE);
        freqList = TunerUtils.freqChListJ83B;
        qamList = TunerUtils.qamListJ83B;
        srList = TunerUtils.srListJ83B;

        freqKeys = new ArrayList<Integer>(freqList.keySet());
        for (Integer freqKey : freqKeys) {
            Log("FrequencyValues: " + freqKey);
            freqValues.add(freqKey + " KHz");
        }

        Iterator<Map.Entry<Integer, String>> iterQam = qamList.entrySet().iterator();
        while (iterQam.hasNext()) {
            Map.Entry<Integer, String> entryQam = iterQam.next();
            Log("QamValues: " + entryQam.getKey());
            qamValues.add(entryQam.getValue() + " QAM");
        }

        srKeys = new ArrayList<String>(srList.keySet());
        for (String srKey : srKeys) {
            Log("SymbolRateValues: " + srKey);
            srValues.add("SR: " + srKey);
        }

        setAutoCompleteAdapter(acFrequency,freqValues);
        setAutoCompleteAdapter(acModulation,qamValues);
        setAutoCompleteAdapter(acSymbolRate,srValues);

    }

    /**
     * Binds the list directly as the adapter's items, using the activity's static context and the
     * mobile dropdown row layout.
     */
    private void setAutoCompleteAdapter(AutoCompleteTextView at, List<String> keys) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChannelSearchActivity.chSearchCtx, R.layout.mobile_dropdown_item, keys);
        at.setAdapter(adapter);
    }

    /**
     * Sends the search parameters as strings, exactly as shown in the form (suffixes included),
     * plus range, order and the network flag, then shows the searching fragment.
     */
    private void openStartSearchFragment(String scanType, String frequency, String modulation, String symbolRate, boolean networkSearch) {

        if (TunerUtils.isDVBCAnnexBTunerType() || TunerUtils.isATSCJ83TunerType()) {

            // For annex B and ATSC J.83 the symbol rate follows the modulation code: a code of "2"
            // gives "SR: 5056" and "4" gives "SR: 5360"; any other code keeps the text read from
            // the hidden field.
            if (modulation.equals("2")) {

                symbolRate = "SR: 5056";

            } else if (modulation.equals("4")) {

                symbolRate = "SR: 5360";
            }

        }

        Bundle bundle = new Bundle();
        bundle.putString("tunerType", "DVB-C");
        bundle.putString("scanType", scanType);
        bundle.putString("frequency", frequency);
        bundle.putString("modulation", modulation);
        bundle.putString("symbolRate", symbolRate);
        bundle.putInt("range", range);
        bundle.putInt("order", orderBy);
        bundle.putBoolean("networkSearch", networkSearch);

        channelSearchingFragment = new MobileChannelSearchingFragment();
        channelSearchingFragment.setArguments(bundle);

        // Replaces the form in frameChannelSearch and adds it to the back stack, so Back returns
        // to this form.
        ChannelSearchActivity.fragmentManager
                .beginTransaction()
                .replace(R.id.frameChannelSearch, channelSearchingFragment,"MobileChannelSearchingFragment")
                .addToBackStack("MobileChannelSearchingFragment")
                .commit();

    }


    /**
     * Shows a modal alert whose OK button only dismisses it; the form keeps its current values.
     */
    private void displayEmptyFieldWarning() {

        Log("displayEmptyFieldWarning");

        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSearchActivity.chSearchCtx);
        builder.setTitle(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_title);
        builder.setMessage(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Same dialog pattern as the empty-field warning, with the invalid-frequency title and
     * message.
     */
    private void displayInvalidFrequency() {

        Log("displayEmptyFieldWarning");

        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSearchActivity.chSearchCtx);
        builder.setTitle(R.string.string_app_dvbc_search_frag_invalid_freq_alert_title);
        builder.setMessage(R.string.string_app_dvbc_search_frag_invalid_freq_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The body is empty, so every Log call in this class produces no output.
     */
    private void Log(String message) {
    }
}
