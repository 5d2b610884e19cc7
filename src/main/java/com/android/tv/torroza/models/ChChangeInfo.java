/*
 * Shared holder of three integers read from an XML string. parseChChangeXml parses the text and
 * copies the status, isFta and signalLock attributes of each ch element into the fields, and the
 * getters then report them. The values persist in the shared instance until the next parse or
 * setter call.
 */
package com.android.tv.torroza.models;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChChangeInfo {
    private int chChangeStatus;
    private int isFTA;
    private int signalLock;

    private static ChChangeInfo chChangeInfo_mInstance = null;

    /**
     * Synchronized, so concurrent first calls create only one instance; later calls return that
     * same object.
     */
    public static synchronized ChChangeInfo getInstance() {
        if (chChangeInfo_mInstance == null) {
            chChangeInfo_mInstance = new ChChangeInfo();
        }
        return chChangeInfo_mInstance;
    }

    public void parseChChangeXml(String xmlData) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of the parsed document; not every parser supports these features
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            // Leaves entity references unexpanded in the resulting tree, in addition to the
            // features set above.
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xmlData)));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("ch");

            // Every ch element overwrites the same three fields, so with several ch elements the
            // last one's values remain.
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;
                    // A missing or non-numeric attribute makes parseInt throw; fields already
                    // assigned in this pass keep their new values while the rest keep their old
                    // ones.
                    chChangeStatus = Integer.parseInt(eElement.getAttribute("status"));
                    isFTA = Integer.parseInt(eElement.getAttribute("isFta"));
                    signalLock = Integer.parseInt(eElement.getAttribute("signalLock"));

                }
            }
        } catch (Exception e) {
            // Any failure, including malformed XML or a null input, is printed and swallowed, so
            // callers cannot tell a failed parse from one that found no ch element.
            e.printStackTrace();
        }
    }

    public int getChChangeStatus() {
        return chChangeStatus;
    }

    public void setChChangeStatus(int chChangeStatus) {
        this.chChangeStatus = chChangeStatus;
    }

    public int getIsFTA() {
        return isFTA;
    }

    public void setIsFTA(int isFTA) {
        this.isFTA = isFTA;
    }

    public int getSignalLock() {
        return signalLock;
    }

    public void setSignalLock(int signalLock) {
        this.signalLock = signalLock;
    }
}
