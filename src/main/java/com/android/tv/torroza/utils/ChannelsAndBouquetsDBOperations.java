/*
 * Reads channel counts, channel lists and bouquet data from ChannelListManager and caches them in
 * public static fields that any code can read. makeChannelsDbOperations is the single driver. It
 * fetches the four per-type counts and derives the total, then loads the system and user bouquet
 * lists with their names. Next it loads the TV and radio lists and merges them, fills per-bouquet
 * channel maps and counts, and finally closes the channels database. Every cache is static, so all
 * instances, including the one from getInstance, share the same data, and resetData empties it.
 */
package com.android.tv.torroza.utils;

import android.util.Log;

import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.channels.model.ChannelCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelsAndBouquetsDBOperations {

    private final boolean DEBUG = false;
    private final String TAG = ChannelsAndBouquetsDBOperations.class.getSimpleName();

    /**
     * Lazily created shared instance handed out by getInstance; the cached data lives in the
     * static fields, not in this object.
     */
    private static ChannelsAndBouquetsDBOperations ChannelsAndBouquetsDBOperations_mInstance;
    /**
     * Assigned at the start of makeChannelsDbOperations; every private loader dereferences it, so
     * none of them may run before that assignment.
     */
    private ChannelListManager mChannelListManager;

    public static int tvChannelsCount = 0;
    public static int iptvChannelsCount = 0;
    public static int ottChannelsCount = 0;
    public static int radioChannelsCount = 0;
    public static int allChannelsCount = 0;
    public static ArrayList<ChannelCard> tvChannels = new ArrayList<>();
    public static ArrayList<ChannelCard> radioChannels = new ArrayList<>();
    /**
     * Final collections are emptied and refilled in place. The non-final lists are reassigned to
     * whatever the manager returns, so a reference taken to them before a reload may not see the
     * new data.
     */
    public static final ArrayList<ChannelCard> allChannels = new ArrayList<>();
    public static List<Bouquet> bouquetList = new ArrayList<>();
    public static final List<String> bouquetNames = new ArrayList<>();
    public static final HashMap<String, ArrayList<ChannelCard>> bouquetMap = new HashMap<>();
    public static final HashMap<String, Integer> bouquetCount = new HashMap<>();
    public static List<Bouquet> userBouquetList = new ArrayList<>();
    public static final List<String> userBouquetNames = new ArrayList<>();
    public static final HashMap<String, ArrayList<ChannelCard>> userBouquetMap = new HashMap<>();
    public static final HashMap<String, Integer> userBouquetCount = new HashMap<>();


    /**
     * Synchronized so two threads racing on the first call cannot each create an instance.
     */
    public static synchronized ChannelsAndBouquetsDBOperations getInstance() {
        if (ChannelsAndBouquetsDBOperations_mInstance == null) {
            ChannelsAndBouquetsDBOperations_mInstance = new ChannelsAndBouquetsDBOperations();
        }
        return ChannelsAndBouquetsDBOperations_mInstance;
    }

    public ChannelsAndBouquetsDBOperations() {
    }


    /**
     * Clears every cached count, list, name list and map. Call it before running
     * makeChannelsDbOperations again, because the name lists and count maps are added to there
     * rather than cleared.
     */
    public static void resetData() {

        tvChannelsCount = 0;
        radioChannelsCount = 0;
        iptvChannelsCount = 0;
        ottChannelsCount = 0;
        allChannelsCount = 0;
        bouquetList.clear();
        userBouquetList.clear();
        tvChannels.clear();
        radioChannels.clear();
        allChannels.clear();
        bouquetNames.clear();
        bouquetMap.clear();
        bouquetCount.clear();
        userBouquetNames.clear();
        userBouquetMap.clear();
        userBouquetCount.clear();

    }

    /**
     * Order matters: the total needs the four type counts first, and the name lists and
     * per-bouquet maps iterate the bouquet lists loaded before them. The merged list needs the TV
     * and radio lists, and closeDB comes last because every earlier step reads through the
     * manager. If any step throws, closeDB is not reached.
     */
    public void makeChannelsDbOperations() {
        Log("makeChannelsDbOperations");
        mChannelListManager = ChannelListManager.getInstance();
        getTvChannelCount();
        getRadioChannelCount();
        getIPTVChannelCount();
        getOTTChannelCount();
        getAllChannelCount();
        getBouquetsList();
        getBouquetNames();
        getUserBouquetList();
        getUserBouquetNames();
        getTvChannels();
        getRadioChannels();
        getAllChannels();
        getBouquetChannels();
        getBouquetCount();
        getUserBouquetChannels();
        getUserBouquetCount();
        closeDB();
    }

    private void closeDB() {
        Log("closeDB");
        mChannelListManager.closeChannelsAndProgramsDB();
    }

    private void getTvChannelCount() {
        tvChannelsCount = mChannelListManager.getTvChannelsCount();
        Log("TvChannelsCount: " + tvChannelsCount);
    }

    private void getRadioChannelCount() {
        radioChannelsCount = mChannelListManager.getRadioChannelsCount();
        Log("RadioChannelsCount: " + radioChannelsCount);
    }

    private void getIPTVChannelCount() {
        iptvChannelsCount = mChannelListManager.getIPTVChannelsCount();
        Log("IPTVChannelsCount: " + iptvChannelsCount);
    }

    private void getOTTChannelCount() {
        ottChannelsCount = mChannelListManager.getOTTChannelsCount();
        Log("OTTChannelsCount: " + ottChannelsCount);
    }

    private void getAllChannelCount() {
        // Sum of the four type counts: 120 TV + 30 radio + 10 IPTV + 5 OTT gives 165. The merged
        // allChannels list holds only TV and radio cards, so its size can differ from this total.
        allChannelsCount = radioChannelsCount + tvChannelsCount + iptvChannelsCount + ottChannelsCount;
        Log("AllChannelsCount: " + allChannelsCount);
    }

    private void getBouquetsList() {
        bouquetList.clear();
        bouquetList = mChannelListManager.getBouquetList();
        Log("BouquetListSize: " + bouquetList.size());
    }

    private void getBouquetNames() {
        // Appends without clearing, so a second run without resetData lists every name twice.
        for (Bouquet bouquet : bouquetList) {
            bouquetNames.add(bouquet.getBouquetName());
            Log("BouquetName: " + bouquet.getBouquetName());
        }
    }

    private void getUserBouquetList() {
        userBouquetList.clear();
        userBouquetList = mChannelListManager.getUserBouquetList();
        Log("UserBouquetListSize" + userBouquetList.size());
    }

    private void getUserBouquetNames() {
        for (Bouquet bouquet : userBouquetList) {
            userBouquetNames.add(bouquet.getBouquetName());
            Log("UserBouquetName: " + bouquet.getBouquetName());
        }
    }

    private void getTvChannels() {
        // The string argument selects which list the manager returns; bouquet names are passed the
        // same way further down.
        tvChannels = mChannelListManager.getChannelListFromDatabase("TV");
        Log("TvChannelsCardSize: " + tvChannels.size());
    }

    private void getRadioChannels() {
        radioChannels = mChannelListManager.getChannelListFromDatabase("RADIO");
        Log("RadioChannelsCardSize: " + radioChannels.size());

    }

    private void getAllChannels() {
        // Rebuilt from scratch on each run: TV cards first, then radio cards, each in the
        // manager's order.
        allChannels.clear();
        allChannels.addAll(tvChannels);
        allChannels.addAll(radioChannels);
        Log("allChannels: " + allChannels.size());

    }


    private void getBouquetChannels() {
        for (Bouquet bouquet : bouquetList) {
            // Keyed by bouquet name, so when two bouquets share a name only the later one's
            // channels remain in the map.
            bouquetMap.put(bouquet.getBouquetName(), mChannelListManager.getChannelListFromDatabase(bouquet.getBouquetName()));
        }
    }

    private void getBouquetCount() {
        for (Bouquet bouquet : bouquetList) {
            // The count comes from a separate manager query, not from the size of the list stored
            // in bouquetMap.
            bouquetCount.put(bouquet.getBouquetName(), mChannelListManager.getBouquetChannelsCountByName(bouquet.getBouquetName()));
        }
    }

    private void getUserBouquetChannels() {
        for (Bouquet bouquet : userBouquetList) {
            userBouquetMap.put(bouquet.getBouquetName(), mChannelListManager.getChannelListFromDatabase(bouquet.getBouquetName()));
        }
    }

    private void getUserBouquetCount() {
        for (Bouquet bouquet : userBouquetList) {
            // User bouquets use their own count query; duplicate names again collide as keys, and
            // the last one wins.
            userBouquetCount.put(bouquet.getBouquetName(), mChannelListManager.getUserBouquetChannelsCountByName(bouquet.getBouquetName()));
        }
    }

    private void Log(String msg) {
        // DEBUG is fixed at false, so nothing reaches logcat, though each caller still builds its
        // message string.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
