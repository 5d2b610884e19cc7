/*
 * Parses XML strings into display data: row lists of SubscriptionCard, EventCard or MailItem,
 * usually headed by a row of column titles, or sorted maps of element attributes.
 * parseSubscriptions, parseEvents and parseCaInfo read the CAS type from the shared DongleStatus
 * on each call and hand the XML to a matching private parser. The other public methods parse
 * directly. Every parser gets a new builder from newDocumentBuilder, parses the whole string, and
 * then reads attributes of elements found by tag name anywhere in the document. Exceptions are
 * printed rather than thrown, so callers get whatever was collected before the failure.
 */
package com.torroza.tv.dongle.dvb.sdk.cas;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.cas.e.EventCard;
import com.torroza.tv.dongle.dvb.sdk.cas.i.SubscriptionCard;
import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * All parsing methods are static and keep no state between calls, so each result depends only on
 * its XML string and, for the dispatchers, on the current CAS type.
 */
public final class CasXmlParser {
	/**
	 * Looked up once when the class loads. The dispatch methods query it again on every call, so
	 * the parser chosen follows the CAS type at the time of the call, not at load time.
	 */
	private static final DongleStatus dongleStatus = DongleStatus.getInstance();
	/**
	 * Stays null until the first getInstance call, then holds the one shared object.
	 */
	private static CasXmlParser instance=null;
	
	/**
	 * Builds the object on first use and returns the same one afterwards. The parse methods are
	 * static, so they work without it.
	 */
	public static CasXmlParser getInstance(){
		if (instance == null) {     
			instance = new CasXmlParser();     
	    }
		return instance;
	}

	// 解析时不加载外部实体
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		// A new factory is made on every call, so feature settings made here never carry over from
		// one parse to another.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External general entities, external parameter entities and external DTD loading are
		// turned off, so the parse reads only the characters of the given string.
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		return factory.newDocumentBuilder();
	}

	/**
	 * Sets each feature on its own and ignores a refusal, so a parser that lacks one feature name
	 * still gets the others and still yields a builder.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (Exception e) {
			// the parser does not support this feature
		}
	}

	/**
	 * CAS type 1 gives the period-based list filtered by con, and type 2 gives the flat row list,
	 * which ignores con. Any other type returns null, so callers must allow for a null result.
	 */
	public static ArrayList<SubscriptionCard> parseSubscriptions(String xml,String con) {
		if(dongleStatus.getDongleCasType()==1){
			return parseSubscriptionStatus(xml,con);	
		}
		if(dongleStatus.getDongleCasType()==2){
			return parseSubscriptionRows(xml);
		}
		return null;
		
	}
	/**
	 取得当前的订阅
	 *
	 */
	private static ArrayList<SubscriptionCard> parseSubscriptionStatus(String xml,String con) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		// 初始化栏位名称 title
		ArrayList<SubscriptionCard> columns = new ArrayList<>();
		// The header row of column titles is always the first element, so the list is never empty,
		// even if parsing fails.
		SubscriptionCard cas_subscription_status = new SubscriptionCard("NAME", "", "START DAY", "END DAY", "ENTITLE");
		CardModel.Type type = CardModel.Type.CAS_SUBSCRIPTION_STATUS;
		columns.add(cas_subscription_status);
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();

			// Finds subsc elements at any depth of the document, in document order, and each one
			// can give several rows.
			NodeList nList = doc.getElementsByTagName("subsc");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					NodeList sub = eElement.getChildNodes();
					// period_num is copied into every row of this subscription, but name is
					// replaced with a blank after the first row is made.
					String period_num = eElement.getAttribute("period_num");
					String name = eElement.getAttribute("name");
					int length = sub.getLength();
					int len=0;
					for (int i=0;i<length;i++){
						// The test does not depend on i. All element children are used when the
						// name equals con, when con is ALL, or when the name attribute is missing,
						// since getAttribute then gives an empty string. Otherwise the
						// subscription gives no rows at all.
						if ((eElement.getAttribute("name").equals(con)||con.equals("ALL")||eElement.getAttribute("name").equals("") ) && (i < length)) {
							Node child = sub.item(i);
							// Whitespace text nodes between the child tags fail this check, so
							// only child elements turn into rows.
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								Element ca = (Element)child;
								String start_day = ca.getAttribute("start_day");
								String end_day = ca.getAttribute("end_day");
								String entitle = ca.getAttribute("entitle");
								
								cas_subscription_status = new SubscriptionCard(name, period_num, start_day, end_day, entitle);
								CardModel.Type rowType = CardModel.Type.CAS_SUBSCRIPTION_STATUS;
								// Example: a subsc named Gold with period_num 2 and two child
								// elements gives rows (Gold, 2, …) and (" ", 2, …). The blank name
								// groups the second period under the first.
								len+=1;
								// only the first period row shows the subscription name
								if(len==1){
									name=" ";
								}

								columns.add(cas_subscription_status);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A parse failure is printed and not rethrown. The caller gets the header plus any
			// rows built so far, with no placeholder added.
			e.printStackTrace();
		}

		return columns;
	}
	private static ArrayList<SubscriptionCard> parseSubscriptionRows(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		// 初始化栏位名称 title
		ArrayList<SubscriptionCard> columns = new ArrayList<>();
		// For this type the header fills only the program and stop-date columns. The other three
		// slots stay empty strings, like the rows built below.
		SubscriptionCard cas_subscription_status = new SubscriptionCard("PROGRAM", "", "", "STOP DATE", "");
		CardModel.Type type = CardModel.Type.CAS_SUBSCRIPTION_STATUS;
		columns.add(cas_subscription_status);
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();

			// Each row element, at any depth, gives one card built from its program and stop_date
			// attributes. No filter is applied.
			NodeList nList = doc.getElementsByTagName("row");
			int length = nList.getLength();
			for (int temp = 0; temp < length; temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					String name = eElement.getAttribute("program");
					String stop_date = eElement.getAttribute("stop_date");
					
					cas_subscription_status = new SubscriptionCard(name, "", "", stop_date, "");
					CardModel.Type rowType = CardModel.Type.CAS_SUBSCRIPTION_STATUS;
					columns.add(cas_subscription_status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The size is 1 when there were no row elements or the parse failed. A No subscriptions
		// card is then added, so the list always has something under the header.
		if(columns.size()==1){
			cas_subscription_status = new SubscriptionCard("No subscriptions", "", "", "", "");
			CardModel.Type rowType = CardModel.Type.CAS_SUBSCRIPTION_STATUS;
			columns.add(cas_subscription_status);
		}
		return columns;
	}
	/**
	 * Type 1 gives the attribute-rich event list and type 2 the single-column row list. Any other
	 * type returns null.
	 */
	public static ArrayList<EventCard> parseEvents(String xml) {

		if(dongleStatus.getDongleCasType()==1){
			return parseEventStatus(xml);	
		}
		if(dongleStatus.getDongleCasType()==2){
			return parseEventRows(xml);	
		}
		dongleStatus.getDongleCasType();
		return null;
		
	}
	/**
	 取得事件状态
	 *
	 */
	private static ArrayList<EventCard> parseEventStatus(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		// 初始化栏位名称 title
		ArrayList<EventCard> columns = new ArrayList<>();
		// Five column titles are set, one for each attribute that is read from every event element
		// below.
		EventCard cas_subscription_status = new EventCard("NAME", "START DATE", "END DATE", "LEFT MINUTES", "LEFT CREDITS");
		CardModel.Type type = CardModel.Type.CAS_EVENT_STATUS;
		columns.add(cas_subscription_status);
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			// Each event element gives one card whose five attributes are copied as raw strings,
			// with no conversion to dates or numbers.
			NodeList nList = doc.getElementsByTagName("event");
			int length = nList.getLength();
			for (int temp = 0; temp < length; temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					String name = eElement.getAttribute("name");
					String start_dt = eElement.getAttribute("start_dt");
					String end_dt = eElement.getAttribute("end_dt");
					String minute_left = eElement.getAttribute("minute_left");
					String credit_left = eElement.getAttribute("credit_left");
					
					cas_subscription_status = new EventCard(name, start_dt, end_dt, minute_left, credit_left);
					CardModel.Type rowType = CardModel.Type.CAS_EVENT_STATUS;
					columns.add(cas_subscription_status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// As in the subscription rows, a size of 1 means only the header exists, so the
		// placeholder card follows it.
		if(columns.size()==1){

			cas_subscription_status = new EventCard("No subscriptions", "", "", "", "");
			CardModel.Type rowType = CardModel.Type.CAS_EVENT_STATUS;
			columns.add(cas_subscription_status);
		}

		return columns;
	}
	/**
	 * Unlike the other list parsers, this one adds no header row, which is why its empty check
	 * compares the size with 0.
	 */
	private static ArrayList<EventCard> parseEventRows(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		ArrayList<EventCard> columns = new ArrayList<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();

			NodeList nList = doc.getElementsByTagName("row");

			int length = nList.getLength();
			for (int temp = 0; temp < length; temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					// Only the text attribute is kept, and the card's other four slots stay empty.
					String text = eElement.getAttribute("text");
					
					EventCard cas_subscription_status = new EventCard(text, "", "", "", "");
					CardModel.Type type = CardModel.Type.CAS_EVENT_STATUS;
					columns.add(cas_subscription_status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: XML with no row elements, or XML that fails to parse, returns a list holding
		// just one No subscriptions card.
		if(columns.size()==0){
			EventCard cas_subscription_status = new EventCard("No subscriptions", "", "", "", "");
			CardModel.Type type = CardModel.Type.CAS_EVENT_STATUS;
			columns.add(cas_subscription_status);
		}
		return columns;
	}
	/**
	 * CAS types 1, 2 and 5 each have their own parser with a different set of keys. Any other type
	 * returns null.
	 */
	public static Map<String, String> parseCaInfo(String xml) {
		
		if(dongleStatus.getDongleCasType()==1){
			return parseConaxInfo(xml);
		}
		if(dongleStatus.getDongleCasType()==2){
			return parseCaLibraryInfo(xml);
		}
		if(dongleStatus.getDongleCasType()==5){
			return parseCaVersionInfo(xml);
		}
		return null;
	}
	
	//取得CA库资讯
	private static Map<String, String> parseCaLibraryInfo(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		// TreeMap gives sorted key order when iterated. If several about_ca elements exist, the
		// last one's values overwrite the earlier ones.
		Map<String, String> columns = new TreeMap<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			NodeList nList = doc.getElementsByTagName("about_ca");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					// A missing attribute is still stored, as an empty string, so all four keys
					// are present once one about_ca element is found.
					columns.put("cas_library_version", eElement.getAttribute("cas_library_version"));
					columns.put("library_date", eElement.getAttribute("library_date"));
					columns.put("device_id", eElement.getAttribute("device_id"));
					// The ca_system_id attribute goes under the key ca_sys_id, the same key
					// parseConaxInfo fills, so readers can use one key for both types.
					columns.put("ca_sys_id", eElement.getAttribute("ca_system_id"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return columns;
	}

	//取得閘道器CA資訊
	private static Map<String, String> parseConaxInfo(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		Map<String, String> columns = new TreeMap<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			// Each conax element writes all seven keys. With several such elements the last one
			// wins, and with none, or a failed parse, the map is empty.
			NodeList nList = doc.getElementsByTagName("conax");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					columns.put("interface_ver", eElement.getAttribute("interface_ver"));
					columns.put("sec_client_id", eElement.getAttribute("sec_client_id"));
					
					columns.put("num_of_session", eElement.getAttribute("num_of_session"));
					// The attribute lang is stored under the longer key language.
					columns.put("language", eElement.getAttribute("lang"));
					
					columns.put("ca_sys_id", eElement.getAttribute("ca_sys_id"));
					columns.put("chip_id", eElement.getAttribute("chip_id"));
					
					columns.put("sec_client_ver", eElement.getAttribute("sec_client_ver"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return columns;
	}
	private static Map<String, String> parseCaVersionInfo(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		Map<String, String> columns = new TreeMap<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			// This reads the same about_ca tag as parseCaLibraryInfo but takes different attribute
			// names, so the two maps share no keys.
			NodeList nList = doc.getElementsByTagName("about_ca");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					columns.put("cas_sv_library_version", eElement.getAttribute("cas_sv_library_version"));
					columns.put("cas_sv_fw_version", eElement.getAttribute("cas_sv_fw_version"));
					columns.put("cas_sv_hw_version", eElement.getAttribute("cas_sv_hw_version"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return columns;
	}
	
	/*****CAS MAIL BOX*****/
	public static ArrayList<com.torroza.tv.dongle.dvb.sdk.cas.b.MailItem> parseMailBox(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;

		// 回傳值
		ArrayList<com.torroza.tv.dongle.dvb.sdk.cas.b.MailItem> columns = new ArrayList<>();
		// 栏位名称 title
		com.torroza.tv.dongle.dvb.sdk.cas.b.MailItem mail_box = new com.torroza.tv.dongle.dvb.sdk.cas.b.MailItem("SEQUENCE NUMBER", "SUBJECT", "", "");
		CardModel.Type mailType = CardModel.Type.CAS_MAIL_BOX;
		columns.add(mail_box);
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			NodeList nList = doc.getElementsByTagName("mail");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					String seq_num = eElement.getAttribute("seq_num");			//seq number
					String subject = eElement.getAttribute("subject");			//subject
					String unread_flag = eElement.getAttribute("unread_flag");	//unread flag
					String type = eElement.getAttribute("type");
					String deletable = eElement.getAttribute("deletable");		//deletable
					
					// unread_flag goes into the third slot, which the header row leaves empty, and
					// the fourth slot is empty for every item.
					mail_box = new com.torroza.tv.dongle.dvb.sdk.cas.b.MailItem(seq_num, subject, unread_flag, "");
					CardModel.Type rowType = CardModel.Type.CAS_MAIL_BOX;
					// deletable is set after construction through setData rather than passed as a
					// constructor argument.
					mail_box.setData(deletable);
					columns.add(mail_box);
				}
			}
		} catch (Exception e) {
			// On failure only the header, plus any items already added, is returned. No
			// placeholder is added, unlike the subscription and event lists.
			e.printStackTrace();
		}
		return columns;
	}
	
	/**
	 * Copies thirteen attributes of fp elements into a map as raw strings, numbers and colours
	 * included. The last fp element wins, and with no fp element, or a failed parse, the map is
	 * empty.
	 */
	public static Map<String, String> parseFingerprint(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		Map<String, String> columns = new TreeMap<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			NodeList nList = doc.getElementsByTagName("fp");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					columns.put("time_ms", eElement.getAttribute("time_ms"));
					columns.put("pos_x", eElement.getAttribute("pos_x"));
					columns.put("pos_y", eElement.getAttribute("pos_y"));
					columns.put("width", eElement.getAttribute("width"));
					columns.put("height", eElement.getAttribute("height"));
					columns.put("ver_align", eElement.getAttribute("ver_align"));
					columns.put("hor_align", eElement.getAttribute("hor_align"));
					columns.put("font_size", eElement.getAttribute("font_size"));
					columns.put("text_color", eElement.getAttribute("text_color"));
					columns.put("bg_color", eElement.getAttribute("bg_color"));
					columns.put("message", eElement.getAttribute("message"));
					columns.put("layout", eElement.getAttribute("layout"));
					columns.put("ch_change_hide", eElement.getAttribute("ch_change_hide"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return columns;
	}
	
	/**
	 * Same pattern for osd elements: six keys, whose values come from the last osd element found.
	 */
	public static Map<String, String> parseOsdMessage(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		Map<String, String> columns = new TreeMap<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			NodeList nList = doc.getElementsByTagName("osd");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					columns.put("type", eElement.getAttribute("type"));
					columns.put("scroll", eElement.getAttribute("scroll"));
					columns.put("fg_color", eElement.getAttribute("fg_color"));
					columns.put("bg_color", eElement.getAttribute("bg_color"));
					columns.put("message", eElement.getAttribute("message"));
					columns.put("ch_change_hide", eElement.getAttribute("ch_change_hide"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return columns;
	}
	
	/**
	 * Reads the same mail tag as parseMailBox but keeps only type and message, and keeps them only
	 * from the last mail element.
	 */
	public static Map<String, String> parseMailMessage(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		Map<String, String> columns = new TreeMap<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			NodeList nList = doc.getElementsByTagName("mail");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					columns.put("type", eElement.getAttribute("type"));			
					columns.put("message", eElement.getAttribute("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return columns;
	}
	
	/**
	 * Fills one map from three separate passes over the msg, wnd and text tags.
	 */
	public static Map<String, String> parseScreenMessage(String xml) {
		final boolean APP_DEBUG = FeatureGates.casDebugLogEnabled;
		
		Map<String, String> columns = new TreeMap<>();
		
		try{
			DocumentBuilder dBuilder = newDocumentBuilder();
			Document doc = dBuilder.parse( new InputSource( new StringReader( xml ) ) );
			Element docEl = doc.getDocumentElement();
			docEl.normalize();
			
			NodeList nList = doc.getElementsByTagName("msg");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					// The attributes of msg are stored under keys prefixed with msg, so its type
					// cannot clash with another tag's attribute of the same name.
					columns.put("msgTime", eElement.getAttribute("time"));
					columns.put("msgDuration", eElement.getAttribute("duration"));
					columns.put("msgType", eElement.getAttribute("type"));			
				}
			}
			
			
			
			// nList is reused for a new document-wide search. The three passes write disjoint
			// keys, so their order does not change the result.
			nList = doc.getElementsByTagName("wnd");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					// The wnd and text prefixes keep x, y and color, which both tags carry, from
					// overwriting one another in the single map.
					columns.put("wndX", eElement.getAttribute("x"));
					columns.put("wndY", eElement.getAttribute("y"));
					columns.put("wndW", eElement.getAttribute("w"));
					columns.put("wndH", eElement.getAttribute("h"));
					columns.put("wndColor", eElement.getAttribute("color"));
				}
			}
			
			
			nList = doc.getElementsByTagName("text");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					columns.put("textX", eElement.getAttribute("x"));
					columns.put("textY", eElement.getAttribute("y"));
					columns.put("textMaxW", eElement.getAttribute("max_w"));
					columns.put("textMaxL", eElement.getAttribute("max_l"));
					columns.put("textSize", eElement.getAttribute("size"));
					columns.put("textAlignV", eElement.getAttribute("align_v"));
					columns.put("textAlignH", eElement.getAttribute("align_h"));
					columns.put("textColor", eElement.getAttribute("color"));
					
					// The string attribute of text is stored under textString, next to the layout
					// values read above.
					columns.put("textString", eElement.getAttribute("string"));
				}
			}
		} catch (Exception e) {
			// The passes run only after a successful parse, so a parse failure returns an empty
			// map.
			e.printStackTrace();
		}
		return columns;
	}
}
