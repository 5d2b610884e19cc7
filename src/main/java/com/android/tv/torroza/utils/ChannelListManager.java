package com.android.tv.torroza.utils;

import android.util.Log;

import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The app's access to its channel list: it turns the channel and bouquet XML (from the dongle, or
 * the IPTV/OTT lists from the IPTV server) into ChannelCards and database rows, and passes every
 * other call on to ChannelsAndProgramsDBHandler.
 *
 * XML read here. Each channel is a {@code <ch>} element anywhere in the document (the dongle wraps
 * them in {@code <ch_List>}, the IPTV server in {@code <iptv><chList version="N">}); its attributes
 * carry the names of the channels table columns, which use the dongle's naming (prog_idx, ts_id,
 * s_id, as in the EPG and event XML): chType, chCategory, s_id, ts_id, prog_idx, freq, s_name,
 * chLogo, chNumber, chLcnNumber, fta, chVPid, chAPid, chPPid, chIpAddr, chIpPort, chOTTUrl, sym,
 * qam, bw, pol, tunerType, lnb, satPos, satLongitude, signalKhz, diseqc11, isDynamicOTT, dishChId,
 * genre, isDirectTune. Bouquets are {@code <bq bq_id=".." bq_name="..">} elements inside
 * {@code <bouquet_Info>}, whose members are {@code <ch s_id=".." ts_id=".." s_id_order=".."/>}
 * children (a {@code <bq>} carrying s_id itself is one member).
 */
public class ChannelListManager {
    private static final String TAG = ChannelListManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static ChannelListManager mInstance;

    /**
     * Filled by hasLCNConflicts. The getters hand out these lists themselves, so a caller that
     * removes the head of one (the LCN conflict screens) leaves the rest for the next caller.
     */
    private ArrayList<Integer> lcnConflictNumberMap;
    private ArrayList<Integer> lcnFreeNumberMap;

    public static synchronized ChannelListManager getInstance() {
        if (mInstance == null)
            mInstance = new ChannelListManager();
        return mInstance;
    }

    private ChannelListManager() {
    }

    private ChannelsAndProgramsDBHandler db() {
        return ChannelsAndProgramsDBHandler.getInstance();
    }

    /* ---------------------------------------------------------------- XML -> channels / database */

    /**
     * Every {@code <ch>} element becomes one card, in document order. XML that does not parse gives
     * an empty list.
     */
    public ArrayList<ChannelCard> getChannelListFromXml(String xml) {
        ArrayList<ChannelCard> channelCards = new ArrayList<>();
        Document doc = parse(xml);
        if (doc == null) {
            return channelCards;
        }
        NodeList nList = doc.getElementsByTagName("ch");
        for (int i = 0; i < nList.getLength(); i++) {
            Node node = nList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                channelCards.add(channelFromElement((Element) node, i + 1));
            }
        }
        Log("getChannelListFromXml: " + channelCards.size() + " channels");
        return channelCards;
    }

    private ChannelCard channelFromElement(Element element, int position) {
        ChannelCard card = new ChannelCard();
        String tunerType = element.getAttribute("tunerType");
        String chType = element.getAttribute("chType").toUpperCase();
        if (chType.isEmpty()) {
            // Lists that name no type: the tuner type tells IPTV and OTT channels apart from TV
            if (tunerType.equals("TYPE_OTT")) {
                chType = "OTT";
            } else if (tunerType.equals("TYPE_IPTV")) {
                chType = "IPTV";
            } else {
                chType = "TV";
            }
        }
        String chCategory = element.getAttribute("chCategory");
        card.setChannelType(chType);
        card.setChannelCategory(chCategory.isEmpty() ? chType : chCategory);
        card.setType(CardModel.Type.CHANNEL);
        card.setsId(intAttr(element, "s_id", 0));
        card.setTpId(intAttr(element, "ts_id", 0));
        card.setProgIdx(intAttr(element, "prog_idx", 0));
        card.setFreq(intAttr(element, "freq", 0));
        String chName = element.getAttribute("s_name");
        card.setChName(chName);
        String chLogo = element.getAttribute("chLogo");
        card.setChLogo(chLogo.isEmpty() ? Utils.getConvertedChLogoName(chName) : chLogo);
        card.setLcn(intAttr(element, "chLcnNumber", 0));
        card.setChannelNumber(intAttr(element, "chNumber", position));
        card.setIsFta(intAttr(element, "fta", 1));
        card.setV_pid(intAttr(element, "chVPid", 0));
        card.setA_pid(intAttr(element, "chAPid", 0));
        card.setP_pid(intAttr(element, "chPPid", 0));
        card.setIpPort(intAttr(element, "chIpPort", 0));
        String ottUrl = element.getAttribute("chOTTUrl");
        card.setOttUrl(ottUrl);
        String ip = element.getAttribute("chIpAddr");
        // The database stores an OTT channel's URL from the card's ip
        card.setIp(ip.isEmpty() && tunerType.equals("TYPE_OTT") ? ottUrl : ip);
        card.setSym(intAttr(element, "sym", 0));
        card.setQam(intAttr(element, "qam", 0));
        card.setBw(intAttr(element, "bw", 0));
        card.setPol(element.getAttribute("pol"));
        card.setTunerType(tunerType);
        card.setLnb(intAttr(element, "lnb", card.getLnb()));
        card.setSatPos(element.getAttribute("satPos"));
        card.setSatLongitude(intAttr(element, "satLongitude", 0));
        card.setSignalKhz(element.getAttribute("signalKhz"));
        card.setDiseqc11(intAttr(element, "diseqc11", 0));
        card.setIs_dynamic_url(intAttr(element, "isDynamicOTT", 0));
        card.setDishChannelId(element.getAttribute("dishChId"));
        card.setGenre(element.getAttribute("genre"));
        if (element.hasAttribute("isDirectTune")) {
            card.setDirectTune(intAttr(element, "isDirectTune", 1) == 1);
        }
        return card;
    }

    /**
     * Stores the cards, then copies the kept parental/favourite flags (lockfav) onto them and
     * reloads the channel lists and counts that the menus read (ChannelsAndBouquetsDBOperations),
     * so a scan's channels are seen when the menu opens after it.
     */
    public void addChannelListToDatabase(ArrayList<ChannelCard> channelCards) {
        Log("addChannelListToDatabase: " + channelCards.size());
        db().addChannelListToDb(channelCards);
        db().updateLockFavStatus();
        ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
    }

    /**
     * IPTV multicast or OTT list from the IPTV server.
     */
    public void addMultiCastChannelsFromXml(String xml) {
        addChannelListToDatabase(getChannelListFromXml(xml));
    }

    /**
     * The version attribute of the list's {@code <chList>} element; 0 when there is none.
     */
    public int getDVBIptvXmlChannelListVersion(String xml) {
        Document doc = parse(xml);
        if (doc == null) {
            return 0;
        }
        NodeList nList = doc.getElementsByTagName("chList");
        for (int i = 0; i < nList.getLength(); i++) {
            Node node = nList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).hasAttribute("version")) {
                return intAttr((Element) node, "version", 0);
            }
        }
        return 0;
    }

    /**
     * Stores the bouquet memberships of the dongle's bouquet list.
     */
    public void addBouquetToDb(String xml) {
        Document doc = parse(xml);
        if (doc == null) {
            return;
        }
        NodeList bqList = doc.getElementsByTagName("bq");
        for (int i = 0; i < bqList.getLength(); i++) {
            Node node = bqList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element bq = (Element) node;
            int bqId = intAttr(bq, "bq_id", i + 1);
            String bqName = bq.getAttribute("bq_name");
            int order = 0;
            NodeList members = bq.getElementsByTagName("ch");
            for (int j = 0; j < members.getLength(); j++) {
                Node member = members.item(j);
                if (member.getNodeType() == Node.ELEMENT_NODE) {
                    Element ch = (Element) member;
                    order++;
                    db().addBouquetEntry(bqId, bqName, intAttr(ch, "s_id", 0), intAttr(ch, "s_id_order", order), intAttr(ch, "ts_id", 0));
                }
            }
            if (order == 0 && bq.hasAttribute("s_id")) {
                db().addBouquetEntry(bqId, bqName, intAttr(bq, "s_id", 0), intAttr(bq, "s_id_order", 1), intAttr(bq, "ts_id", 0));
            }
        }
    }

    /**
     * Service id of a force-tune message: its s_id attribute; 0 when there is none.
     */
    public int getServiceIdFromForceTuneXML(String xml) {
        Element element = firstElementWith(xml, "s_id");
        return element == null ? 0 : intAttr(element, "s_id", 0);
    }

    /**
     * Transmode id of a CAS message: its transModeId attribute (as in the customer variation XML);
     * "" when there is none.
     */
    public String getTransModeIdFromXML(String xml) {
        Element element = firstElementWith(xml, "transModeId");
        return element == null ? "" : element.getAttribute("transModeId").trim();
    }

    /* ---------------------------------------------------------------- LCN conflicts */

    /**
     * A conflict is a logical channel number (above 0; 0 means none) that two or more cards of the
     * list share. Records the conflicting numbers in ascending order, and as many free numbers as
     * channels have to move, counting up from the largest number in use.
     */
    public boolean hasLCNConflicts(ArrayList<ChannelCard> channelCards) {
        Map<Integer, Integer> lcnUse = new LinkedHashMap<>();
        int largestLcn = 0;
        for (ChannelCard card : channelCards) {
            int lcn = card.getLcn();
            if (lcn <= 0) {
                continue;
            }
            Integer count = lcnUse.get(lcn);
            lcnUse.put(lcn, count == null ? 1 : count + 1);
            largestLcn = Math.max(largestLcn, lcn);
        }
        ArrayList<Integer> conflicts = new ArrayList<>();
        int toMove = 0;
        for (Map.Entry<Integer, Integer> entry : lcnUse.entrySet()) {
            if (entry.getValue() > 1) {
                conflicts.add(entry.getKey());
                toMove += entry.getValue() - 1;
            }
        }
        java.util.Collections.sort(conflicts);
        ArrayList<Integer> free = new ArrayList<>();
        for (int i = 1; i <= toMove; i++) {
            free.add(largestLcn + i);
        }
        lcnConflictNumberMap = conflicts;
        lcnFreeNumberMap = free;
        Log("hasLCNConflicts: conflicts = " + conflicts + " free = " + free);
        return !conflicts.isEmpty();
    }

    public ArrayList<Integer> getLcnConflictNumberMap() {
        if (lcnConflictNumberMap == null) {
            hasLCNConflicts(getChannelListFromDatabase("ALL"));
        }
        return lcnConflictNumberMap;
    }

    public ArrayList<Integer> getLcnFreeNumberMap() {
        if (lcnFreeNumberMap == null) {
            hasLCNConflicts(getChannelListFromDatabase("ALL"));
        }
        return lcnFreeNumberMap;
    }

    public List<ChannelCard> getChannelsByLcnNumber(Integer lcn) {
        return db().findChannelsByLcnNumber(lcn);
    }

    public ArrayList<ChannelCard> getChannelsByLcnNumberAsc(Integer lcn) {
        return db().findChannelsByLcnNumberAsc(lcn);
    }

    public ArrayList<ChannelCard> getChannelsByLcnNumberDsc(Integer lcn) {
        return db().findChannelsByLcnNumberDsc(lcn);
    }

    /* ---------------------------------------------------------------- database */

    public ArrayList<ChannelCard> getChannelListFromDatabase(String sType) {
        return db().loadChannelListFromDb(sType);
    }

    public ChannelCard getChannelByServiceId(int sId) {
        return db().findChannelEntryByServiceId(sId);
    }

    public ChannelCard getChannelByProgIdx(int progIdx) {
        return db().findChannelEntryByProgIdx(progIdx);
    }

    public ChannelCard getChannelByLcnNumber(int lcn) {
        return db().findChannelEntryByNumber(lcn);
    }

    public int getChannelListCount() {
        return db().getChannelListCount();
    }

    public int getTvChannelsCount() {
        return db().getTvChannelsCount();
    }

    public int getRadioChannelsCount() {
        return db().getRadioChannelsCount();
    }

    public int getIPTVChannelsCount() {
        return db().getIPTVChannelsCount();
    }

    public int getOTTChannelsCount() {
        return db().getOTTChannelsCount();
    }

    public List<Bouquet> getBouquetList() {
        return db().getBouquetList();
    }

    public List<Bouquet> getUserBouquetList() {
        return db().getUserBouquetList();
    }

    public int getBouquetChannelsCountByName(String bqName) {
        return db().getBouquetChannelsCountByName(bqName);
    }

    public int getUserBouquetChannelsCountByName(String bqName) {
        return db().getUserBouquetChannelsCountByName(bqName);
    }

    public boolean addChannelToParentalControl(int sId, int tpId) {
        return db().addChannelToParentalControl(sId, tpId);
    }

    public boolean removeChannelFromParentalControl(int sId, int tpId) {
        return db().removeChannelFromParentalControl(sId, tpId);
    }

    public boolean removeChannelFromBouquetList(int sId, int tpId) {
        return db().removeChannelFromBouquetList(sId, tpId);
    }

    public void removeChannelFromChannelListByProgIdx(int progIdx) {
        db().removeChannelEntry(progIdx);
    }

    /**
     * TV and radio channels; IPTV and OTT channels have their own remove calls.
     */
    public void removeChannelList() {
        db().removeChannels();
    }

    public void removeIPTVChannelList() {
        db().removeIPTVChannels();
    }

    public void removeOTTChannelList() {
        db().removeOTTChannels();
    }

    public void removeBouquetsList() {
        db().removeBouquets();
    }

    public void removeUserBouquets() {
        db().removeUserBouquets();
    }

    public void removeFavGroups() {
        db().removeFavGroups();
    }

    public void removeLockFav() {
        db().removeLockFav();
    }

    public CustomizationResponse getAPKCustomizationDB() {
        return db().getApkCustomizations();
    }

    public void saveAPKCustomizationDB(CustomizationResponse customizationResponse) {
        db().saveApkCustomizations(customizationResponse);
    }

    public void removeApkCustomization() {
        db().removeApkCustomization();
    }

    public void closeChannelsAndProgramsDB() {
        db().closeChannelsAndProgramsDB();
    }

    /* ---------------------------------------------------------------- helpers */

    private static int intAttr(Element element, String name, int defaultValue) {
        String value = element.getAttribute(name).trim();
        if (value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static Element firstElementWith(String xml, String attribute) {
        Document doc = parse(xml);
        if (doc == null) {
            return null;
        }
        NodeList nList = doc.getElementsByTagName("*");
        for (int i = 0; i < nList.getLength(); i++) {
            Element element = (Element) nList.item(i);
            if (element.hasAttribute(attribute)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Null when the text is null or not well-formed XML. External entities and DTDs are not
     * loaded.
     */
    static Document parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            setFeatureIfSupported(dbFactory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();
            return doc;
        } catch (Exception e) {
            Log("parse error: " + e.getMessage());
            return null;
        }
    }

    private static void setFeatureIfSupported(DocumentBuilderFactory dbFactory, String feature, boolean value) {
        try {
            dbFactory.setFeature(feature, value);
        } catch (ParserConfigurationException | RuntimeException ignored) {
            // feature not supported by this parser
        }
    }

    private static void Log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
