/*
 * Holds the latest scan status reported as XML, as one shared instance. parseScanResult copies the
 * attributes of each scan element into the fields, and the getters return the last values read.
 * The setters let callers overwrite any value directly. The fields are not synchronized, so reads
 * and parses from different threads are not coordinated.
 */
package com.android.tv.torroza.ui.scan;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ScanInfo {

    private static ScanInfo ScanInfo_mInstance = null;

    private String status = "";
    private int agc = 0;
    private int snr = 0;
    private int progress = 0;
    private int tv = 0;
    private int radio = 0;
    private int freq = 0;
    private int sr = 0;
    private int mode = 0;


    /**
     * Lazily creates the single instance. The method lock prevents two threads from each creating
     * one.
     */
    public static synchronized ScanInfo getInstance() {
        if (ScanInfo_mInstance == null) {
            ScanInfo_mInstance = new ScanInfo();
        }
        return ScanInfo_mInstance;
    }

    /**
     * Malformed XML or a document with no scan element leaves every field unchanged. With several
     * scan elements, the last one's values stay.
     */
    public void parseScanResult(String XMLString){
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it
            try {
                // Parsers that do not know this feature throw ParserConfigurationException, which
                // is ignored, and parsing continues with DOCTYPE allowed.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document xmlDoc = db.parse(new InputSource(new StringReader(XMLString)));
            xmlDoc.getDocumentElement().normalize();

            NodeList scanList = xmlDoc.getElementsByTagName("scan");
            for (int s = 0; s < scanList.getLength(); s++) {
                Node scanNode = scanList.item(s);
                if (scanNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element scanElement = (Element) scanNode;

                    status = scanElement.getAttribute("status");
                    // A missing attribute reads as an empty string, and Integer.valueOf throws
                    // NumberFormatException. The outer catch then stops the parse, so earlier
                    // fields keep their new values and later ones keep their old values. For
                    // example, if agc="x", status is updated but agc through mode are unchanged.
                    agc = Integer.valueOf(scanElement.getAttribute("agc"));
                    snr = Integer.valueOf(scanElement.getAttribute("snr"));
                    progress = Integer.valueOf(scanElement.getAttribute("progress"));
                    tv = Integer.valueOf(scanElement.getAttribute("tv"));
                    radio = Integer.valueOf(scanElement.getAttribute("radio"));
                    freq = Integer.valueOf(scanElement.getAttribute("freq"));
                    sr = Integer.valueOf(scanElement.getAttribute("sr"));
                    mode = Integer.valueOf(scanElement.getAttribute("mode"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAgc() {
        return agc;
    }

    public void setAgc(int agc) {
        this.agc = agc;
    }

    public int getSnr() {
        return snr;
    }

    public void setSnr(int snr) {
        this.snr = snr;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTv() {
        return tv;
    }

    public void setTv(int tv) {
        this.tv = tv;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getSr() {
        return sr;
    }

    public void setSr(int sr) {
        this.sr = sr;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
