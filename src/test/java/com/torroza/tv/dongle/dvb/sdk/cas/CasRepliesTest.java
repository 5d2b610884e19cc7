/*
 * Feeds CAS XML replies straight to the parser's static methods, with no Android runtime, and
 * checks the rows and maps that come back. What the parser produces depends on the card type held
 * in the shared DongleStatus store. Each test therefore sets that type first, and the @After puts
 * it back to 0.
 */
package com.torroza.tv.dongle.dvb.sdk.cas;

import static org.junit.Assert.assertEquals;

import com.torroza.tv.dongle.dvb.sdk.cas.i.SubscriptionCard;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The CAS replies (XML texts from the dongle) read into what the screens show, per card system. */
public class CasRepliesTest {

    @After
    public void noCard() {
        DongleStatus.getInstance().setDongleCasType(0);
    }

    /**
     * The parser takes the card system from this store value, not from an argument.
     */
    private static void card(int casType) {
        DongleStatus.getInstance().setDongleCasType(casType);
    }

    /**
     * Flattens each card to name|start|end|entitle so that a whole list compares as strings; a
     * null field shows as "null".
     */
    private static List<String> rows(List<SubscriptionCard> subscriptions) {
        List<String> rows = new ArrayList<>();
        for (SubscriptionCard s : subscriptions) {
            rows.add(s.getSubscriptionName() + "|" + s.getStartDay() + "|" + s.getEndDay() + "|" + s.getEntitle());
        }
        return rows;
    }

    /** Conax: periods of the named subscription (or ALL), the name only on its first period; Cryptoguard: programs. */
    @Test
    public void subscriptionsPerCardSystem() {
        String conax = "<cas><subsc name=\"Basic\" period_num=\"1\"><ca start_day=\"2026-01-01\" end_day=\"2026-06-30\""
                + " entitle=\"00FF\"/><ca start_day=\"2026-07-01\" end_day=\"2026-12-31\" entitle=\"00FE\"/></subsc>"
                + "<subsc name=\"Sport\" period_num=\"2\"><ca start_day=\"2026-03-01\" end_day=\"2026-04-01\" entitle=\"0001\"/>"
                + "</subsc></cas>";
        card(1);
        // The first row is the column header. With the filter "Basic" only Basic's two periods
        // follow, and the second period's name is a single space.
        assertEquals(List.of("NAME|START DAY|END DAY|ENTITLE", "Basic|2026-01-01|2026-06-30|00FF",
                " |2026-07-01|2026-12-31|00FE"), rows(CasXmlParser.parseSubscriptions(conax, "Basic")));
        // ALL keeps every period: the header plus Basic's two periods and Sport's one make 4.
        assertEquals(4, CasXmlParser.parseSubscriptions(conax, "ALL").size());
        card(2);
        // For card type 2 the header has only program and stop date columns, and an empty reply
        // gives one placeholder row.
        assertEquals(List.of("PROGRAM||STOP DATE|", "No subscriptions|||"),
                rows(CasXmlParser.parseSubscriptions("<cas/>", "ALL")));
        assertEquals(List.of("PROGRAM||STOP DATE|", "News||2027-01-01|"), rows(CasXmlParser
                .parseSubscriptions("<cas><row program=\"News\" stop_date=\"2027-01-01\"/></cas>", "ALL")));
    }

    /** Events (PPV) with minutes and credits left; an empty reply shows "No subscriptions". */
    @Test
    public void eventsWithWhatIsLeft() {
        card(1);
        List<com.torroza.tv.dongle.dvb.sdk.cas.e.EventCard> events = CasXmlParser
                .parseEvents("<cas><event name=\"Final\" start_dt=\"2026-05-01 20:00\""
                        + " end_dt=\"2026-05-01 22:00\" minute_left=\"120\" credit_left=\"5\"/></cas>");
        // Index 0 holds the header row, so the single event sits at index 1.
        assertEquals(2, events.size());
        assertEquals("Final", events.get(1).eventName());
        assertEquals("120", events.get(1).minLeft());
        assertEquals("5", events.get(1).creditLeft());
        // An empty reply still gives a header and a placeholder event.
        assertEquals("No subscriptions", CasXmlParser.parseEvents("<cas/>").get(1).eventName());
    }

    /** About CAS: each card system's attributes under the keys that the about screen reads. */
    @Test
    public void aboutCasPerCardSystem() {
        card(1);
        Map<String, String> conax = CasXmlParser.parseCaInfo("<cas><conax interface_ver=\"0x40\""
                + " sec_client_id=\"12\" num_of_session=\"2\" lang=\"eng\" ca_sys_id=\"0B00\" chip_id=\"7500\""
                + " sec_client_ver=\"3.1\"/></cas>");
        assertEquals("0x40", conax.get("interface_ver"));
        // Conax's lang attribute is stored under the key language.
        assertEquals("eng", conax.get("language"));
        assertEquals("0B00", conax.get("ca_sys_id"));
        card(2);
        Map<String, String> cryptoguard = CasXmlParser.parseCaInfo("<cas><about_ca cas_library_version=\"2.0\""
                + " library_date=\"2026-01-01\" device_id=\"99\" ca_system_id=\"4AE1\"/></cas>");
        assertEquals("2.0", cryptoguard.get("cas_library_version"));
        // Cryptoguard's ca_system_id lands under ca_sys_id, the same key that Conax uses, so one
        // key serves both card systems.
        assertEquals("4AE1", cryptoguard.get("ca_sys_id"));
        card(5);
        assertEquals("1.2", CasXmlParser.parseCaInfo("<cas><about_ca cas_sv_fw_version=\"1.2\"/></cas>")
                .get("cas_sv_fw_version"));
    }
}
