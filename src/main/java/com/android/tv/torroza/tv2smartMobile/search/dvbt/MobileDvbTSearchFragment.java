/*
 * Collects the parameters for a DVB-T channel scan and starts the scan screen. onCreateView reads
 * "scanType" and "searchRegion" from the arguments and resets the list state. It then shows or
 * hides the manual-parameter block for that region and scan type, and fills the frequency,
 * bandwidth, range and order dropdowns from TunerUtils tables. Dropdown clicks update the fields
 * frequency, bandwith, range and orderBy. The start button checks these fields and bundles them,
 * with a fixed tuner type "DVB-T", into MobileChannelSearchingFragment, which goes on the back
 * stack. The header views and scanType are static and shared with regionSelected, so they must be
 * bound before it runs.
 */
package com.android.tv.torroza.tv2smartMobile.search.dvbt;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobileDvbTSearchFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "MobileDvbTSearchFragment";
    /**
     * Static, like the three header views below, so regionSelected can reach them without an
     * instance; the latest inflated layout wins.
     */
    static View generalView;
    /**
     * Set from the arguments, but the start button may overwrite it with "network" or "auto" in
     * the non-manual branch.
     */
    private static String scanType;
    private static ImageView imgDvbTSearchType;
    private static TextView txtDvbTSearchType;
    private static TextView txtDvbTSearchDesc;

    private View viewBandwithDvbT;

    private TextInputLayout tilFrequency;
    private TextInputLayout tilOrder;
    private TextInputLayout itBandwithDvbT;

    LinearLayout linManuelParemeters;

    private Button btnStartChannelSearchDvbT;

    private AutoCompleteTextView acFrequencyDvbT;
    private AutoCompleteTextView acBandwithDvbT;
    private AutoCompleteTextView acRange;
    private AutoCompleteTextView acOrder;

    private MaterialCheckBox chBoxNetworkScanDvbT;

    /**
     * freqKeys holds the frequency table's keys, and freqValues holds their labels in the same
     * order; the bandwidth pair works the same way.
     */
    List<Integer> freqKeys = new ArrayList<>();
    List<String> freqValues = new ArrayList<>();
    List<Integer> bwKeys = new ArrayList<>();
    List<String> bwValues = new ArrayList<>();

    /**
     * The key lists of the range and order tables, used directly as dropdown items.
     */
    List<String> rangeKeys = new ArrayList<>();
    List<String> orderKeys = new ArrayList<>();

    /**
     * An empty string means "not chosen yet". The start button checks isEmpty on these before
     * starting a manual scan.
     */
    private String frequency = "";
    private String bandwith = "";
    private String region;

    /**
     * Both stay at 0 until the user clicks an item in the matching dropdown.
     */
    private int range = 0;
    private int orderBy = 0;
    private boolean networkSearch = false;

    private MobileChannelSearchingFragment channelSearchingFragment;

    /**
     * Start as empty TreeMaps. The buildFor methods point them at the shared TunerUtils tables, so
     * the order of the dropdowns then follows those tables.
     */
    private Map<Integer, String> freqList = new TreeMap<>();
    private Map<Integer, String> bwList = new TreeMap<>();
    private Map<String, Integer> searchRangeList = new TreeMap<>();
    private Map<String, Integer> orderByList = new TreeMap<>();

    /**
     * The header title is the raw scanType string, for example "manual" or "auto", not a string
     * resource.
     */
    public static void regionSelected(){
        txtDvbTSearchType.setText(scanType);
        txtDvbTSearchDesc.setText(R.string.string_app_please_select_search_parameters);
        Glide.with(generalView).load(R.drawable.ic_scan_terrestrial).into(imgDvbTSearchType);
    }

    public MobileDvbTSearchFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_dvb_t_search_fragment, container, false);

        imgDvbTSearchType = (ImageView) generalView.findViewById(R.id.imgDvbTSearchType);
        txtDvbTSearchType = (TextView) generalView.findViewById(R.id.txtDvbTSearchType);
        txtDvbTSearchDesc = (TextView) generalView.findViewById(R.id.txtDvbTSearchDesc);

        chBoxNetworkScanDvbT = (MaterialCheckBox) generalView.findViewById(R.id.chBoxNetworkScanDvbT);

        btnStartChannelSearchDvbT = (Button) generalView.findViewById(R.id.btnStartChannelSearchDvbT);

        tilFrequency = (TextInputLayout) generalView.findViewById(R.id.tilFrequency);
        linManuelParemeters = (LinearLayout) generalView.findViewById(R.id.linManuelParemeters);

        acFrequencyDvbT = (AutoCompleteTextView) generalView.findViewById(R.id.acFrequencyDvbT);
        acBandwithDvbT = (AutoCompleteTextView) generalView.findViewById(R.id.acBandwithDvbT);
        acRange = (AutoCompleteTextView) generalView.findViewById(R.id.acRange);
        acOrder = (AutoCompleteTextView) generalView.findViewById(R.id.acOrder);

        tilOrder = (TextInputLayout) generalView.findViewById(R.id.tilOrder);

        itBandwithDvbT = (TextInputLayout) generalView.findViewById(R.id.itBandwithDvbT);

        viewBandwithDvbT = generalView.findViewById(R.id.viewBandwithDvbT);

        // Both keys must be present: region and scanType are compared with equals below, and
        // neither is checked for null.
        scanType = getArguments().getString("scanType");
        region = getArguments().getString("searchRegion");

        // Runs before any buildFor method, so lists filled by an earlier onCreateView on the same
        // instance are not appended to again.
        clearData();

        // This tuner type hides the order dropdown. The start button also forces its bandwidth to
        // "6".
        if(TunerUtils.isATSCVSB8TunerType()){
            tilOrder.setVisibility(View.GONE);
        }

        // Only the regions EU, USA and HAITI, each with scanType "manual" or "auto", fill the
        // dropdowns. Any other pair leaves them empty and the manual block at its layout default.
        if(region.equals("EU")) {
            if (scanType.equals("manual")) {
                // Numeric input, because the start button reads the typed frequency text straight
                // from the field.
                acFrequencyDvbT.setInputType(InputType.TYPE_CLASS_NUMBER);
                linManuelParemeters.setVisibility(View.VISIBLE);
                regionSelected();
                buildForEU();
            }else if (scanType.equals("auto")){
                linManuelParemeters.setVisibility(View.GONE);
                regionSelected();
                buildForEU();
            }
        }

        else if(region.equals("USA")) {
            if (scanType.equals("manual")) {
                // USA manual scans hide the bandwidth field, since the start button always sends
                // "6" for USA.
                itBandwithDvbT.setVisibility(View.GONE);
                viewBandwithDvbT.setVisibility(View.GONE);
                linManuelParemeters.setVisibility(View.VISIBLE);
                acFrequencyDvbT.setInputType(InputType.TYPE_CLASS_NUMBER);
                regionSelected();
                buildForUSA();
            }else if (scanType.equals("auto")){
                linManuelParemeters.setVisibility(View.GONE);
                regionSelected();
                buildForUSA();
            }
        }

        else if(region.equals("HAITI")) {
            if (scanType.equals("manual")) {
                linManuelParemeters.setVisibility(View.VISIBLE);
                acFrequencyDvbT.setInputType(InputType.TYPE_CLASS_NUMBER);
                regionSelected();
                buildForTeleHaiti();
            }else if (scanType.equals("auto")) {
                linManuelParemeters.setVisibility(View.GONE);
                regionSelected();
                buildForTeleHaiti();
            }
        }

        // Stores the whole label, for example "474000 KHz" for key 474000. In manual mode the
        // start button replaces it with the field's current text.
        acFrequencyDvbT.setOnItemClickListener((parent, view, position, id) ->
                frequency = parent.getItemAtPosition(position).toString());

        acBandwithDvbT.setOnClickListener(view -> Utils.closeKeyboard());

        // Stores the full label, for example "BW: 8 MHz" for a table value of 8, not just the
        // number.
        acBandwithDvbT.setOnItemClickListener((parent, view, position, id) ->
                bandwith = parent.getItemAtPosition(position).toString());

        acRange.setOnClickListener(view -> Utils.closeKeyboard());

        acRange.setOnItemClickListener((parent, view, position, id) -> {
            Utils.closeKeyboard();
            Log("rangeKey : "+ parent.getItemAtPosition(position));
            Log("rangeValue :" + String.valueOf(searchRangeList.get(parent.getItemAtPosition(position))));
            // Looks the clicked label up in searchRangeList and unboxes the mapped value. A label
            // missing from the table would unbox null.
            range = (searchRangeList.get(parent.getItemAtPosition(position))).intValue();
        });

        acOrder.setOnClickListener(view -> Utils.closeKeyboard());

        acOrder.setOnItemClickListener((parent, view, position, id) -> {
            Utils.closeKeyboard();
            Log("orderBy : "+ parent.getItemAtPosition(position));
            Log("rangeValue : "+ String.valueOf(orderByList.get(parent.getItemAtPosition(position))));
            // Same lookup as the range dropdown, against orderByList.
            orderBy = (orderByList.get(parent.getItemAtPosition(position))).intValue();
        });

        btnStartChannelSearchDvbT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual scans read the typed frequency and require it to be non-empty. Auto scans
                // skip every check.
                if(scanType.equals("manual")){
                    frequency = tilFrequency.getEditText().getText().toString();

                    // Applies before the region test, so this tuner type sends "6" in every
                    // region.
                    if (TunerUtils.isATSCVSB8TunerType()){
                        bandwith = "6";
                    }

                    // Outside USA both frequency and bandwidth are required. In USA only frequency
                    // is required, and bandwidth is fixed at "6".
                    if(!region.equals("USA")){
                        if((!frequency.isEmpty()) && (!bandwith.isEmpty())) {
                            networkSearch = chBoxNetworkScanDvbT.isChecked();
                            openStartSearchFragment(scanType, frequency, bandwith, region, networkSearch, range, orderBy);
                        }else{
                            displayEmptyFieldWarning();
                        }
                    }else{
                        bandwith = "6";
                        if(!frequency.isEmpty()){
                            networkSearch = chBoxNetworkScanDvbT.isChecked();
                            Log("SearchParameters");
                            Log("Frequency: " + frequency);
                            Log("Bandwith: " + bandwith);
                            Log("Region: " + region);
                            Log("NetworkSearch: " + networkSearch);
                            Log("range: " + range);
                            Log("order: " + orderBy);
                            Log("scanType: " + scanType);
                            openStartSearchFragment(scanType, frequency, bandwith, region, networkSearch, range, orderBy);
                        }else{
                            displayEmptyFieldWarning();
                        }
                    }
                }else{
                    // In auto mode the checkbox changes the scan type to "network" instead of
                    // setting networkSearch. networkSearch keeps whatever value it already had,
                    // which is false unless set earlier.
                    if(chBoxNetworkScanDvbT.isChecked()){
                        scanType = "network";
                    }else{
                        scanType = "auto";
                    }
                    openStartSearchFragment(scanType, frequency, bandwith, region, networkSearch, range, orderBy);
                }
            }
        });
        return generalView;
    }

    private void displayEmptyFieldWarning(){
        Log("displayEmptyFieldWarning");
        // Built on the activity's static context rather than this fragment's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSearchActivity.chSearchCtx);
        builder.setTitle(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_title);
        builder.setMessage(R.string.string_app_dvbc_dvbt_search_frag_empty_alert_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Backs the dropdown with the given list and the mobile_dropdown_item row layout.
     */
    private void setAutoCompleteAdapter(AutoCompleteTextView autoCompleteView, List<String> list, Context context){
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.mobile_dropdown_item, list);
        autoCompleteView.setAdapter(arrayAdapter);
    }

    /**
     * Points the two maps at new empty maps and empties the four frequency and bandwidth lists.
     * The buildFor methods only append labels, so those lists must start empty.
     */
    private void clearData(){
        // Reassign rather than clear: these may point at the shared TunerUtils tables
        freqList = new TreeMap<>();
        bwList = new TreeMap<>();
        freqKeys.clear();
        freqValues.clear();
        bwKeys.clear();
        bwValues.clear();
    }

    /**
     * ISDB-T, ATSC J83 and ATSC VSB8 tuners take the USA frequency table even for the EU region;
     * only other tuners use the EU table.
     */
    private void buildForEU(){
        if(TunerUtils.isISDBTTunerType()) {
            freqList = TunerUtils.freqChListUSA;
        }else if (TunerUtils.isATSCJ83TunerType()) {
            freqList = TunerUtils.freqChListUSA;
        } else if (TunerUtils.isATSCVSB8TunerType()) {
            freqList = TunerUtils.freqChListUSA;
            // INVISIBLE hides the bandwidth field but keeps its space in the layout.
            itBandwithDvbT.setVisibility(View.INVISIBLE);
        } else {
            freqList = TunerUtils.freqChListEU;
        }

        bwList = TunerUtils.bwList;

        // Copies the keys in the table's iteration order and adds one label per key, for example
        // 474000 becomes "474000 KHz".
        freqKeys = new ArrayList<>(freqList.keySet());
        for(Integer freq : freqKeys) {
            Log("FrequencyValues: " + freq);
            freqValues.add(freq + " KHz");
        }

        // The raw Map.Entry is fine here because only the value is concatenated into the label.
        for(Map.Entry m : bwList.entrySet()) {
            bwValues.add("BW: " + m.getValue() + " MHz");
        }

        searchRangeList = TunerUtils.searchRangeList;
        orderByList = TunerUtils.orderByList;

        // The keys are copied into lists because the adapters need lists.
        rangeKeys = new ArrayList<>(searchRangeList.keySet());
        orderKeys = new ArrayList<>(orderByList.keySet());

        setAutoCompleteAdapter(acRange, rangeKeys, ChannelSearchActivity.chSearchCtx);
        setAutoCompleteAdapter(acOrder, orderKeys, ChannelSearchActivity.chSearchCtx);

        // Preselects the first range entry and the second order entry; getItem(1) needs at least
        // two order entries. Passing false fills the text without filtering the dropdown or
        // setting range or orderBy.
        acRange.setText(acRange.getAdapter().getItem(0).toString(), false);
        acOrder.setText(acOrder.getAdapter().getItem(1).toString(), false);

        setAutoCompleteAdapter(acFrequencyDvbT, freqValues, ChannelSearchActivity.chSearchCtx);
        setAutoCompleteAdapter(acBandwithDvbT, bwValues, ChannelSearchActivity.chSearchCtx);


    }

    /**
     * Same steps as buildForEU, but it always uses the USA frequency table and does not check the
     * tuner type.
     */
    private void buildForUSA(){
        freqList = TunerUtils.freqChListUSA;
        bwList = TunerUtils.bwList;

        freqKeys = new ArrayList<>(freqList.keySet());
        for(Integer freq : freqKeys) {
            Log("FrequencyValues: " + freq);
            freqValues.add(freq + " KHz");
        }

        for(Map.Entry m : bwList.entrySet()) {
            bwValues.add("BW: " + m.getValue() + " MHz");
        }

        searchRangeList = TunerUtils.searchRangeList;
        orderByList = TunerUtils.orderByList;

        rangeKeys = new ArrayList<>(searchRangeList.keySet());
        orderKeys = new ArrayList<>(orderByList.keySet());

        setAutoCompleteAdapter(acRange, rangeKeys, ChannelSearchActivity.chSearchCtx);
        setAutoCompleteAdapter(acOrder, orderKeys, ChannelSearchActivity.chSearchCtx);

        acRange.setText(acRange.getAdapter().getItem(0).toString(), false);
        acOrder.setText(acOrder.getAdapter().getItem(1).toString(), false);

        setAutoCompleteAdapter(acFrequencyDvbT, freqValues, ChannelSearchActivity.chSearchCtx);
        setAutoCompleteAdapter(acBandwithDvbT, bwValues, ChannelSearchActivity.chSearchCtx);
    }

    /**
     * Same steps again, using the Haiti frequency table.
     */
    private void buildForTeleHaiti(){
        freqList = TunerUtils.freqChListHaiti;
        bwList = TunerUtils.bwList;

        freqKeys = new ArrayList<>(freqList.keySet());
        for(Integer freq : freqKeys) {
            Log("FrequencyValues: " + freq);
            freqValues.add(freq + " KHz");
        }

        for(Map.Entry m : bwList.entrySet()) {
            bwValues.add("BW: " + m.getValue() + " MHz");
        }

        searchRangeList = TunerUtils.searchRangeList;
        orderByList = TunerUtils.orderByList;

        rangeKeys = new ArrayList<>(searchRangeList.keySet());
        orderKeys = new ArrayList<>(orderByList.keySet());

        setAutoCompleteAdapter(acRange, rangeKeys, ChannelSearchActivity.chSearchCtx);
        setAutoCompleteAdapter(acOrder, orderKeys, ChannelSearchActivity.chSearchCtx);

        acRange.setText(acRange.getAdapter().getItem(0).toString(), false);
        acOrder.setText(acOrder.getAdapter().getItem(1).toString(), false);

        setAutoCompleteAdapter(acFrequencyDvbT, freqValues, ChannelSearchActivity.chSearchCtx);
        setAutoCompleteAdapter(acBandwithDvbT, bwValues, ChannelSearchActivity.chSearchCtx);

    }

    /**
     * Packs every parameter into the Bundle keys the searching screen reads, with "tunerType"
     * fixed to "DVB-T". It replaces frameChannelSearch and is added to the back stack, so Back
     * returns to this form.
     */
    private void openStartSearchFragment(String scanType, String frequency, String bandwith, String region, boolean networkSearch, int range, int order){
        Bundle bundle = new Bundle();
        bundle.putString("tunerType", "DVB-T");
        bundle.putString("scanType", scanType);
        bundle.putString("frequency", frequency);
        bundle.putString("bandwith", bandwith);
        bundle.putString("region", region);
        bundle.putBoolean("networkSearch", networkSearch);
        bundle.putInt("range", range);
        bundle.putInt("order", order);

        channelSearchingFragment = new MobileChannelSearchingFragment();
        channelSearchingFragment.setArguments(bundle);

        ChannelSearchActivity.fragmentManager.beginTransaction()
                .replace(R.id.frameChannelSearch, channelSearchingFragment,
                        "MobileChannelSearchingFragment")
                .addToBackStack("MobileChannelSearchingFragment")
                .commit();
    }

    /**
     * Does nothing, but the string arguments passed to it are still built before each call.
     */
    private void Log(String msg){
    }
}
