/*
 * Runs one channel scan, chosen by the "tunerType" and "scanType" arguments, and shows its signal
 * levels, progress and the names of the channels it finds. onCreateView reads the arguments and
 * sets a listener on the shared dongle object. It then starts cable, terrestrial, manual IPTV or
 * list-download scans at once, while satellite scans wait for onStart, after the port count has
 * been read from the cached INI file. Dongle scan-result callbacks are parsed into ScanInfo, which
 * drives the views; a completed result starts UpdateChannelDataBaseAsyncTask, which copies the
 * dongle's channel and bouquet lists into the database and then calls onScanFinished. The finish
 * button either cancels the scan and unwinds the back stack, or ends the activity with a result
 * code.
 */
package com.android.tv.torroza.tv2smartMobile.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.dvbs.MobileDvbSSearchFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.ScanInfo;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.ui.scan.iptv.MultiCastChannelListDownload;
import com.android.tv.torroza.ui.scan.iptv.MultiCastTaskInterface;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.utils.XMLParsers;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Class definition that provides ui and process mechanism of searching broadcast
 * channels from connected tuner
 */
public class MobileChannelSearchingFragment extends Fragment implements MultiCastTaskInterface {
    private static final String TAG = "MobileChannelSearchingFragment";
    private static final boolean DEBUG = false;

    /**
     * Root view from onCreateView; every view field below is looked up from it once.
     */
    View generalView;

    private ProgressBar pbarSNR;
    private ProgressBar pBarAGC;
    private ProgressBar pBarProgress;

    private TextView txtSNRPercent;
    private TextView txtAGCPercent;
    private TextView txtProgressPercent;
    private TextView txtSearchStatus;
    private TextView txtFoundChannels;

    private LinearLayout linSnr;
    private LinearLayout linAGC;
    private LinearLayout linProgress;

    private ListView lvChannelSearchResult;
    private Button btnChannelSearchFinish;

    /**
     * Shared scan-state singleton; each broadcast scan result XML is parsed into it, and its
     * getters feed the signal, progress and transponder views.
     */
    private final ScanInfo mScanInfo = ScanInfo.getInstance();

    private TorrozaDongleInit dongleObject;

    /**
     * Messages cycled by updateSearchStatus; onUpdateTpInfo builds its status text from string
     * resources instead.
     */
    private final String searchStatus[] = {
            "Tuning...", "Please wait,scan in progress",
            "Start scan..", "Please wait,scan in progress...",
            "Getting scanned data length...", "Loading scanned data..."};

    /**
     * Shared channel store; scan results replace its channel, bouquet, IPTV or OTT lists depending
     * on the scan path.
     */
    private ChannelListManager mChannelListManager;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    /**
     * Latest TV and radio counts, overwritten by each onUpdateTpInfo call and summed by
     * finishSearch; foundTV starts at the default zero.
     */
    private int foundTV;
    private int foundRADIO = 0;
    private int scanTypeNumber = 0;

    /**
     * Whether the status parsed from the previous scan result was complete; onGetScanResultXml
     * reads it before refreshing it, and the IPTV download callback sets it to true.
     */
    private boolean scanComplete = false;

    /**
     * Names from the last channel list shown in the list view, from either a dongle scan result or
     * a downloaded IPTV list.
     */
    private ArrayList<String> mChannelNameList;

    /**
     * IPTV source address and port taken from the arguments; the "1234" default stays only on
     * paths that read the server alone.
     */
    private String multiCastServer = "";
    private String multiCastPort = "1234";
    private int multiCastProtocol = 0;

    /**
     * Count of names in the last received list; it is -1 until a list arrives, and onScanFinished
     * treats any value up to zero as nothing found.
     */
    private int howManyChannelsFound = -1;

    /**
     * Raw scan arguments; frequency, symbolRate and bandwith keep display prefixes or units until
     * onCreateView strips them for parsing.
     */
    private String tunerType;
    private String scanType;
    private String frequency;
    private String region;
    private String modulation;
    private String symbolRate;
    private String bandwith;
    private String searchResult;
    private boolean networkSearch;

    /**
     * Tuner family passed to the cable scan calls, picked in onCreateView from the detected tuner;
     * it stays null when no check matches.
     */
    private TunerType annexType;
    private int range;
    private int order;

    /**
     * 1-based satellite port being scanned; it selects the INI section "tunerMode" plus this
     * number, and grows as ports are skipped or finished.
     */
    private int currentTunerInput = 1;
    /**
     * Satellite port count from the INI "Mode" section; it stays 0 when loading fails, so no
     * automatic port scan starts.
     */
    private int tunerModeInput;
    /**
     * Per-port satellite settings, refilled by getDVBSPortconfig before each satellite scan call;
     * an empty SatName marks an unconfigured port.
     */
    private String SatName = "";
    private int LNB1;
    private int LNB2;
    private int centerFreq;
    private int unicableSAT;
    private int bandFreq;
    private int diseqc11;
    private int diseqc12;
    private int usals1;
    private int usals2;
    private int usals3;
    private int usals4;
    private String polarity;
    private String lnbPower;
    private String signalKhz;
    private String satPos;
    private int satLongitude;
    private int srInKhz;
    private int freqInKhz;
    /**
     * Search range, order and network flag for satellite scans, read per port from the INI file;
     * cable and terrestrial scans use range and order from the arguments instead.
     */
    private int searchRange = 0;
    private int orderBy = 0;
    private final int sortMode = 1;
    private boolean networkScan = false;

    public MobileChannelSearchingFragment() {
        // Required empty public constructor

    }

    /**
     * Binds the views and starts every non-satellite scan straight away; without an arguments
     * Bundle the getArguments() calls below fail with a null dereference.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_start_channel_search_fragment, container, false);

        pbarSNR = generalView.findViewById(R.id.pbarSNR);
        pBarAGC = generalView.findViewById(R.id.pBarAGC);
        pBarProgress = generalView.findViewById(R.id.pBarProgress);

        txtSNRPercent = generalView.findViewById(R.id.txtSNRPercent);
        txtAGCPercent = generalView.findViewById(R.id.txtAGCPercent);
        txtProgressPercent = generalView.findViewById(R.id.txtProgressPercent);
        txtSearchStatus = generalView.findViewById(R.id.txtSearchStatus);
        txtFoundChannels = generalView.findViewById(R.id.txtFoundChannels);

        linSnr = generalView.findViewById(R.id.linSnr);
        linAGC = generalView.findViewById(R.id.linAGC);
        linProgress = generalView.findViewById(R.id.linProgress);
        lvChannelSearchResult = generalView.findViewById(R.id.rvChannelSearchResult);
        btnChannelSearchFinish = generalView.findViewById(R.id.btnChannelSearchFinish);

        // Map the detected tuner to the type the scan calls take: ISDB-T and ATSC VSB8 share the
        // terrestrial value, and ATSC J.83 shares the Annex B value.
        if(TunerUtils.isDVBCAnnexACTunerType())
        {
            annexType = TunerType.DVBCAC;
        }
        else if(TunerUtils.isDVBCAnnexBTunerType())
        {
            annexType = TunerType.DVBCB;
        }
        else if(TunerUtils.isDVBTTunerType() )
        {
            annexType = TunerType.DVBTT;
        }
        else if(TunerUtils.isISDBTTunerType())
        {
            annexType = TunerType.DVBTT;
        }
        else if(TunerUtils.isATSCJ83TunerType())
        {
            annexType = TunerType.DVBCB;
        }
        else if(TunerUtils.isATSCVSB8TunerType())
        {
            annexType = TunerType.DVBTT;
        }
        else if(TunerUtils.isDVBSTunerType())
        {
            annexType = TunerType.DVBS2;
        }

        // The dongle object and its listener are set up before any scan call below uses
        // dongleObject.
        initDongleCommunication();
        mChannelListManager = ChannelListManager.getInstance();

        // tunerType and scanType are dereferenced without null checks here and in later callbacks,
        // so both arguments must be present.
        tunerType = getArguments().getString("tunerType");
        scanType = getArguments().getString("scanType");
        range  = getArguments().getInt("range");
        order = getArguments().getInt("order");

        Log("SearchParameters");
        Log("TunerType: " + tunerType);
        Log("ScanType: " + scanType);

        if(tunerType.equals("DVB-C"))
        {
            modulation = getArguments().getString("modulation");
            symbolRate = getArguments().getString("symbolRate","0");

            if(scanType.equals("auto"))
            {
                // Strip the display prefix before parsing, e.g. "SR: 6875" becomes 6875; text that
                // is still not numeric makes parseInt throw NumberFormatException.
                symbolRate = symbolRate.replace("SR: ","");
                scanTypeNumber = 1;
                dongleObject.startAutomaticDVBCScan(annexType,Integer.parseInt(modulation),Integer.parseInt(symbolRate),range,order);
            }
            else if(scanType.equals("manual"))
            {
                frequency = getArguments().getString("frequency");
                networkSearch = getArguments().getBoolean("networkSearch");
                Log("Frequency: " + frequency);
                Log("NetworkSearch: " + networkSearch);
                scanTypeNumber = 0;

                // e.g. "474000 KHz" becomes "474000" and "SR: 6875" becomes "6875" before both are
                // parsed.
                frequency = frequency.replace(" KHz", "");
                symbolRate = symbolRate.replace("SR: ","");

                Log("Frekans:" + frequency );
                Log("Frekans:" + Integer.parseInt(frequency) );
                dongleObject.startManualDVBCScan(annexType, Integer.parseInt(frequency), Integer.parseInt(modulation), Integer.parseInt(symbolRate), networkSearch, range, order);
            }
            else if(scanType.equals("network"))
            {
                frequency = getArguments().getString("frequency");
                networkSearch = getArguments().getBoolean("networkSearch");
                Log("NetworkSearch: " + networkSearch);
                scanTypeNumber = 0;

                // An empty frequency becomes "0" so parseInt does not throw; the network flag
                // passed below is true whatever networkSearch holds.
                if (frequency.isEmpty())
                    frequency = "0";

                frequency = frequency.replace(" KHz", "");
                symbolRate = symbolRate.replace("SR: ","");

                dongleObject.startManualDVBCScan(annexType, Integer.parseInt(frequency), Integer.parseInt(modulation), Integer.parseInt(symbolRate), true, range, order);
            }
        }
        else if(tunerType.equals("DVB-T"))
        {
            region = getArguments().getString("region");

            Log("Region: " + region);

            if(scanType.equals("auto"))
            {
                // Any region text containing "EU" passes 8 as the last argument, and every other
                // region passes 6.
                if(region.contains("EU"))
                    dongleObject.startAutomaticDVBTScan(range,order,0,8);
                else
                    dongleObject.startAutomaticDVBTScan(range,order,0,6);
                scanTypeNumber = 1;
            }
            else if(scanType.equals("network"))
            {
                // This call uses the range and order arguments.
                dongleObject.startManualDVBTScan(0,0,true,range,order,0);
            }
            else if(scanType.equals("manual"))
            {
                frequency = getArguments().getString("frequency");
                bandwith = getArguments().getString("bandwith");
                networkSearch = getArguments().getBoolean("networkSearch");
                scanTypeNumber = 0;
                Log("Frequency: " + frequency);
                Log("Bandwith: " + bandwith);
                Log("NetworkSearch: " + networkSearch);

                // e.g. a bandwidth of "BW: 8 MHz" becomes "8" after both replacements.
                frequency = frequency.replace(" KHz", "");
                bandwith = bandwith.replace("BW: ","");
                bandwith = bandwith.replace(" MHz", "");
                dongleObject.startManualDVBTScan(Integer.parseInt(frequency), Integer.parseInt(bandwith), networkSearch, range, order, 0);
            }
        }
        else if(tunerType.equals("IPTV-CAS"))
        {
            if(scanType.equals("multicast"))
            {
                // Signal, progress and status rows are hidden, since the scan-result handler skips
                // tuner readings for the "multicast" and "ott" scan types.
                linSnr.setVisibility(View.INVISIBLE);
                linAGC.setVisibility(View.INVISIBLE);
                linProgress.setVisibility(View.INVISIBLE);
                txtSearchStatus.setVisibility(View.INVISIBLE);

                // Server and port are joined into the download address by startIPTVScan.
                multiCastServer = getArguments().getString("multiCastServer");
                multiCastPort = getArguments().getString("multiCastPort");
                startIPTVScan();
            }
        }
        else if(tunerType.equals("IPTV-FREE"))
        {
            if(scanType.equals("ott"))
            {
                linSnr.setVisibility(View.INVISIBLE);
                linAGC.setVisibility(View.INVISIBLE);
                linProgress.setVisibility(View.INVISIBLE);
                txtSearchStatus.setVisibility(View.INVISIBLE);
                // Server and port are read here, but startOTTScan downloads from a fixed address.
                multiCastServer = getArguments().getString("multiCastServer");
                multiCastPort = getArguments().getString("multiCastPort");
                startOTTScan();
            }
        }
        else if(tunerType.equals("IPTV-MULTICAST"))
        {
            if(scanType.equals("multicast"))
            {
                linSnr.setVisibility(View.INVISIBLE);
                linAGC.setVisibility(View.INVISIBLE);
                linProgress.setVisibility(View.INVISIBLE);
                txtSearchStatus.setVisibility(View.INVISIBLE);
                multiCastServer = getArguments().getString("multiCastServer");
                // Only the server is read; startMulticastIPTVScan uses it as the whole download
                // address.
                startMulticastIPTVScan();
            }
        }
        else if(tunerType.equals("IPTV-MULTICAST-MANUAL"))
        {
            if(scanType.equals("manual-multicast"))
            {
                multiCastServer = getArguments().getString("multiCastServer");
                // Here the port arrives as an int, unlike the string port on the other IPTV paths;
                // it is turned into a string and parsed back for the call.
                multiCastPort = String.valueOf(getArguments().getInt("multiCastPort"));
                multiCastProtocol = getArguments().getInt("multiCastProtocol");

                dongleObject.startManualIPTVScan(multiCastProtocol,multiCastServer,Integer.parseInt(multiCastPort));
            }
        }
        else if (tunerType.equalsIgnoreCase("DVB-S2"))
        {
            try
            {
                // Load the cached satellite INI; for automatic scans with customer id 131 or 152,
                // a bundled raw resource is then loaded into the same Ini.
                Ini ini = new Ini();
                String iniPath = getActivity().getCacheDir() + MobileDvbSSearchFragment.CONFIG_INI_DVB_S2;
                File iniFile = new File(iniPath);
                ini.load(iniFile);

                // Scan at automatic search mode.
                if (scanType.equals("auto"))
                {
                    int dongleCustomerId = mDongleSessionInfo.getDongleCustomerId();
                    if (dongleCustomerId == 131) {
                        // The raw resource is looked up by name at run time; the stream is closed
                        // in finally even when load throws.
                        int rawConfigFile = TiViConConnectApp.getTiViConConnectApp_instance()
                                .getResources().getIdentifier("buyer_131_config_dvbs2",
                                        "raw", TiViConConnectApp.packageName);

                        InputStream inputStream = getActivity().getResources().openRawResource(rawConfigFile);
                        try {
                            ini.load(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } else if (dongleCustomerId == 152) {
                        int rawConfigFile = TiViConConnectApp.getTiViConConnectApp_instance()
                                .getResources().getIdentifier("buyer_152_config_dvbs2",
                                        "raw", TiViConConnectApp.packageName);

                        InputStream inputStream = getActivity().getResources().openRawResource(rawConfigFile);
                        try {
                            ini.load(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    }
                }

                // tunerModeInput bounds the port loop that onStart runs; on any caught exception
                // it keeps its default 0 and only a stack trace is printed.
                Profile.Section sectionMode = ini.get("Mode");
                tunerModeInput = sectionMode.get("tunerMode", int.class);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // For customer id 113, the finish button starts out disabled while its label still reads
        // the cancel string.
        if(mDongleSessionInfo.getDongleCustomerId() == 113) {
            btnChannelSearchFinish.setEnabled(!btnChannelSearchFinish.getText().equals(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_cancel)));
        }

        btnChannelSearchFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state: while it reads cancel, a click stops the
                // scan; once finishSearch sets it to finish, a click ends the activity with result
                // 25.
                if(btnChannelSearchFinish.getText().equals(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_cancel))) {
                    dongleObject.stopDVBScan();

                    // Multicast scans stay on this screen with a waiting label; the end of the
                    // scan comes from the download callbacks.
                    if (scanType.equals("multicast")) {
                        btnChannelSearchFinish.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_waiting));
                        return;
                    }

                    // Requests cnt minus 2 pops from the activity's manager and one from this
                    // fragment's, e.g. 2 plus 1 with 4 entries; with fewer than 3 entries only the
                    // final pop is requested.
                    int cnt = ChannelSearchActivity.fragmentManager.getBackStackEntryCount();
                    for(int i=0; i < cnt - 2; i++) {
                        ChannelSearchActivity.fragmentManager.popBackStack();
                    }
                    getFragmentManager().popBackStack();
                }
                else {
                    closeAfterScan(25);
                }
            }
        });

        return generalView;
    }

    /**
     * Returns to the caller of ChannelSearchActivity with the given result code and a "searchMenu"
     * extra of 1, then closes that activity.
     */
    private void closeAfterScan(int result)
    {
        Intent intent = new Intent();
        intent.putExtra("searchMenu", 1);
        ChannelSearchActivity.chSearchAct.setResult(result, intent);
        ChannelSearchActivity.chSearchAct.finish();
    }

    /**
     * Satellite scans start here, after onCreateView has set tunerModeInput. Automatic mode walks
     * the ports from currentTunerInput, while manual and network modes scan only that port, and
     * the last argument selects network search.
     */
    @Override
    public void onStart() {
        if (tunerType.equalsIgnoreCase("DVB-S2")) {
            if (scanType.equalsIgnoreCase("auto")) {
                getDVBSPortconfig(currentTunerInput);
                scanAutomaticDVBSByPorts();
            } else if (scanType.equals("manual")) {
                getDVBSPortconfig(currentTunerInput);

                // getDVBSPortconfig's result is not checked, so an unconfigured port scans with
                // whatever the satellite fields already hold.
                dongleObject.startManualDVBS2Scan(SatName,lnbPower,signalKhz,satPos,satLongitude,polarity,srInKhz,freqInKhz,LNB1,LNB2,centerFreq,diseqc11,searchRange,orderBy,false);
            }
            else if (scanType.equals("network"))
            {
                getDVBSPortconfig(currentTunerInput);

                dongleObject.startManualDVBS2Scan(SatName,lnbPower,signalKhz,satPos,satLongitude,polarity,srInKhz,freqInKhz,LNB1,LNB2,centerFreq,diseqc11,searchRange,orderBy,true);
            }
        }

        super.onStart();
    }

    /**
     * Starts an automatic scan on the first configured port from currentTunerInput up to
     * tunerModeInput and returns true, or returns false once the ports run out. E.g. with 3 ports
     * and port 1 unconfigured, it moves to port 2 and scans there; the next completed result then
     * moves on to port 3.
     */
    private boolean scanAutomaticDVBSByPorts() {
        if (tunerModeInput >=currentTunerInput) {
            if(getDVBSPortconfig(currentTunerInput)) {
                txtFoundChannels.setText(R.string.string_app_channel_searching_fragment_txt_set_next_lnb);
                dongleObject.startAutomaticDVBS2Scan(SatName,polarity,signalKhz,satPos,satLongitude,LNB1,LNB2,centerFreq,currentTunerInput,searchRange,orderBy,networkScan);

                return true;
            }
            else {
                txtFoundChannels.setText(R.string.string_app_channel_searching_fragment_txt_port_is_not_configured);
                // Skips the unconfigured port; the recursion depth is at most tunerModeInput.
                currentTunerInput++;
                return scanAutomaticDVBSByPorts();
            }
        }

        return false;
    }

    /**
     * Reads the INI section "tunerMode" plus inputNum into the satellite fields. It returns false
     * when inputNum exceeds tunerModeInput, when SatName is empty, or when the file cannot be
     * read.
     */
    private boolean getDVBSPortconfig(int inputNum) {
        Log("getInputConfig inputNum: " + inputNum);
        Log("getInputConfig tunerModeInput: " + tunerModeInput);

        if (tunerModeInput >= inputNum) {
            try {
                String iniPath = getActivity().getCacheDir() + MobileDvbSSearchFragment.CONFIG_INI_DVB_S2;
                File iniFile = new File(iniPath);
                Ini ini = new Ini();
                ini.load(iniFile);

                String sectionName = "tunerMode" + inputNum;
                Profile.Section section = ini.get(sectionName);

                SatName = section.get("SatName", String.class);

                // An empty satellite name marks an unconfigured port; the remaining keys are not
                // read, so only SatName has changed.
                if (SatName.isEmpty()) {
                    return false;
                }

                LNB1 = section.get("LNB1", int.class);
                LNB2 = section.get("LNB2", int.class);

                centerFreq = section.get("centerFreq", int.class);
                unicableSAT = section.get("unicableSAT", int.class);
                bandFreq = section.get("bandFreq", int.class);
                diseqc11 = section.get("diseqc11", int.class);
                diseqc12 = section.get("diseqc12", int.class);

                usals1 = section.get("usals1", int.class);
                usals2 = section.get("usals2", int.class);
                usals3 = section.get("usals3", int.class);
                usals4 = section.get("usals4", int.class);

                polarity = section.get("polarity", String.class);
                lnbPower = section.get("lnbPower", String.class);
                signalKhz = section.get("signalKhz", String.class);
                satPos = section.get("satPos", String.class);
                satLongitude = section.get("satLongitude", int.class);

                srInKhz = section.get("srInKhz", int.class);
                freqInKhz = section.get("freqInKhz", int.class);

                searchRange = section.get("searchRange", int.class);
                orderBy = section.get("orderBy", int.class);
                networkScan = section.get("networkScan", boolean.class);

                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Downloads the list in the background; the result comes back through
     * onDownloadIPTVChListTaskCompleted.
     */
    private void startMulticastIPTVScan() {
        MultiCastChannelListDownload ml = new MultiCastChannelListDownload(this, multiCastServer);
        ml.execute();
    }

    private void startIPTVScan()
    {
        // The address is server, a colon, the port and a fixed query path; nothing is added in
        // front of the server text.
        String server = multiCastServer + ":" + multiCastPort + "/iptvch_manager/public/index.php/getxml?mac=12345&id=12345&cardid=12345&group=TorroZa";
        MultiCastChannelListDownload ml = new MultiCastChannelListDownload(this, server);
        ml.execute();
    }

    private boolean isCoopelscaCostarica() {
        return mDongleSessionInfo.getDongleCustomerId()== 106;
    }

    private boolean isDiggTVItaly() {
        return mDongleSessionInfo.getDongleCustomerId()== 30;
    }

    private void startOTTScan()
    {
        // A fixed list address is used, so the server and port arguments do not affect this
        // download.
        String server = "http://iptv-server.example:11080/iptvch_manager/public/index.php/getxml?group=OTT";
        MultiCastChannelListDownload ml = new MultiCastChannelListDownload(this, server);
        ml.execute();
    }

    void initDongleCommunication() {
        // Takes the shared dongle object and sets a listener bound to this fragment; its callbacks
        // update this fragment's views and use the static activity context.
        dongleObject = TorrozaDongleInit.getInstance(ChannelSearchActivity.chSearchCtx);

        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener()
        {
            @Override
            public void onDongleCommunicationStatus(String msgDongleCommunicationStatus)
            {
                Log("DongleCommunicationStatus: " + msgDongleCommunicationStatus);
            }

            @Override
            public void onDongleCommunicationStatusHelpText(String msgDongleCommunicationStatusHelpText)
            {
                Log("DongleCommunicationStatusHelpText: " + msgDongleCommunicationStatusHelpText );
                // USB errors end the activity with result 27, and the listed communication
                // failures end it with 22; other texts are only logged. getActivity() is checked
                // first because it returns null once the fragment is detached.
                switch(msgDongleCommunicationStatusHelpText)
                {
                    case "MSG_COMMUNICATION_FAILED_USB_ERROR":
                        if(getActivity() != null) {
                            getActivity().setResult(27);
                            getActivity().finish();
                        }
                        break;
                    case "MSG_COMMUNICATION_FAILED_HDCP_VERSION":
                    case "COMMUNICATION_PERMISSION_ERROR":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_ROOT":
                    case "MSG_COMMUNICATION_FAILED_DONGLE_REMOVED":
                    case "MSG_COMMUNICATION_FAILED_HDCP_UNPLUG":
                    case "MSG_COMMUNICATION_FAILED":
                    case "MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO":
                        if(getActivity() != null) {
                            getActivity().setResult(22);
                            getActivity().finish();
                        }
                        break;
                }
            }

            @Override
            public void onUpgradeStatus(String msgUpgradeStatus, String msgUpgradeStatusHelpText)
            {
            }

            @Override
            public void onUpgradeStatusHelpText(String msgUpgradeStatusHelpText)
            {
            }

            @Override
            public void onDongleCommunicationStatusHelpText(byte[] bytebytesInfo)
            {
                Log("DongleCommunicationStatusHelpText" + bytebytesInfo.toString());
            }

            @Override
            public void onSwitchChannel(String msgSwitchChannelHelpText)
            {
            }

            @Override
            public void onDongleGetIntegerData(String msgDongleGetIntegerData, int msgDongleGetIntegerDataHelpCode, String msgDongleGetIntegerDataHelpText)
            {
                Log("DongleGetIntegerData: " + msgDongleGetIntegerData);
            }

            @Override
            public void onGetChannelListXml(String xmlStringData)
            {
                Log("GetChannelList: " + xmlStringData);

                Log("onGetChannelListXml");
                // Both error markers only finish the search; any other text replaces the stored
                // channel list with the parsed XML and then finishes.
                if (xmlStringData.equals("MSG_CHLIST_EMPTY")) {
                    finishSearch();
                }
                else if (xmlStringData.equals("MSG_CHLIST_XML_ERROR")) {
                    finishSearch();
                }
                else
                {
                    mChannelListManager.removeChannelList();
                    mChannelListManager.addChannelListToDatabase(mChannelListManager.getChannelListFromXml(xmlStringData));
                    finishSearch();
                }
            }

            @Override
            public void onGetChannelInfoXml(String xmlStringData)
            {
                Log("GetChannelInfo: " + xmlStringData);
            }

            @Override
            public void onGetBouquetListXml(String xmlStringData)
            {
                Log("GetBouquetListXml: " + xmlStringData);
            }

            @Override
            public void onGetChannelBouquetListXml(String xmlStringData)
            {
                Log("GetChannelBouquetListXml: " + xmlStringData);
            }

            @Override
            public void onGetChannelExtInfoXml(String xmlStringData)
            {
                Log("GetChannelExtInfoXml: " + xmlStringData);
            }

            @Override
            public void onGetChannelEpgXml(String xmlStringData)
            {
                Log("GetChannelEpgXml: " + xmlStringData);
            }

            @Override
            public void onGetAboutDongleXml(String xmlStringData)
            {
                Log("GetAboutDongleXml: " + xmlStringData);
            }

            @Override
            public void onGetScanResultXml(String xmlStringData, String xmlStringDataS1)
            {
                Log("GetScanResult: " + xmlStringData);
                Log("GetScanResultS1: " + xmlStringDataS1);

                // Tuner readings are parsed only for broadcast scans: SNR, AGC, progress out of
                // 100 and transponder info then update the views.
                if(!scanType.equals("ott") && !scanType.equals("multicast")) {
                    // scan result parse.
                    mScanInfo.parseScanResult(xmlStringData);

                    onUpdateSignalInfo(mScanInfo.getSnr(), mScanInfo.getAgc());
                    onScanStepCompleted(mScanInfo.getProgress(), 100);

                    onUpdateTpInfo(mScanInfo.getFreq(), mScanInfo.getSr(),
                            mScanInfo.getMode(), mScanInfo.getTv(),
                            mScanInfo.getRadio(), mScanInfo.getStatus());
                }

                // Only this result-type marker carries channel names; each such result refreshes
                // the list, the summary and the finish button.
                if (xmlStringDataS1.equals("CMD_CB_START_SCAN_RESULT_TYPE_DVB")) {
                    mChannelNameList = Utils.getChannelNamesFromXml(xmlStringData);
                    howManyChannelsFound = mChannelNameList.size();
                    showFoundedChannels(mChannelNameList);

                    finishSearch();

                    // scanComplete still holds the status of the previous result here, because it
                    // is refreshed only at the end of this method. For satellite scans the next
                    // port is tried first, and the database update runs only when no port is left.
                    if (scanComplete) {
                        if (tunerType.equals("DVB-S2")) {
                            currentTunerInput++;
                            if (!scanAutomaticDVBSByPorts())
                                new UpdateChannelDataBaseAsyncTask().execute();
                        } else {
                            new UpdateChannelDataBaseAsyncTask().execute();
                        }
                    }
                }

                // For IPTV scan types, getStatus() returns whatever ScanInfo last parsed, since
                // parsing is skipped above.
                scanComplete = mScanInfo.getStatus().equals("MSG_TUNER_SCAN_COMPLETE");
            }

            @Override
            public void onGetSignalStatus(String xmlStringData)
            {
                Log("GetSignalStatus: " + xmlStringData);
            }

            @Override
            public void onDongleUpgradeStatus(String msgDongleUpgradeStatus)
            {
                Log("DongleUpgradeStatus: " + msgDongleUpgradeStatus);
            }

            @Override
            public void onDongleUpgradeStatusHelpText(String msgDongleUpgradeStatusHelpText)
            {
                Log("DongleUpgradeStatusHelpText: " + msgDongleUpgradeStatusHelpText);
            }
        });
    }

    private void updateSignalStatus(String SNR, String AGC)
    {
        // Both strings must be numeric, or parseInt throws after the labels have already been set.
        txtSNRPercent.setText(SNR + "%");
        txtAGCPercent.setText(AGC + "%");

        pbarSNR.setProgress(Integer.parseInt(SNR));
        pBarAGC.setProgress(Integer.parseInt(AGC));
    }

    private void updateSearchStatus()
    {
        // Every message is posted with the same 1000 ms delay, so all of them run in array order
        // about a second later and the last one stays shown.
        for(int i = 0; i < searchStatus.length; i++)
        {
            final int index = i;
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    txtSearchStatus.setText(searchStatus[index]);
                }
            }, 1000);
        }
    }

    /**
     * Marks the scan done with full progress, an enabled button labelled finish, and a summary
     * from the last counts, e.g. 12 TV and 3 radio show a total of 15.
     */
    private void finishSearch()
    {
        pBarProgress.setProgress(100);
        btnChannelSearchFinish.setEnabled(true);
        btnChannelSearchFinish.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_finish));

        if(!scanType.equals("ott") || !scanType.equals("multicast")) {
            if ((foundTV + foundRADIO) == 0) {
                txtSearchStatus.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_txt_sorry_channels_cannot_found));
            } else {
                txtSearchStatus.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_txt_total) + (foundTV + foundRADIO) + ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_tv) + foundTV + ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_radio) + foundRADIO);
            }
        }
    }

    /**
     * A new adapter is set on each call, so the view shows only the latest names.
     */
    private void showFoundedChannels(ArrayList<String> channels) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ChannelSearchActivity.chSearchCtx,android.R.layout.simple_list_item_1,channels);
        lvChannelSearchResult.setAdapter(adapter);
    }

    /**
     * A negative reading leaves its bar and label unchanged; a valid one turns off indeterminate
     * mode and is shown on a 0 to 100 scale.
     */
    private void onUpdateSignalInfo(final int SNR, final int AGC)
    {
        Log("updateSignalInfo AGC: "+ AGC  +" SNR : " + SNR);
        if (SNR >= 0) {
            if (pbarSNR != null) {
                pbarSNR.setIndeterminate(false);
                pbarSNR.setMax(100);
                pbarSNR.setProgress(SNR);
                txtSNRPercent.setText(SNR + "%");
            }
        }

        if (AGC >= 0){
            if (pBarAGC != null) {
                pBarAGC.setIndeterminate(false);
                pBarAGC.setMax(100);
                pBarAGC.setProgress(AGC);
                txtAGCPercent.setText(AGC + "%");
            }
        }
    }

    /**
     * The bar's max is set to IntermediateResults, so Percent shows directly when the caller
     * passes 100; a max of zero or less skips the update.
     */
    private void onScanStepCompleted(final int Percent, final int IntermediateResults)
    {
        if (IntermediateResults > 0){
            if (pBarProgress != null) {
                pBarProgress.setIndeterminate(false);
                pBarProgress.setMax(IntermediateResults);
                pBarProgress.setProgress(Percent);
                txtProgressPercent.setText(Percent + "%");
            }
        }
    }

    /**
     * Builds the status line from one transponder update and stores its TV and radio counts for
     * finishSearch.
     */
    private void onUpdateTpInfo(final int Freq, final int SR, final int Mode, final int TV, final int Radio, final String Status)
    {
        foundTV = TV;
        foundRADIO = Radio;

        String units = "";
        String mod = "";

        String freq = String.valueOf(Freq);

        // Satellite frequencies get " MHz". For other tuners, values of 4 digits or fewer get "00
        // kHz", so 4740 shows as 474000 kHz, and longer values get "KHz" with no space.
        if (TunerUtils.isDVBSTunerType())
            units = " MHz";
        else {
            if (freq.length() <= 4) {
                units = "00 kHz";
            } else {
                units = "KHz";
            }
        }

        // Mode is the polarity for satellite (0 gives V, 1 gives H) and the QAM order otherwise (0
        // to 4 give 16, 32, 64, 128, 256); other values leave it empty.
        switch (Mode) {
            case 0:
                if (TunerUtils.isDVBSTunerType())
                    mod = "V";
                else
                    mod = "16";
                break;
            case 1:
                if (TunerUtils.isDVBSTunerType())
                    mod = "H";
                else
                    mod = "32";
                break;
            case 2:
                mod = "64";
                break;
            case 3:
                mod = "128";
                break;
            case 4:
                mod = "256";
                break;
        }

        Log("onUpdateTpInfo FREQ: " + Freq + " SR : " + SR + " TV: " + foundTV + " RADIO: " + foundRADIO);

        // Maps the status string to an index and then to a resource text; an unknown status keeps
        // the "Scanning..." text.
        int statusIndex = -1;
        switch (Status) {
            case "MSG_TUNER_SCAN_SCAN":
                statusIndex = 0;
                break;
            case "MSG_TUNER_SCAN_IN_PROGRESS":
                statusIndex = 1;
                break;
            case "MSG_TUNER_SCAN_COMPLETE":
                statusIndex = 2;
                break;
            case "MSG_TUNER_SCAN_SET":
                statusIndex = 3;
                break;
        }

        String status = "Scanning...";

        switch (statusIndex) {
            case 0:
                status = getString(R.string.string_app_channel_searching_fragment_help_text3) + "\n";
                break;
            case 1:
                status = getString(R.string.string_app_channel_searching_fragment_help_text4) + "\n";
                break;
            case 2:
                status = getString(R.string.string_app_channel_searching_fragment_help_text5) + "\n";
                break;
            case 3:
                status = getString(R.string.string_app_channel_searching_fragment_help_text2) + "\n";
                break;
        }

        // Cable and J.83 tuners show frequency, symbol rate and QAM once both are non-zero;
        // satellite adds the polarity, satellite name and port; other tuners show only a non-zero
        // frequency.
        if (TunerUtils.isDVBCAnnexACTunerType() || TunerUtils.isDVBCAnnexBTunerType()
                || TunerUtils.isATSCJ83TunerType())
        {
            if(Freq != 0 && SR != 0)
            {
                status = ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_help_text6) + " " + Freq + units + " SR: " + SR + " QAM: " + mod;
            }
        }
        else if (TunerUtils.isDVBSTunerType())
        {
            if(Freq != 0 && SR != 0)
            {
                status = ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_help_text6) + " " + Freq + units + " SR: " + SR + " POL: " + mod +  "\n";
                status += ChannelSearchActivity.chSearchCtx .getString(R.string.string_app_channel_searching_fragment_satellite) + " " + SatName + " " + ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_port) + " " + currentTunerInput;
            }
        }
        else
        {
            if(Freq != 0)
            {
                status = ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_help_text6) + " " + Freq + units;
            }
        }

        // The counts are appended whichever branch set the text.
        status += ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_help_text7) + foundTV + ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_radio) + foundRADIO;

        txtSearchStatus.setText(status);
    }

    /**
     * Handles a finished IPTV list download. It shows the names and asks the dongle for its
     * channel list; OTT lists are then stored directly, while multicast lists are first sent to
     * the dongle.
     */
    @Override
    public void onDownloadIPTVChListTaskCompleted(String xml)
    {
        mChannelNameList = Utils.getMultiCastChannelNamesFromXml(xml);
        howManyChannelsFound = mChannelNameList.size();
        showFoundedChannels(mChannelNameList);

        // Set before the branches, so a successful multicast send below always starts the database
        // update.
        scanComplete = true;

        dongleObject.getChannelListXml();

        onScanStepCompleted(100, 100);

        if (scanType.equals("ott")) {
            // The previous OTT channels are removed before the new list is added, so a rescan does
            // not duplicate them.
            mChannelListManager.removeOTTChannelList();
            mChannelListManager.addMultiCastChannelsFromXml(xml);
            onScanFinished();
        }
        else if (scanType.equals("multicast")) {
            boolean ret = dongleObject.sendIPTVChListXmlString(xml);

            if (ret) {
                if (scanComplete) {
                    new UpdateChannelDataBaseAsyncTask().execute();
                }
            }
            else {
                // When the dongle rejects the list, the stored IPTV channels are removed and the
                // screen finishes with the count already shown.
                mChannelListManager.removeIPTVChannelList();

                scanComplete = true;

                onScanFinished();
            }

        }
    }

    /**
     * Shows the final count and enables the finish button. When channels were found, it first runs
     * the channel database operations and enables finish only if the stored list is non-empty.
     */
    private void onScanFinished()
    {
        Log("onScanFinished");

        if (howManyChannelsFound <= 0)
        {
            txtFoundChannels.setText(R.string.string_app_channel_searching_fragment_txt_sorry_channels_cannot_found);
            btnChannelSearchFinish.setEnabled(true);
            btnChannelSearchFinish.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_finish));
        }
        else {
            txtFoundChannels.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_txt_total) + " " + howManyChannelsFound);
            ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();

            if (mChannelListManager.getChannelListCount() > 0) {
                if (txtFoundChannels.getText().toString().equals(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_channel_searching_fragment_txt_total) + " " + howManyChannelsFound)) {
                    btnChannelSearchFinish.setEnabled(true);
                    btnChannelSearchFinish.setText(ChannelSearchActivity.chSearchCtx.getString(R.string.string_app_finish));
                }
            }
        }

    }

    /**
     * Refreshes the database from the dongle's full channel library off the UI thread; the Boolean
     * result decides whether onScanFinished runs.
     */
    public class UpdateChannelDataBaseAsyncTask extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the view may be touched here.
            txtSearchStatus.setText(getString(R.string.string_app_chnannel_searching_frag_txt_reloading_channel_list));
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            String xmlStringDataChLibrary = dongleObject.getDVBChListXmlString();
            XMLParsers parser = XMLParsers.getInstance();
            // Only valid XML whose length differs from one fixed value is used; otherwise the
            // database is left as it is and the result is true.
            if (parser.checkXmlValid(xmlStringDataChLibrary) && xmlStringDataChLibrary.length()!=19)
            {
                // Bouquets are cleared first, then re-added only when the new bouquet XML is valid
                // and at least a fixed minimum length.
                mChannelListManager.removeBouquetsList();

                String xmlStringDataBouquet = dongleObject.getBouquetListXmlString();
                if (parser.checkXmlValid(xmlStringDataBouquet) && xmlStringDataBouquet.length()>=33)
                {
                    mChannelListManager.addBouquetToDb(xmlStringDataBouquet);
                }

                // The new list is parsed before the stored one is removed, then written in its
                // place.
                ArrayList<ChannelCard> mChannelList = mChannelListManager.getChannelListFromXml(xmlStringDataChLibrary);
                mChannelListManager.removeChannelList();
                mChannelListManager.addChannelListToDatabase(mChannelList);

                // For customer id 30, LCN conflicts in the new list make the result false, so
                // onScanFinished is not called.
                if(isDiggTVItaly())
                {
                    return !mChannelListManager.hasLCNConflicts(mChannelList);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean lcnConflictStatus)
        {
            // Runs on the UI thread after doInBackground; a false result leaves the screen without
            // the final count and label update.
            if(lcnConflictStatus)
            {
                onScanFinished();
            }
        }
    }

    /**
     * Discards every message, so all Log calls above have no effect; the DEBUG flag is never read.
     */
    private void Log(String message) {}
}
