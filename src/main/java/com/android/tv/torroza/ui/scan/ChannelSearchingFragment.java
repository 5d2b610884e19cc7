/*
 * Runs a channel scan on the dongle tuner and shows its progress on a leanback guided-step screen.
 * onCreate installs a listener on the shared dongle object and reads the scan options from the
 * fragment arguments, and for DVB-S2 also from an INI file in the cache directory. onStart then
 * either sends the matching scan command to the dongle or starts a multicast or OTT channel-list
 * download. Dongle scan results go through ScanInfo and update the progress bar, the SNR/AGC bars
 * and the transponder text. When a scan completes, the DVB-S2 path moves on to the next configured
 * port; otherwise ChannelListUpdater reloads the channel database. Its callbacks then lead to a
 * bouquet fetch, LCN conflict handling or a Finish button, and the click on that button sets the
 * activity result code.
 */
package com.android.tv.torroza.ui.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.VariationDataModel;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.scan.dvbs.SatelliteScanTypeMenuFragment;
import com.android.tv.torroza.ui.scan.iptv.MultiCastChannelListDownload;
import com.android.tv.torroza.ui.scan.iptv.MultiCastTaskInterface;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelListUpdater;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.ResourceIdCache;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.utils.XMLParsers;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.utils.ErrorCodes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class ChannelSearchingFragment extends GuidedStepSupportFragment
        implements MultiCastTaskInterface,
        ChannelListUpdaterInterface {

    private static final String TAG = ChannelSearchingFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Single worker thread for the automatic LCN renumbering loop, so the dongle calls and sleeps
     * in that loop stay off the UI thread.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; work that touches views is posted here from the executor and from
     * the channel list updater callbacks.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared dongle object set in initDongleCommunication; every scan, stop, IPTV upload and LCN
     * command goes through it.
     */
    private TorrozaDongleInit dongleObject;

    /**
     * Created in onCreateGuidanceStylist; the view fields below are pulled from it in onStart, so
     * they are null before onStart runs.
     */
    private ChannelSetupStylist mChannelSetupStylist;
    private ProgressBar progressBar;
    private ProgressBar progressSnrBar;
    private ProgressBar progressAgcBar;
    private TextView getSnrHelpText;
    private TextView getAgcHelpText;
    private TextView progressNum;
    private TextView progressHelpText;
    private TextView progressAgcNum;
    private TextView progressSnrNum;

    private TextView mFoundChannelsText;
    private ChannelListUpdater mChannelListUpdater;
    /**
     * Rows shown as guided actions: a header row, then one row per scanned channel. Rows are
     * appended and never cleared here, and onScanFinished treats the size minus one as the channel
     * count.
     */
    private final List<GuidedAction> foundChannelAction = new ArrayList<>(
            1);
    private ChannelListManager mChannelListManager;
    private ArrayList<String> mChannelNameList;
    private AppSettings mAppSettings;

    private final ScanInfo mScanInfo = ScanInfo.getInstance();
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    private int pid = 0;
    private int bw = 0;
    private int sr = 0;
    private int freq = 0;
    /**
     * 0 manual, 1 automatic, 2 network, 4 multicast download, 5 OTT download, as mapped from
     * searchType in getOption.
     */
    private int scanType = 0;
    private String searchType = "manual";
    private String multiCastServer = "";
    private String multiCastUrl = "";
    private int multiCastPort = 1234;
    private int multiCastProtocol = 0;
    private int foundTV;
    private int foundRADIO = 0;
    /**
     * Stays -1 until onScanFinished stores the row count; a value above 1 means at least one
     * channel row besides the header.
     */
    private int howManyChannelsFound=-1;
    /**
     * Number of DVB-S2 ports, read from the "tunerMode" key of the INI "Mode" section;
     * currentTunerInput is the 1-based port now being scanned and is compared against it.
     */
    private int tunerModeInput;
    private int currentTunerInput = 1;
    /**
     * SatName and the fields below hold the settings of one DVB-S2 port and are overwritten by
     * getDVBSPortconfig from the section "tunerMode" plus the port number.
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
    private int searchRange = 0;
    private int orderBy = 0;
    /**
     * 0 means manual LCN conflict resolution, 1 keeps the first channel in ascending order, 2
     * keeps the first in descending order; the conflict dialog can change it.
     */
    private int sortMode = 1;
    private boolean networkScan = false;
    /**
     * Set from the status of the latest parsed scan result. It is tested before it is updated, so
     * the database reload happens on the DVB result that arrives after a complete status.
     */
    private boolean scanComplete = false;
    private TunerMode tunerMode;
    private TunerType tunerType;
    private String searchRegion="EU";
    
    /**
     * Must run before onStart issues a scan command, so that the scan callbacks reach this
     * fragment's listener.
     */
    private void initDongleCommunication() {
        // initialize the dongle
        dongleObject = TorrozaDongleInit
                .getInstance(TiViConConnectApp.getTiViConConnectApp_instance());

        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {

            @Override
            public void onUpgradeStatusHelpText(String helpText) {
                // unused method
            }

            @Override
            public void onUpgradeStatus(String status, String statusText) {
                // unused method
            }

            // Multicast (4) and OTT (5) do not use this parse. For the other types, the XML is
            // parsed into ScanInfo and signal, progress and transponder text are refreshed;
            // progress is passed with a maximum of 100, so ScanInfo's value is treated as a
            // percentage.
            @Override
            public void onGetScanResultXml(String scanResultXml,
                    String resultType) {
                Log("onGetScanResultXml : " + scanResultXml + " resultType : " + resultType);
                if (scanType != 4 && scanType != 5) {
                    mScanInfo.parseScanResult(scanResultXml);
                    onUpdateSignalInfo(mScanInfo.getSnr(), mScanInfo.getAgc());
                    onScanStepCompleted(mScanInfo.getProgress(), 100);
                    onUpdateTpInfo(mScanInfo.getFreq(),
                            mScanInfo.getSr(),
                            mScanInfo.getMode(),
                            mScanInfo.getTv(),
                            mScanInfo.getRadio(),
                            mScanInfo.getStatus());
                }
                // Only DVB-type results carry channel names. The header and the name rows are
                // appended to the shown list again on each such result.
                if (resultType.equals("CMD_CB_START_SCAN_RESULT_TYPE_DVB")) {
                    mChannelNameList = Utils.getChannelNamesFromXml(scanResultXml);

                    onScanHeader();
                    for (final String channelName : mChannelNameList) {
                        onScannedChannel(channelName);
                    }
                    setActions(foundChannelAction);

                    // For DVB-S2 of any scanType, a completed scan advances the port. Example:
                    // with tunerModeInput 2, completing port 1 makes it 2 and port 2 is scanned;
                    // completing port 2 makes it 3, the port loop returns false, and the database
                    // reload starts.
                    if (scanComplete) {
                        if (tunerType == TunerType.DVBS2) {
                           currentTunerInput += 1; // increment tuner input
                            if (!scanAutomaticDVBSByPorts()) {
                                UpdateChannelDataBaseHandler();
                            }
                        } else {
                            UpdateChannelDataBaseHandler();
                        }
                    }
                }
                // Must come after the check above, because that check needs the value from the
                // previous callback.
                scanComplete = mScanInfo.getStatus().equals("MSG_TUNER_SCAN_COMPLETE");
            }

            @Override
            public void onGetSignalStatus(String signalStatus) {
            }

            @Override
            public void onGetChannelListXml(String channelListXml) {
            }

            @Override
            public void onGetBouquetListXml(String bouquetListXml) {
            }

            @Override
            public void onDongleCommunicationStatus(String status) {
                Log(status);
            }

            @Override
            public void onDongleCommunicationStatusHelpText(String helpText) {
                // Each communication failure closes the screen with result 22, and a USB error
                // with result 27. An IllegalStateException from popping the guided steps is
                // swallowed so that the close still completes.
                switch (helpText) {
                    case "MSG_COMMUNICATION_FAILED_HDCP_UNPLUG":
                    case "MSG_COMMUNICATION_FAILED_DONGLE_REMOVED":
                    case "MSG_COMMUNICATION_FAILED_HDCP_VERSION":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_ROOT":
                    case "MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR":
                    case "COMMUNICATION_PERMISSION_ERROR":
                    case "MSG_COMMUNICATION_FAILED":
                        if (getActivity() != null) {
                            getActivity().setResult(22);
                            getActivity().finishAfterTransition();
                        }
                        // Static reference to the search activity, finished as well so that the
                        // whole search flow closes.
                        if(ChannelSearchActivity.chSearchAct !=null){
                            ChannelSearchActivity.chSearchAct.finish();
                        }
                        try {
                            finishGuidedStepSupportFragments();
                        } catch (IllegalStateException ex) {
                            // ignored
                        }
                        break;
                    case "MSG_COMMUNICATION_FAILED_USB_ERROR":
                        // close the screen on USB error
                        if (getActivity() != null) {
                            getActivity().setResult(27);
                            getActivity().finishAfterTransition();
                        }
                        if(ChannelSearchActivity.chSearchAct !=null){
                            ChannelSearchActivity.chSearchAct.finish();
                        }
                        try {
                            finishGuidedStepSupportFragments();
                        } catch (IllegalStateException ex) {
                            // ignored
                        }
                        break;
                }
            }

            @Override
            public void onDongleUpgradeStatus(String status) {
                // unused method
            }

            @Override
            public void onDongleUpgradeStatusHelpText(String helpText) {
                // unused method
            }

            @Override
            public void onSwitchChannel(String channelXml) {
                // unused method
            }

            @Override
            public void onDongleCommunicationStatusHelpText(byte[] data) {
                // unused method
            }

            @Override
            public void onDongleGetIntegerData(String key, int value, String text) {
                // unused method
            }

            @Override
            public void onGetAboutDongleXml(String aboutXml) {
                // unused method
            }

            @Override
            public void onGetChannelInfoXml(String channelInfoXml) {
                // unused method
            }

            @Override
            public void onGetChannelEpgXml(String epgXml) {
                // unused method
            }

            @Override
            public void onGetChannelExtInfoXml(String extInfoXml) {
                // unused method

            }

            @Override
            public void onGetChannelBouquetListXml(String bouquetListXml) {
                // unused method
            }

        });
    }

    /**
     * Starts an automatic DVB-S2 scan on the first configured port at or after currentTunerInput,
     * and returns true if a scan was started. Ports without a configuration are skipped by
     * recursing with the next number. Depth is bounded because the recursion stops once
     * currentTunerInput passes tunerModeInput, which then returns false.
     */
    private boolean scanAutomaticDVBSByPorts() {
        if (tunerModeInput >= currentTunerInput) {
            if (getDVBSPortconfig(currentTunerInput)) {
                mFoundChannelsText.setText(R.string.string_app_channel_searching_fragment_txt_set_next_lnb);
                // The parameters come from the fields that getDVBSPortconfig has just filled for
                // this port.
                dongleObject.startAutomaticDVBS2Scan(SatName, polarity, signalKhz, satPos, satLongitude, LNB1, LNB2, centerFreq, currentTunerInput, searchRange, orderBy, networkScan);
                return true;
            } else {
                mFoundChannelsText.setText(R.string.string_app_channel_searching_fragment_txt_port_is_not_configured);
                ++currentTunerInput;

                return scanAutomaticDVBSByPorts();
            }
        } else {
            return false;
        }
    }

    /**
     * Needs non-null fragment arguments. When the keys are missing, the tuner type defaults to
     * value 0, the search type to "auto" and the region to "EU". Unknown search types leave
     * scanType at 0.
     */
    private void getOption() {
        Bundle mArgs = getArguments();
        tunerType = TunerType.fromValue(mArgs.getInt("setTunerType", 0));
        searchType = mArgs.getString("setSearchType", "auto");
        searchRegion = mArgs.getString("searchRegion", "EU");
        if (searchType.equals("manual")) {
            scanType = 0;
        } else if (searchType.equals("auto")) {
            scanType = 1;
        } else if (searchType.equals("network")) {
            scanType = 2;
        } else if (searchType.equals("ota")) {
            pid = mArgs.getInt("setPid");
        } else if (searchType.equals("multicast")) {
            scanType = 4;
            multiCastServer = mArgs.getString("multiCastServer");
        } else if (searchType.equals("ott")) {
            scanType = 5;
            multiCastServer = mArgs.getString("multiCastServer");
        } else if (searchType.equals("manual-multicast")) {
            scanType = 0;
            multiCastUrl = mArgs.getString("multiCastUrl");
            multiCastPort = mArgs.getInt("multiCastPort");
            multiCastProtocol = mArgs.getInt("multiCastProtocol");
        }

        // DVB-S2 settings come only from the cache-dir INI file, not from the arguments. A missing
        // "Mode" section throws the caught NullPointerException and leaves tunerModeInput at 0, so
        // the port loop scans nothing.
        if (tunerType == TunerType.DVBS2) {
            Ini mIni;
            try {
                mIni = new Ini();
                String configFilePath = getActivity().getCacheDir() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2;
                File configFile = new File(configFilePath);
                mIni.load(configFile);

                // For automatic scans with customer ids 131, 152 or 184, a bundled raw INI
                // resource is loaded into the same Ini after the cache file, before the "Mode"
                // section is read.
                if(scanType == 1){
                    switch (mDongleSessionInfo.getDongleCustomerId()) {
                        case 131:
                            try (InputStream inputStream1_131 = getActivity().getResources().openRawResource((ResourceIdCache.getInstance(TiViConConnectApp.TiViConConnectApp_instance).getResourceId("buyer_131_config_dvbs2", "raw")))) {
                                mIni.load(inputStream1_131);
                            }
                            break;
                        case 152:
                            try (InputStream inputStream1_152 = getActivity().getResources().openRawResource((ResourceIdCache.getInstance(TiViConConnectApp.TiViConConnectApp_instance).getResourceId("buyer_152_config_dvbs2", "raw")))) {
                                mIni.load(inputStream1_152);
                            }
                            break;
                        case 184:
                            try (InputStream inputStream1_184 = getActivity().getResources().openRawResource((ResourceIdCache.getInstance(TiViConConnectApp.TiViConConnectApp_instance).getResourceId("buyer_184_config_dvbs2", "raw")))) {
                                mIni.load(inputStream1_184);
                            }
                            break;
                    }
                }

                tunerModeInput = mIni.get("Mode").get("tunerMode", int.class);


            } 
            catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } 
            catch (NullPointerException nullPointerException){
            	nullPointerException.printStackTrace();
                    }
           }
        else {
        	
            // Tuner mode, bandwidth, symbol rate and frequency are read only for tuner types other
            // than DVB-S2. Missing values give 0.
            tunerMode = TunerMode.fromValue(mArgs.getInt("setTunerMode"));
            bw = mArgs.getInt("setBw", 0);
            sr = mArgs.getInt("setSr", 0);
            freq = mArgs.getInt("setFreq", 0);
        }
        // Shared by all tuner types. For DVB-S2, getDVBSPortconfig later overwrites searchRange
        // and orderBy with the per-port values.
        searchRange = mArgs.getInt("searchRange", 0);
        orderBy = mArgs.getInt("orderBy", 0);
        sortMode = mArgs.getInt("sortMode",1);
        Log(Utils.bundle2string(mArgs));
    }

    /**
     * Re-reads the cache-dir INI on each call and copies the section of the given port into the
     * fields. Returns false for a port beyond tunerModeInput, an empty SatName, a missing file or
     * an IO error; on success the fields describe that port.
     */
    private boolean getDVBSPortconfig(int tunerInput) {
        Log("getInputConfig inputNum: " + tunerInput);
        Log("getInputConfig tunerModeInput: " + tunerModeInput);
        if (tunerModeInput >= tunerInput) {
            String configFilePath = getActivity().getCacheDir() + SatelliteScanTypeMenuFragment.CONFIG_INI_DVB_S2;

            File configFile;
            try {
                configFile = new File(configFilePath);
                Ini ini = new Ini();
                ini.load(configFile);
                Profile.Section tunerMode = ini.get("tunerMode" + tunerInput);
                SatName = tunerMode.get("SatName", String.class);
                if (SatName.isEmpty()) {
                    return false;
                }
                LNB1 = tunerMode.get("LNB1", int.class);
                LNB2 = tunerMode.get("LNB2", int.class);
                centerFreq = tunerMode.get("centerFreq", int.class);
                unicableSAT = tunerMode.get("unicableSAT", int.class);
                bandFreq = tunerMode.get("bandFreq", int.class);
                diseqc11 = tunerMode.get("diseqc11", int.class);
                diseqc12 = tunerMode.get("diseqc12", int.class);
                usals1 = tunerMode.get("usals1", int.class);
                usals2 = tunerMode.get("usals2", int.class);
                usals3 = tunerMode.get("usals3", int.class);
                usals4 = tunerMode.get("usals4", int.class);
                polarity = tunerMode.get("polarity", String.class);
                lnbPower = tunerMode.get("lnbPower", String.class);
                signalKhz = tunerMode.get("signalKhz", String.class);
                satPos = tunerMode.get("satPos", String.class);
                satLongitude = tunerMode.get("satLongitude", int.class);
                srInKhz = tunerMode.get("srInKhz", int.class);
                freqInKhz = tunerMode.get("freqInKhz", int.class);
                searchRange = tunerMode.get("searchRange", int.class);
                orderBy = tunerMode.get("orderBy", int.class);
                networkScan = tunerMode.get("networkScan", boolean.class);
            } 
            catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } 
            catch (IOException e) {
                e.printStackTrace();
                return false;		
            }   
        } 
        else {
            return false;
        }
        return true;
    }

    private boolean isOtaScan() {
        return searchType.equals("ota");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The order matters: the listener must exist before any scan starts, and getOption must fill
     * the options that onStart and the guidance texts read.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDongleCommunication();
        getOption();
        mChannelListManager = ChannelListManager.getInstance();
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Kept in a field so that getGuidanceStylist returns the same instance that onStart takes its
     * views from.
     */
    @Override
    public ChannelSetupStylist onCreateGuidanceStylist() {
        mChannelSetupStylist = new ChannelSetupStylist();
        return mChannelSetupStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String title;
        String description;
        if (isOtaScan()) {
            title = getString(R.string.string_app_channel_searching_fragment_title_ota_sw_upgrade);
        } else {
            title = getString(R.string.string_app_channel_searching_fragment_title_channel_scan);
        }
        description = getString(R.string.string_app_channel_searching_fragment_desc_several_minutes);

        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    /**
     * Cancel has id -5, which onGuidedActionClicked and UpdateChannelDataBaseHandler look up. It
     * starts disabled when isIMCLBuyer or isRcnUsaBuyer is true.
     */
    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(-5L)
                .enabled(!isIMCLBuyer() && !isRcnUsaBuyer())
                .title(R.string.string_app_cancel)
                .build());
    }

    @Override
    public ChannelSetupStylist getGuidanceStylist() {
        return mChannelSetupStylist;
    }

    /**
     * Runs on every start of the fragment, and each run sends the start command chosen below. The
     * progress bar stays indeterminate until the first progress step arrives.
     */
    @Override
    public void onStart() {
        super.onStart();

        progressBar = getGuidanceStylist().getProgressBar();
        progressNum = getGuidanceStylist().getProgressText();
        progressHelpText = getGuidanceStylist().getProgressHelpText();

        // SNR + AGC
        mFoundChannelsText = getGuidanceStylist().getFoundChannelsText();
        progressSnrBar = getGuidanceStylist().getSnrBar();
        progressSnrNum = getGuidanceStylist().getSnrProgressText();
        getSnrHelpText = getGuidanceStylist().getSnrHelpText();
        progressAgcBar = getGuidanceStylist().getAgcBar();
        progressAgcNum = getGuidanceStylist().getAgcProgressText();
        getAgcHelpText = getGuidanceStylist().getAgcHelpText();

        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }

        // Multicast and OTT scans get no tuner signal or step progress, so those widgets are
        // hidden and the download callback completes the screen.
        if (scanType == 4) {
            showHideSnrAgc(false);
            progressBar.setVisibility(View.INVISIBLE);
            progressNum.setVisibility(View.INVISIBLE);
            progressHelpText.setVisibility(View.INVISIBLE);
            startIPTVScan();
        } else if (scanType == 5) {
            showHideSnrAgc(false);
            progressBar.setVisibility(View.INVISIBLE);
            progressNum.setVisibility(View.INVISIBLE);
            progressHelpText.setVisibility(View.INVISIBLE);
            startOTTScan();
        } else if (isOtaScan()) {
            showHideSnrAgc(false);
        } else {
            // Both cable types follow the same mapping: scanType 1 runs an automatic scan; 0 and 2
            // run a manual scan at freq, and only 2 sets networkScan to true.
            if (tunerType == TunerType.DVBCAC) {
                if (scanType == 1) {
                    dongleObject.startAutomaticDVBCScan(TunerType.DVBCAC, tunerMode.getTunerMode(), sr, searchRange, orderBy);
                } else if (scanType == 0) {
                    dongleObject.startManualDVBCScan(TunerType.DVBCAC, freq, tunerMode.getTunerMode(), sr, false, searchRange, orderBy); //freq, mode, sr, networkScan, searchRange, orderBy
                } else if (scanType == 2) {
                    dongleObject.startManualDVBCScan(TunerType.DVBCAC, freq, tunerMode.getTunerMode(), sr, true, searchRange, orderBy);
                }
            } else if (tunerType == TunerType.DVBCB) {
                if (scanType == 1) {
                    dongleObject.startAutomaticDVBCScan(TunerType.DVBCB, tunerMode.getTunerMode(), sr, searchRange, orderBy);
                } else if (scanType == 0) {
                    dongleObject.startManualDVBCScan(TunerType.DVBCB, freq, tunerMode.getTunerMode(), sr, false, searchRange, orderBy); //freq, mode, sr, networkScan, searchRange, orderBy
                } else if (scanType == 2) {
                    dongleObject.startManualDVBCScan(TunerType.DVBCB, freq, tunerMode.getTunerMode(), sr, true, searchRange, orderBy);
                }
            } else if (tunerType == TunerType.DVBTT) {
                // Automatic terrestrial bandwidth depends on the region text. One containing "EU"
                // gives 8 MHz, otherwise one containing "AUSTRALIA" gives 7 MHz, and any other
                // region gives 6 MHz.
                if (scanType == 1) {
                    if (searchRegion.contains("EU"))  {
                        bw=8;
                        dongleObject.startAutomaticDVBTScan(searchRange, orderBy, 0, bw);
                    }
                    else if (searchRegion.contains("AUSTRALIA")) {
                        bw=7;
                        dongleObject.startAutomaticDVBTScan(searchRange, orderBy, 0, bw);
                    }
                    else { // default
                        bw=6;
                        dongleObject.startAutomaticDVBTScan(searchRange, orderBy, 0, bw);
                    }
                } else if (scanType == 0) {
                    dongleObject.startManualDVBTScan(freq, bw, false, searchRange, orderBy, 0);
                } else if (scanType == 2) {
                    dongleObject.startManualDVBTScan(freq, bw, true, searchRange, orderBy, 0);
                }
            } else if (tunerType == TunerType.DVBS2) {
                // Automatic scans loop over the ports, starting at currentTunerInput. Manual and
                // network scans use only the current port's settings, with diseqc11 as the switch
                // input.
                if (scanType == 1) {
                    getDVBSPortconfig(currentTunerInput);
                    scanAutomaticDVBSByPorts();
                } else if (scanType == 0) {
                    getDVBSPortconfig(currentTunerInput);
                    dongleObject.startManualDVBS2Scan(SatName, lnbPower, signalKhz, satPos, satLongitude, polarity, srInKhz, freqInKhz, LNB1, LNB2, centerFreq, diseqc11, searchRange, orderBy, false);
                } else if (scanType == 2) {
                    getDVBSPortconfig(currentTunerInput);
                    dongleObject.startManualDVBS2Scan(SatName, lnbPower, signalKhz, satPos, satLongitude, polarity, srInKhz, freqInKhz, LNB1, LNB2, centerFreq, diseqc11, searchRange, orderBy, true);
                }
            } else if (tunerType == TunerType.IPTV) {
                if (scanType == 0) {
                    dongleObject.startManualIPTVScan(multiCastProtocol, multiCastUrl, multiCastPort);
                }
            }
        }
    }

    /**
     * The download reports back through onDownloadIPTVChListTaskCompleted, which fills the list
     * and finishes the scan.
     */
    private void startIPTVScan() {
        MultiCastChannelListDownload mUpdateTask = new MultiCastChannelListDownload(
                ChannelSearchingFragment.this, multiCastServer);
        mUpdateTask.execute();
    }

    /**
     * Same flow as startIPTVScan, but the list URL comes from the dongle session info instead of
     * the arguments.
     */
    private void startOTTScan() {
        MultiCastChannelListDownload mUpdateTask = new MultiCastChannelListDownload(
                ChannelSearchingFragment.this, mDongleSessionInfo.getOttChannelListUrl());
        mUpdateTask.execute();
    }

    /**
     * Id -6 is the Finish button added by onScanFinished, and -5 is Cancel. Because the header row
     * is counted, a count above 1 means channels were found. Example: a header and 3 channels give
     * 4, which closes with 26, while a count of 1 closes with 25. For isIMCLBuyer with no
     * channels, the result is 29 when the network id is in its virgin state.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -6L) {
            if(isIMCLBuyer()) {
                if (howManyChannelsFound > 1) {
                    closeAfterScan(26);
                } else {
                    VariationDataModel vmodel = mXmlParsers.parseCustomerVariation( dongleObject.getCustomerVariationXmlString() );
                    Log("Dongle region info transModeID: "+ vmodel.getTransModeId()+ " NetworkID: "+vmodel.getNetworkId());
                    mDongleSessionInfo.setDongleCustomerNetworkId(vmodel.getNetworkId());
                    if(ErrorCodes.isVirginState(vmodel.getNetworkId()))
                        closeAfterScan(29);
                    else
                        closeAfterScan(25);
                }
            } else if (isBlincastBrazilBuyer() || isWisionTurkey() || isRcnUsaBuyer()) {
                if (howManyChannelsFound > 1) {
                    closeAfterScan(26);
                } else {
                    closeAfterScan(25);
                }

            } else {
                closeAfterScan(25);
            }
        } else if (action.getId() == -5L) {
            // The dongle scan is stopped before the screen closes with result 24. Channel rows all
            // share id -2, so their clicks end in the last branch.
            dongleObject.stopDVBScan();
            if (getActivity() != null) {
                getActivity().setResult(24);
                getActivity().finishAfterTransition();
            }
            if(ChannelSearchActivity.chSearchAct !=null){
                ChannelSearchActivity.chSearchAct.finish();
            }
        } else {
            Log("Unexpected action " + action);
        }
    }

    /**
     * A non-positive maximum is ignored. The text shows the raw progress followed by "%", which
     * matches a percentage only because every caller passes a maximum of 100.
     */
    private void onScanStepCompleted(final int progress, final int maxProgress) {
        if (maxProgress <= 0) {
            return;
        }
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            progressNum.setText(progress + "%");
        }
    }

    /**
     * Builds the status text from one transponder report and stores the TV and radio counts that
     * onScanFinished shows later. Tuner type 4 gets MHz units and V/H polarity for modes 0/1.
     * Other types get QAM values 16–256 for modes 0–4, and any other mode leaves the text empty.
     */
    private void onUpdateTpInfo(int freq, int sr, int mode, int tv, int radio, String status) {
        this.foundTV = tv;
        this.foundRADIO = radio;
        String sfreq = String.valueOf(freq);
        String freqFormat = "";

        if (tunerType.getTunerType() == 4) {
            freqFormat = " MHz";
        } else if (sfreq.length() <= 4) {
            freqFormat = "00 kHz";
        } else {
            freqFormat = " KHz";
        }

        String tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text1);

        String sMode = "";
        switch (mode) {
            case 0:
                if (tunerType.getTunerType() == 4) {
                    sMode = "V";
                } else {
                    sMode = "16";
                }
                break;
            case 1:
                if (tunerType.getTunerType() == 4) {
                    sMode = "H";
                } else {
                    sMode = "32";
                }
                break;
            case 2:
                sMode = "64";
                break;
            case 3:
                sMode = "128";
                break;
            case 4:
                sMode = "256";
                break;
        }

        Log("onUpdateTpInfo FREQ: " + freq + " SR : " + sr + " MODE : " + sMode + " TV: " + this.foundTV + " RADIO: " + this.foundRADIO);
        // Picks the status line; a status not listed here keeps the default help text. The
        // frequency branches below replace this line rather than append to it.
        switch (status) {
            case "MSG_TUNER_SCAN_SET":
                tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text2) + "\n";
                break;
            case "MSG_TUNER_SCAN_SCAN":
                tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text3) + "\n";
                break;

            case "MSG_TUNER_SCAN_IN_PROGRESS":
                tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text4) + "\n";
                break;

            case "MSG_TUNER_SCAN_COMPLETE":
                tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text5) + "\n";
                break;

        }
        // Tuner types 0 and 1 show the transponder only when both frequency and symbol rate are
        // non-zero. Type 4 needs both as well, and adds the satellite name and current port
        // number.
        if (tunerType.getTunerType() == 0 || tunerType.getTunerType() == 1) {
            if (freq != 0 && sr != 0) {
                tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text6) + " " + freq + freqFormat + " SR: " + sr + " QAM: " + sMode;
            }
        } else if (tunerType.getTunerType() == 4) {
            if (freq != 0) {
                if (sr != 0) {
                    tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text6) + " " + freq + freqFormat + " SR: " + sr + " POL: " + sMode + "\n";
                    tvStatus = tvStatus + getString(R.string.string_app_channel_searching_fragment_satellite) + " " + SatName + " " + getString(R.string.string_app_channel_searching_fragment_port) + " " + currentTunerInput;
                }
            }
        } else {
            if (freq != 0) {
                if(bw != 0){
                	tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text6) + " "+ freq + freqFormat + "   Bandwidth: " + bw + " MHz";
                }else{       	
                    tvStatus = getString(R.string.string_app_channel_searching_fragment_help_text6) + " " + freq + freqFormat;
                }
            }
        }
        // The TV and radio counts are appended in every case.
        tvStatus = tvStatus + getString(R.string.string_app_channel_searching_fragment_help_text7) + this.foundTV + " " + getString(R.string.string_app_radio) + " " + this.foundRADIO;
        mFoundChannelsText.setText(tvStatus);
    }

    /**
     * Negative SNR or AGC values leave their bar unchanged. The bars are hidden when
     * isTurkSatBuyer is true. For isIMCLBuyer, SNR below 87 is drawn red; AGC is red outside
     * 55–80, so 50 is red and 70 is green.
     */
    private void onUpdateSignalInfo(int snr, int agc) {
        Log("updateSignalInfo AGC: " + agc + " SNR : " + snr);

        showHideSnrAgc(!isTurkSatBuyer());
        if (snr >= 0) {
            if (progressSnrBar != null) {
                progressSnrBar.setIndeterminate(false);
                progressSnrBar.setMax(100);
                if(isIMCLBuyer()) {
                    if(snr < 87) {
                        progressSnrBar.setProgressDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.signal_red_progressbar, getActivity().getTheme()));
                    } else {
                        progressSnrBar.setProgressDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.signal_green_progressbar, getActivity().getTheme()));
                    }
                }
                progressSnrBar.setProgress(snr);
                progressSnrNum.setText(snr + "%");
            }
        }
        if (agc >= 0) {
            if (progressAgcBar != null) {
                progressAgcBar.setIndeterminate(false);
                progressAgcBar.setMax(100);
                if(isIMCLBuyer()) {
                    if (agc < 55 || agc > 80) {
                        progressAgcBar.setProgressDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.signal_red_progressbar, getActivity().getTheme()));
                    } else {
                        progressAgcBar.setProgressDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.signal_green_progressbar, getActivity().getTheme()));
                    }
                }
                progressAgcBar.setProgress(agc);
                progressAgcNum.setText(agc + "%");
            }
        }
    }

    /**
     * INVISIBLE keeps the space the views take in the layout. The views must already have been
     * fetched in onStart.
     */
    private void showHideSnrAgc(boolean visible) {
        if (visible) {
            progressSnrBar.setVisibility(View.VISIBLE);
            getSnrHelpText.setVisibility(View.VISIBLE);
            progressSnrNum.setVisibility(View.VISIBLE);

            getAgcHelpText.setVisibility(View.VISIBLE);
            progressAgcBar.setVisibility(View.VISIBLE);
            progressAgcNum.setVisibility(View.VISIBLE);
        } else {
            progressSnrBar.setVisibility(View.INVISIBLE);
            getSnrHelpText.setVisibility(View.INVISIBLE);
            progressSnrNum.setVisibility(View.INVISIBLE);

            getAgcHelpText.setVisibility(View.INVISIBLE);
            progressAgcBar.setVisibility(View.INVISIBLE);
            progressAgcNum.setVisibility(View.INVISIBLE);
        }
    }

    private void updateOTAStatus(String str) {
        mFoundChannelsText.setText(str);
    }

    /**
     * Every channel row gets the same id, -2, so the rows can be told apart only by their titles.
     */
    private void onScannedChannel(String str) {
        Log("onScannedChannel: " + str);
        foundChannelAction.add(new GuidedAction.Builder(getContext()).id(-2L)
                .title(str).build());
    }

    /**
     * Info-only, disabled header row with id 9. It is included in the list size, so counts are
     * reduced by one.
     */
    private void onScanHeader() {
        foundChannelAction.add(new GuidedAction.Builder(getContext())
                .title(R.string.string_app_channel_searching_fragment_title_found_channels)
                .description(null).multilineDescription(true).infoOnly(true).enabled(false)
                .id(9L).build());
    }

    /**
     * A size of 1 means only the header row exists. Example: a size of 5 reports 4 channels,
     * followed by the last stored TV and radio counts. The Finish button replaces the button
     * actions only when the scan has been marked complete.
     */
    private void onScanFinished() {
        Log("onScanFinished");
        howManyChannelsFound = foundChannelAction.size();
        if (howManyChannelsFound == 1) {
            mFoundChannelsText.setText(R.string.string_app_channel_searching_fragment_txt_sorry_channels_cannot_found);
        } else {
            mFoundChannelsText.setText(getString(R.string.string_app_channel_searching_fragment_txt_total) + " " + (howManyChannelsFound - 1) + getString(R.string.string_app_tv) + " " + this.foundTV + getString(R.string.string_app_radio) + " " + this.foundRADIO);
        }



        if (scanComplete) {
            final List<GuidedAction> actions = new ArrayList<>(1);
            actions.add(new GuidedAction.Builder(getContext()).id(-6L)
                    .title(R.string.lb_guidedaction_finish_title).enabled(true).build());
            setButtonActions(actions);
        }
    }

    /**
     * The result intent carries "searchMenu" = 1 alongside the given code. Both this activity and
     * the static search activity are finished, and then the guided steps are popped.
     */
    private void closeAfterScan(int returnCode) {
        Intent result = new Intent();
        result.putExtra("searchMenu", 1);

        if (getActivity() != null) {
            getActivity().setResult(returnCode, result);
            getActivity()
                    .finish();
        }
        if(ChannelSearchActivity.chSearchAct !=null){
            ChannelSearchActivity.chSearchAct.finish();
        }
        finishGuidedStepSupportFragments();
    }

    /**
     * Shows the downloaded channel names, marks the scan complete and sets the progress to 100%.
     * Multicast sends the XML to the dongle and reloads the database on success; on failure it
     * clears the IPTV list and finishes. OTT clears the IPTV and OTT lists, stores the list
     * version and adds the channels locally without involving the dongle.
     */
    @Override
    public void onDownloadIPTVChListTaskCompleted(String strXml) {
        ArrayList<String> channelNameList;
        channelNameList = Utils.getMultiCastChannelNamesFromXml(strXml);
        onScanHeader();
        for (String str : channelNameList) {
            onScannedChannel(str);
        }
        setActions(foundChannelAction);
        scanComplete = true;
        onScanStepCompleted(100, 100);

        if (scanType == 4) {
            if (dongleObject.sendIPTVChListXmlString(strXml)) {
                UpdateChannelDataBaseHandler();
            } else {
                mChannelListManager.removeIPTVChannelList();
                scanComplete = true;
                onScanFinished();
            }
        } else if (scanType == 5) {
            mChannelListManager.removeIPTVChannelList();
            mChannelListManager.removeOTTChannelList();
            mAppSettings.setChannelListVersion(mChannelListManager.getDVBIptvXmlChannelListVersion(strXml));
            mChannelListManager.addMultiCastChannelsFromXml(strXml);
            onScanFinished();
        }
    }

    /**
     * True only for customer id 113. This disables Cancel, colors the signal bars and chooses the
     * Finish result code.
     */
    private boolean isIMCLBuyer() {
        boolean result = false;
        if (mDongleSessionInfo.getDongleCustomerId() == 113) {
            result = true;
        }
        return result;
    }

    /**
     * True only for customer id 184. This disables Cancel and chooses the Finish result code.
     */
    private boolean isRcnUsaBuyer() {
        boolean result = false;
        if (mDongleSessionInfo.getDongleCustomerId() == 184) {
            result = true;
        }
        return result;
    }

    /**
     * True only for customer id 163; it is used for the Finish result code.
     */
    private boolean isBlincastBrazilBuyer() {
        boolean result = false;
        if (mDongleSessionInfo.getDongleCustomerId() == 163) {
            result = true;
        }
        return result;
    }

    /**
     * True only for customer id 220; it is used for the Finish result code.
     */
    private boolean isWisionTurkey() {
        boolean result = false;
        if (mDongleSessionInfo.getDongleCustomerId() == 220) {
            result = true;
        }
        return result;
    }
    
    /**
     * True only for customer id 117, and then the SNR/AGC bars are hidden.
     */
    private boolean isTurkSatBuyer() {
    	boolean result = false;
    	if( mDongleSessionInfo.getDongleCustomerId() == 117) {
    	result = true;
    	}
    	return result;
    }

    /**
     * A sortMode of 0 opens the manual conflict fragment on top; any other value resolves
     * automatically in the background.
     */
    private void onFoundLcnConflicts() {
            if (sortMode == 0) {
                GuidedStepSupportFragment.add(getFragmentManager(), new LCNConflictSearchFragment());
            } else {
                AutoLCNResolveConflictHandler();
            }
    }

    /**
     * Shown on the main thread when the updater reports an LCN conflict. The buttons set sortMode
     * to 1 (ascending, first low), 2 (descending, first high) or 0 (manual), then continue through
     * onFoundLcnConflicts. Focus goes to the ascending button.
     */
    private void displayLCNConflictMethod() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.string_app_channel_lcnconflict_fragment_popup_title);
        dialog.setMessage(R.string.string_app_channel_lcnconflict_fragment_popup_desc);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setPositiveButton("Auto - First Low", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sortMode = 1;
                onFoundLcnConflicts();
            }
        });
        dialog.setNegativeButton("Auto - First High", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sortMode = 2;
                onFoundLcnConflicts();
            }
        });
        dialog.setNeutralButton("Manual", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sortMode = 0;
                onFoundLcnConflicts();
            }
        });

        AlertDialog alertPopup = dialog.show();
        Button okButton = alertPopup.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.requestFocus();
    }

    /**
     * Works through the conflicting LCNs one at a time. The first channel in sort order keeps the
     * LCN, and each other channel is moved to the next number taken from the front of the free
     * list. Example: LCN 5 held by A, B and C in ascending order keeps A at 5 and moves B and C to
     * the first two free numbers.
     */
    private void AutoLCNResolveConflictHandler() {
        mFoundChannelsText.setText(R.string.string_app_chnannel_searching_frag_txt_auto_resolve_lcn_confilicts);

        bgExecutor.execute(() -> {
            boolean error = false;

            try {
                ArrayList<ChannelCard> channelByLcn = new ArrayList<>();
                ArrayList<Integer> lcnConflictNumber = mChannelListManager.getLcnConflictNumberMap();

                for (;;) {
                    if (lcnConflictNumber.isEmpty()) {
                        break;
                    }

                    // The free list is requested again for each conflicting LCN, and numbers are
                    // consumed from its front.
                    ArrayList<Integer> lcnFreeNumber = mChannelListManager.getLcnFreeNumberMap();

                    Log("==================================================================");
                    Log("lcnConflictNumber = " + lcnConflictNumber );
                    Log("lcnFreeNumber = " + lcnFreeNumber.toString());

                    if (sortMode == 1 ) {
                        channelByLcn.addAll(mChannelListManager.getChannelsByLcnNumberAsc(lcnConflictNumber.get(0)));
                    } else if (sortMode == 2 ) {
                        channelByLcn.addAll(mChannelListManager.getChannelsByLcnNumberDsc(lcnConflictNumber.get(0)));
                    }

                    // Throws if no channel came back for this LCN. Any exception ends the loop and
                    // is reported as an error.
                    ChannelCard channelToKeep = channelByLcn.get(0);

                    Log("Keep Channel Name = " + channelToKeep.getChName() + " with ProgIdx = " +
                            channelToKeep.getProgIdx() + " with Freq = " + channelToKeep.getFreq() + " on LCN = " + channelToKeep.getLcn());

                    // keep conflict LCN channel in the same LCN.
                    dongleObject.setLCNNumber(channelToKeep.getProgIdx(), channelToKeep.getLcn());
                    channelByLcn.remove(0);

                    for (ChannelCard channelCard : channelByLcn) {
                        int freeLcn = lcnFreeNumber.get(0);
                        lcnFreeNumber.remove(0);

                        dongleObject.setLCNNumber(channelCard.getProgIdx(), freeLcn);
                        Log("Moving Channel = " + channelCard.getChName() + " with ProgIdx = " +
                                channelCard.getProgIdx() + " with Freq = " + channelCard.getFreq() + " to LCN = " + freeLcn);
                    }
                    lcnConflictNumber.remove(0);
                    channelByLcn.clear();

                    Log("==================================================================");

                    // A 250 ms pause between LCNs. An interruption here is caught like any other
                    // failure.
                    Thread.sleep(250);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }

            // Copied into a final local so that the posted lambda can read it. On success the
            // database is reloaded to pick up the new numbers; on error the scan simply finishes.
            boolean finalError = error;
            bgHandler.post(() -> {
                if (!finalError) {
                    UpdateChannelDataBaseHandler();
                } else {
                    onScanFinished();
                }
            });
        });
    }

    /**
     * Cancel (id -5) is disabled before the reload, so the scan cannot be cancelled while the
     * database is rebuilt. Clearing comes before the list request, and the results arrive in
     * onChannelListUpdateFinish.
     */
    private void UpdateChannelDataBaseHandler() {
        findButtonActionById(-5L).setEnabled(false);
        this.notifyButtonActionChanged(findButtonActionPositionById(-5L));

        mFoundChannelsText.setText(R.string.string_app_chnannel_searching_frag_txt_reloading_channel_list);

        mChannelListUpdater = new ChannelListUpdater(this);
        mChannelListUpdater.clearChannelListDB();
        mChannelListUpdater.getChannelList();
    }

    /**
     * Drives the steps after a scan. A ready channel list leads to a bouquet request, whose result
     * comes back here with a BQ_ message. Empty lists and ready bouquets finish the scan, an LCN
     * conflict opens the dialog, and other messages are ignored. Only the message decides the
     * branch; UI work is posted to the main thread.
     */
    @Override
    public void onChannelListUpdateFinish(String briefMsg, boolean status) {
        Log("onChannelListUpdateFinish statusText = " + briefMsg);
        Log("onChannelListUpdateFinish status = " + status);

        if (briefMsg.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)) {
            bgHandler.post(this::onScanFinished);
        } else if (briefMsg.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)) {
            mChannelListUpdater.getBouquetList();
        } else if (briefMsg.equals(ChannelListUpdater.CH_LIST_LCN_CONFLICT)) {
            bgHandler.post(this::displayLCNConflictMethod);
        }
        
        else if (briefMsg.equals(ChannelListUpdater.BQ_LIST_UPDATE_EMPTY)) {
            bgHandler.post(this::onScanFinished);
        } else if (briefMsg.equals(ChannelListUpdater.BQ_LIST_UPDATE_READY)) {
            bgHandler.post(this::onScanFinished);
        }
    }

    private void Log(String tempText) {
    }
}
