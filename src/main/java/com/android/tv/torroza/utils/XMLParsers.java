/*
 * Turns XML reply strings into model objects. Each public parser gets a new DocumentBuilder from
 * newDocumentBuilder, parses the string, finds elements by tag name and copies their attributes
 * into a model. Defaults are set before parsing, so an empty, null or malformed reply still yields
 * an object. Any exception thrown inside a parse block is caught and printed; fields set before
 * the failing attribute keep their parsed values. parseAboutDongle and parseCasCustomerParameter
 * update the object returned by getInstance() in place. The other model parsers build a new object
 * per call, and parseExtChInfoXML can return null.
 */
package com.android.tv.torroza.utils;

import com.android.tv.torroza.models.CasCustomerParameter;
import com.android.tv.torroza.models.ChInfoDataModel;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.VariationDataModel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.models.CardModel;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The parsers hold no per-call state in fields, so one instance can serve every caller; only the
 * two constant fields live on the instance.
 */
public class XMLParsers {
    private final String TAG = XMLParsers.class.getName();
    private final boolean DEBUG = false;

    private static XMLParsers mInstance;

    /**
     * Lazily creates the shared instance and is synchronized so two threads cannot both see null
     * and create two. The public constructor can still make separate instances, which behave
     * identically.
     */
    public static synchronized XMLParsers getInstance() {
        if (mInstance == null)
            mInstance = new XMLParsers();
        return mInstance;
    }

    public XMLParsers() {

    }

    /**
     * Reports only whether the string parses as well-formed XML; the content is not checked
     * against any expected tags. A null string makes the StringReader throw, which is caught and
     * gives false, as does any parse error.
     */
    public boolean checkXmlValid(String xml) {

        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();
            return true;
        } catch (Exception e) {
            Log("checkXmlValid: ERROR\n" + xml);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads transModeId and networkId from every customer element found anywhere in the document,
     * so with several such elements the last well-formed one wins.
     */
    public VariationDataModel parseCustomerVariation(String xml) {
        VariationDataModel variationDataModel = new VariationDataModel();
        // These defaults are what the caller gets when the reply has no customer element or fails
        // to parse.
        variationDataModel.setTransModeId("00000000");
        variationDataModel.setNetworkId(0);

        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("customer");

            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String transModeId = element.getAttribute("transModeId");
                    // The number is parsed before either setter runs, so an element with a missing
                    // or non-numeric networkId throws here. It then leaves both fields at their
                    // earlier values instead of half-updating them.
                    int networkId = Integer.parseInt(element.getAttribute("networkId"));
                    variationDataModel.setTransModeId(transModeId);
                    variationDataModel.setNetworkId(networkId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return variationDataModel;
    }

    /**
     * Copies every attribute of each about element into the object from
     * DongleSessionInfo.getInstance(), so values from an earlier call survive in any field this
     * call does not reach. Flags are sent as integers, and exactly 1 means true.
     */
    public DongleSessionInfo parseAboutDongle(String xml) {
        DongleSessionInfo dongleSessionInfo = DongleSessionInfo.getInstance();

        // Reset before parsing so a reply without a usable about element does not leave an earlier
        // hardware type behind.
        dongleSessionInfo.setDongleHwType("0.0.0.0");

        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("about");

            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                if (node != null) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;

                        dongleSessionInfo.setDongleModelName(element.getAttribute("dongleModelName"));
                        dongleSessionInfo.setDongleHwType(element.getAttribute("dongleHwType"));

                        dongleSessionInfo.setDongleSwVersion(element.getAttribute("dongleSwVersion"));
                        dongleSessionInfo.setDongleSwBuildDate(element.getAttribute("dongleSwBuildDate"));
                        dongleSessionInfo.setDongleSerialNumber(element.getAttribute("dongleSerialNumber"));

                        dongleSessionInfo.setDongleChipId(element.getAttribute("dongleChipId"));
                        dongleSessionInfo.setDongleVscId(element.getAttribute("dongleVscId"));

                        dongleSessionInfo.setDongleUsbProtocol(element.getAttribute("dongleUsbProtocol"));
                        dongleSessionInfo.setDongleUsbProtocolVariant(element.getAttribute("dongleUsbProtocolVariant"));

                        dongleSessionInfo.setDongleTunerType(element.getAttribute("dongleTunerType"));
                        dongleSessionInfo.setDongleMacAddress(element.getAttribute("dongleMacAddress"));
                        dongleSessionInfo.setDongleIpAddress(element.getAttribute("dongleIpAddress"));

                        // Integer.valueOf throws on a missing attribute, because getAttribute
                        // returns an empty string. The catch below then stops the copy here, so
                        // this and every later field keep their previous values.
                        int dongleConnectStatus = Integer.valueOf(element.getAttribute("dongleConnectStatus"));
                        dongleSessionInfo.setDongleConnectStatus(dongleConnectStatus == 1);
                        dongleSessionInfo.setDongleConnectedClientAddress(element.getAttribute("dongleConnectedClientAddress"));

                        int dongleBuildInChList = Integer.valueOf(element.getAttribute("dongleBuildInChList"));
                        dongleSessionInfo.setDongleBuildInChList(dongleBuildInChList == 1);

                        dongleSessionInfo.setTiviconSdkVersion(element.getAttribute("tiviconSdkVersion"));
                        dongleSessionInfo.setTiviconSdkId(Integer.parseInt(element.getAttribute("tiviconSdkId")));

                        dongleSessionInfo.setAndroidHwModel(element.getAttribute("androidHwModel"));
                        dongleSessionInfo.setAndroidSwVersion(element.getAttribute("androidSwVersion"));

                        // Customer id, CAS type and variation are fields of the dot-separated hardware type
                        dongleSessionInfo.setDongleCustomerId(Integer.parseInt(element.getAttribute("dongleHwType").split("\\.")[0]));
                        dongleSessionInfo.setDongleCasType(Integer.parseInt(element.getAttribute("dongleHwType").split("\\.")[2]));
                        dongleSessionInfo.setDongleCustomerVariation(Integer.parseInt(element.getAttribute("dongleHwType").split("\\.")[3]));

                        int dongleIsNetwork = Integer.valueOf(element.getAttribute("dongleIsNetwork"));
                        dongleSessionInfo.setDongleIsNetwork(dongleIsNetwork == 1);

                        int dongleSupportManualMultiCastScan = Integer.valueOf(element.getAttribute("dongleSupportManualMultiCastScan"));
                        dongleSessionInfo.setDongleSupportManualMultiCastScan(dongleSupportManualMultiCastScan == 1);

                        int dongleClearFTAStream = Integer.valueOf(element.getAttribute("dongleClearFTAStream"));
                        dongleSessionInfo.setClearFTAStream(dongleClearFTAStream == 1);

                        int dongleIsSATNTPListEnabled = Integer.valueOf(element.getAttribute("dongleIsSATNTPListEnabled"));
                        dongleSessionInfo.setSATNTPListEnabled(dongleIsSATNTPListEnabled == 1);

                        int dongleIsSATSetupEnabled = Integer.valueOf(element.getAttribute("dongleIsSATSetupEnabled"));
                        dongleSessionInfo.setSATSetupEnabled(dongleIsSATSetupEnabled == 1);

                        int dongleIsPVREnabled = Integer.valueOf(element.getAttribute("dongleIsPVREnabled"));
                        dongleSessionInfo.setEnablePVR(dongleIsPVREnabled == 1);

                        int dongleIsZapperMode = Integer.valueOf(element.getAttribute("dongleIsZapperMode"));
                        dongleSessionInfo.setZapperMode(dongleIsZapperMode == 1);

                        int dongleEnableAdvert = Integer.valueOf(element.getAttribute("dongleEnableAdvert"));
                        dongleSessionInfo.setAdvertEnabled(dongleEnableAdvert == 1);

                        int dongleIsOTAEnabled = Integer.valueOf(element.getAttribute("dongleIsOTAEnabled"));
                        dongleSessionInfo.setOTAEnabled(dongleIsOTAEnabled == 1);

                        int dongleIsdCSSStaticEnable = Integer.valueOf(element.getAttribute("dongleIsdCSSStaticEnable"));
                        dongleSessionInfo.setdCSSStaticEnabled(dongleIsdCSSStaticEnable == 1);

                        int dongleIsDongleUpdateDevEnabled = Integer.valueOf(element.getAttribute("dongleIsDongleUpdateDevEnabled"));
                        dongleSessionInfo.setDongleUpdateDevEnabled(dongleIsDongleUpdateDevEnabled == 1);

                        int dongleIsManualTPInputEnabled = Integer.valueOf(element.getAttribute("dongleIsManualTPInputEnabled"));
                        dongleSessionInfo.setManualTPInputEnabled(dongleIsManualTPInputEnabled == 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try block, so it is reached whether parsing succeeded or failed, and it
        // compares the hardware type as it stands after any partial copy.
        if (dongleSessionInfo.getDongleHwType().equals("0.0.0.0.0")) {
            dongleSessionInfo.generateVirtualDongle();
        }

        return dongleSessionInfo;
    }

    /**
     * Fills present (evt_p_*) and following (evt_f_*) event fields from each ch element; with
     * several ch elements the last one overwrites the earlier ones.
     */
    public ChInfoDataModel parseChInfoXml(String xml) {
        ChInfoDataModel chInfoMode = new ChInfoDataModel();

        // Every field starts at zero or an empty string, so a reply without a ch element yields an
        // all-empty model rather than one with unset values.
        chInfoMode.setEvt_p_Id(0);
        chInfoMode.setEvt_p_des("");
        chInfoMode.setEvt_p_date("");
        chInfoMode.setEvt_p_time("");
        chInfoMode.setEvt_p_dur("");
        chInfoMode.setEvt_p_rating(0);

        chInfoMode.setEvt_f_Id(0);
        chInfoMode.setEvt_f_des("");
        chInfoMode.setEvt_f_date("");
        chInfoMode.setEvt_f_time("");
        chInfoMode.setEvt_f_dur("");
        chInfoMode.setEvt_f_rating(0);

        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("ch");

            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);

                if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;

                    // An absent attribute comes back from getAttribute as an empty string, which
                    // would make parseInt throw. It is mapped to 0 instead. A present but
                    // non-numeric value still throws and ends the copy partway.
                    if(element.getAttribute("evt_p_id").isEmpty()){
                        chInfoMode.setEvt_p_Id(0);
                    }else {
                        chInfoMode.setEvt_p_Id(Integer.parseInt(element.getAttribute("evt_p_id")));
                    }
                    chInfoMode.setEvt_p_des(element.getAttribute("evt_p_des"));
                    chInfoMode.setEvt_p_date(element.getAttribute("evt_p_date"));
                    chInfoMode.setEvt_p_time(element.getAttribute("evt_p_time"));
                    chInfoMode.setEvt_p_dur(element.getAttribute("evt_p_dur"));
                    if(element.getAttribute("evt_p_rating").isEmpty()){
                        chInfoMode.setEvt_p_rating(0);
                    }else {
                        chInfoMode.setEvt_p_rating(Integer.parseInt(element.getAttribute("evt_p_rating")));
                    }


                    if(element.getAttribute("evt_f_id").isEmpty()){
                        chInfoMode.setEvt_f_Id(0);
                    }else {
                        chInfoMode.setEvt_f_Id(Integer.parseInt(element.getAttribute("evt_f_id")));
                    }

                    chInfoMode.setEvt_f_des(element.getAttribute("evt_f_des"));
                    chInfoMode.setEvt_f_date(element.getAttribute("evt_f_date"));
                    chInfoMode.setEvt_f_time(element.getAttribute("evt_f_time"));
                    chInfoMode.setEvt_f_dur(element.getAttribute("evt_f_dur"));
                    if(element.getAttribute("evt_f_rating").isEmpty()){
                        chInfoMode.setEvt_f_rating(0);
                    }else {
                        chInfoMode.setEvt_f_rating(Integer.parseInt(element.getAttribute("evt_f_rating")));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chInfoMode;
    }

    /**
     * Builds an EPGEvent from the first event_desc element only. The short text gets one line per
     * child element appended, and the title, ids and long text are copied as they are.
     */
    public EPGEvent parseExtChInfoXML(String xml) {
        EPGEvent extChInfoMode = new EPGEvent();

        StringBuilder sb = new StringBuilder();

        extChInfoMode.setTitle("");
        extChInfoMode.setEventId(0);
        extChInfoMode.setDescription("");
        extChInfoMode.setLongDescription("");
        extChInfoMode.setTimerStatusPass(false);
        extChInfoMode.setTsId(0);
        extChInfoMode.setType(CardModel.Type.EPG);

        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("event_desc");

            // item(0) returns null when no event_desc exists, which the null check below turns
            // into an event that keeps the defaults set above.
            Node node = nList.item(0);

            if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;

                NodeList item_nodes = element.getChildNodes();
                Element item_element;

                for (int i = 0; i < item_nodes.getLength(); i++) {
                    node = item_nodes.item(i);

                    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                        item_element = (Element) node;

                        // Worked example: with short_txt "News" and one child whose item_des is
                        // "Genre" and item_txt is "Talk", the description becomes "News\nGenre:
                        // Talk". Text nodes between children are skipped by the element check.
                        sb.append("\n")
                                .append(item_element.getAttribute("item_des"))
                                .append(": ")
                                .append(item_element.getAttribute("item_txt"));
                    }
                }


                String title = element.getAttribute("name");

                // Returns null rather than the default event when the name attribute is empty, so
                // callers must check for null. The appended item text is discarded in that case.
                if (title.length() < 1) return null;

                extChInfoMode.setTitle(title);
                // The title is already set when this parse runs, so a bad evt_id leaves an event
                // with a title but default id, description and ts id. The ts id is read from the
                // s_id attribute.
                extChInfoMode.setEventId(Integer.parseInt(element.getAttribute("evt_id")));
                extChInfoMode.setDescription(element.getAttribute("short_txt") + sb);
                extChInfoMode.setLongDescription(element.getAttribute("ext_txt"));
                extChInfoMode.setTimerStatusPass(false);
                extChInfoMode.setTsId(Integer.parseInt(element.getAttribute("s_id")));
                extChInfoMode.setType(CardModel.Type.EPG);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return extChInfoMode;
    }

    /**
     * Static because it uses nothing from the instance. It updates the CasCustomerParameter from
     * getInstance() with the first ftaBlock, autoUpdate, landingCh, homeSat, homeTp and forceSlide
     * element it finds. A block whose tag is absent leaves those fields as they were.
     */
    public static CasCustomerParameter parseCasCustomerParameter(final String xml) {
        CasCustomerParameter casCustomerParameter = CasCustomerParameter.getInstance();

        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            // The string is converted with the platform default charset and parsed as a byte
            // stream. Unlike the other parsers it is not wrapped in a StringReader, and the
            // document is not normalized.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes());
            Document doc = dBuilder.parse(byteArrayInputStream);

            Element element;

            // getElementsByTagName searches all descendants and returns only elements, so casting
            // item(0) to Element cannot fail once the list is non-empty.
            NodeList ftaBlockNodeList = doc.getElementsByTagName("ftaBlock");
            if (ftaBlockNodeList.getLength() > 0) {
                element = (Element) ftaBlockNodeList.item(0);
                // Comparing "1".equals(...) makes a missing or any other status value false
                // without risking an exception.
                casCustomerParameter.setFtaBlockStatus("1".equals(element.getAttribute("status")));
            }

            NodeList autoUpdateNodeList = doc.getElementsByTagName("autoUpdate");
            if (autoUpdateNodeList.getLength() > 0) {
                element = (Element) autoUpdateNodeList.item(0);
                casCustomerParameter.setAutoUpdate("1".equals(element.getAttribute("status")));
            }

            NodeList landingChNodeList = doc.getElementsByTagName("landingCh");
            if (landingChNodeList.getLength() > 0) {
                element = (Element) landingChNodeList.item(0);
                // A failed number parse here throws out of the whole method, so the homeSat,
                // homeTp and forceSlide blocks after it are not applied. The order of the blocks
                // decides which settings survive bad input.
                casCustomerParameter.setLandingChLcn(Integer.parseInt(element.getAttribute("lcn")));
                casCustomerParameter.setRcuBlockTime(Integer.parseInt(element.getAttribute("rcuBlockTime")));
            }

            NodeList homeSatNodeList = doc.getElementsByTagName("homeSat");
            if (homeSatNodeList.getLength() > 0) {
                element = (Element) homeSatNodeList.item(0);
                casCustomerParameter.setHomeSatName(element.getAttribute("name"));
                casCustomerParameter.setHomeSatPos(Integer.parseInt(element.getAttribute("pos")));
                casCustomerParameter.setHomeSatDir(element.getAttribute("dir"));
                casCustomerParameter.setHomeSatIdx(Integer.parseInt(element.getAttribute("idx")));
            }

            NodeList homeTpNodeList = doc.getElementsByTagName("homeTp");
            if (homeTpNodeList.getLength() > 0) {
                element = (Element) homeTpNodeList.item(0);
                casCustomerParameter.setHomeTpFreq(Integer.parseInt(element.getAttribute("freq")));
                casCustomerParameter.setHomeTpPol(element.getAttribute("pol"));
                casCustomerParameter.setHomeTpSymb(Integer.parseInt(element.getAttribute("symb")));
                casCustomerParameter.setHomeTpIdx(Integer.parseInt(element.getAttribute("idx")));
            }

            NodeList forceSlideNodeList = doc.getElementsByTagName("forceSlide");
            if (forceSlideNodeList.getLength() > 0) {
                element = (Element) forceSlideNodeList.item(0);
                casCustomerParameter.setForceSlideStatus("1".equals(element.getAttribute("status")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return casCustomerParameter;
    }

    /**
     * Collects the type, mode, bw, symbol and frequency attributes of force_scan elements as
     * strings. With several such elements the last one's values win, and a missing attribute is
     * stored as an empty string.
     */
    public Map<String, String> parseForceTuneToFreq(String xml) {
        // The TreeMap keeps keys sorted by name. An empty map means no force_scan element was
        // found or the reply failed to parse.
        Map<String, String> forceTuneToFreqMap = new TreeMap<>();
        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("force_scan");
            Node node;
            Element element;
            for (int i = 0; i < nList.getLength(); i++) {
                node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element) node;
                    forceTuneToFreqMap.put("type", element.getAttribute("type"));
                    forceTuneToFreqMap.put("mode", element.getAttribute("mode"));
                    forceTuneToFreqMap.put("bw", element.getAttribute("bw"));
                    forceTuneToFreqMap.put("symbol", element.getAttribute("symbol"));
                    forceTuneToFreqMap.put("frequency", element.getAttribute("frequency"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forceTuneToFreqMap;
    }

    /**
     * Reads the first connectionInfo element into a new NetworkDongleConnection. The defaults set
     * below describe a failed, disconnected state, which the caller gets when the element is
     * missing or unparsable.
     */
    public NetworkDongleConnection getConnectionStatus(String xml) {
        NetworkDongleConnection networkDongleConnection = new NetworkDongleConnection();

        networkDongleConnection.setConnectStatus("disconnect");
        networkDongleConnection.setTunerType("TYPE_NONE");
        networkDongleConnection.setChipId(0L);
        networkDongleConnection.setReserved(0);
        networkDongleConnection.setAction("disconnect");
        networkDongleConnection.setResult("nok");

        try {
            DocumentBuilder dBuilder = newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("connectionInfo");

            Node node = nList.item(0);

            if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;

                networkDongleConnection.setConnectStatus(element.getAttribute("status"));
                networkDongleConnection.setTunerType(element.getAttribute("tunerType"));
                // chipId is parsed as a long. A missing or non-numeric value throws here after
                // status and tunerType are already set, so reserved, action and result keep their
                // defaults.
                networkDongleConnection.setChipId(Long.parseLong(element.getAttribute("chipId")));
                networkDongleConnection.setReserved(Integer.parseInt(element.getAttribute("reserved")));
                networkDongleConnection.setAction(element.getAttribute("action"));
                networkDongleConnection.setResult(element.getAttribute("result"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return networkDongleConnection;
    }

    /**
     * Creates a fresh factory and builder for every parse, so no builder is shared between calls
     * or threads. It enables secure processing and disables external general and parameter
     * entities and external DTD loading.
     */
    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Each feature is applied separately so that a parser which rejects one feature still
        // receives the others.
        setFeatureIfSupported(dbFactory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return dbFactory.newDocumentBuilder();
    }

    /**
     * Setting an unknown feature may raise ParserConfigurationException or a runtime exception
     * depending on the implementation. Both are swallowed, leaving the factory as it was for that
     * feature.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory dbFactory, String feature, boolean value) {
        try {
            dbFactory.setFeature(feature, value);
        } catch (ParserConfigurationException | RuntimeException ignored) {
            // Feature not supported by this parser implementation
        }
    }

    private void Log(String message) {
    }
}
