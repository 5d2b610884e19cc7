/*
 * Fetches an XML document with an HTTP GET from the URL given to the constructor, parses it into a
 * DOM and reads the "message" attribute of its first "response" element. Both public query methods
 * fetch and parse again on every call, so calling one after the other makes two requests and the
 * two answers can differ. The static builders add the chip id held by the DongleSessionInfo
 * singleton to the end of the endpoint paths. Network errors, a non-200 status and parse errors
 * are printed and become false or null.
 */
package com.android.tv.torroza.ui.player;

import com.android.tv.torroza.models.DongleSessionInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Subscription {
    /**
     * The URL is built again on each call, so it uses whatever chip id the session holds at that
     * moment.
     */
    public static String URL_SUBSCRIPTION() {
        return "http://10.20.0.1:5241/Client/Subscription/"+ DongleSessionInfo.getInstance().getDongleChipId();
    }
    public static String URL_CHLIST() {
        return "http://10.20.0.1:5241/Client/Channels/"+ DongleSessionInfo.getInstance().getDongleChipId();
    }

    /**
     * Target of every fetch in this object. It is fixed at construction and never changed.
     */
    String xmlUrl;

    public Subscription(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    /**
     * Returns true only for a non-empty attribute. By DOM rules a missing attribute reads as "",
     * so a "response" element with no message gives false, as do a failed fetch and a document
     * with no "response" element.
     */
    public boolean isSubscriptionMessageExist() {
        try {
            Document document = getSubscriptionXmlDocument(xmlUrl);
            if (document != null) {
                NodeList responseList = document.getElementsByTagName("response");

                if (responseList.getLength() > 0) {
                    // getElementsByTagName returns only elements, so the cast holds for item 0.
                    Element responseElement = (Element) responseList.item(0);
                    String message = responseElement.getAttribute("message");
                    return (message != null && !message.isEmpty());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns "" when the first "response" element has no message attribute. Returns null when the
     * fetch or parse fails or no such element exists, so callers must handle both cases.
     */
    public String getSubscriptionMessageText() {
        try {
            Document document = getSubscriptionXmlDocument(xmlUrl);
            if (document != null) {
                NodeList responseList = document.getElementsByTagName("response");

                if (responseList.getLength() > 0) {
                    Element responseElement = (Element) responseList.item(0);
                    return responseElement.getAttribute("message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the parsed document only for HTTP 200 and null otherwise. The finally block
     * disconnects whether parsing succeeds or throws.
     */
    private Document getSubscriptionXmlDocument(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder xmlContent = new StringBuilder();
                String line;

                try {
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so lines are joined with no separator.
                        // Text that spans lines in the response arrives run together.
                        xmlContent.append(line);
                    }
                } finally {
                    reader.close();
                }

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Keep the parser from resolving external entities in the downloaded XML
                factory.setExpandEntityReferences(false);
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // Feature not supported by this parser
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The body was decoded with the platform default charset and is encoded back with
                // the same default before parsing.
                return builder.parse(new ByteArrayInputStream(xmlContent.toString().getBytes()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
