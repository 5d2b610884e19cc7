/*
 * Parses an XML message that describes a network dongle's connection and keeps the attributes of
 * its first connection element in a process-wide singleton. parseNetworkDongleInfoXml fills the
 * six fields through their setters, and callers read them back through the getters or toString.
 * Each field keeps its last set value until a later parse overwrites it.
 */
package com.android.tv.torroza.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class NetworkDongleConnection {
    private static NetworkDongleConnection mInstance;
    private String connectStatus = "";
    private String tunerType = "";
    private long chipId = 0;
    private int reserved = 0;
    private String action = "";
    private String result = "";

    /**
     * Creates the single instance on first use. The method is synchronized so that two first
     * callers cannot each build their own instance.
     */
    public synchronized static NetworkDongleConnection getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkDongleConnection();
        }
        return mInstance;
    }

    public void parseNetworkDongleInfoXml(String msg){
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations where the parser supports it
            try {
                // A parser that does not recognise this feature throws, the exception is ignored,
                // and parsing goes ahead without the DOCTYPE ban.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(msg));
            Document document = builder.parse(is);

            document.getDocumentElement().normalize();
            // Only the first connection element is read. If there is none, item(0) returns null
            // and no field changes.
            Node node = document.getElementsByTagName("connection").item(0);

            if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                // The setters run in this order, and DOM getAttribute returns an empty string for
                // a missing attribute. A missing or non-numeric chipId therefore makes
                // Long.parseLong throw after status and tunerType are already set. For example,
                // chipId="abc" updates those two fields and leaves reserved, action and result at
                // their previous values.
                setConnectStatus(element.getAttribute("status"));
                setTunerType(element.getAttribute("tunerType"));
                setChipId(Long.parseLong(element.getAttribute("chipId")));
                setReserved(Integer.parseInt(element.getAttribute("reserved")));
                setAction(element.getAttribute("action"));
                setResult(element.getAttribute("result"));
            }
        } catch (Exception e) {
            // Malformed XML and bad numbers end up here. The error is only printed, and the fields
            // set before it keep their new values.
            e.printStackTrace();
        }
    }

    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getTunerType() {
        return tunerType;
    }

    public void setTunerType(String tunerType) {
        this.tunerType = tunerType;
    }

    public long getChipId() {
        return chipId;
    }

    public void setChipId(long chipId) {
        this.chipId = chipId;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Builds a one-line summary of all six fields and quotes the string ones.
        return "NetworkDongleConnection{" +
                "connectStatus='" + connectStatus + '\'' +
                ", tunerType='" + tunerType + '\'' +
                ", chipId=" + chipId +
                ", reserved=" + reserved +
                ", action='" + action + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
