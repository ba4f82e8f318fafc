/*
 * Tests Firewall lookups against the bundled list and against small XML lists that customList
 * writes to a temporary folder. The one-argument isWhitelisted reuses the list loaded by the last
 * call that named a path, so calls within a test depend on their order. VERIFICATION_TYPE is
 * static and changes how names match, so it is put back to CONTAINS in a finally block.
 */
package com.quatelin.net;

import static org.junit.Assert.*;

import com.quatelin.types.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirewallTest {
    private static final String SHIPPED = "/data/firewalls.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checksTheShippedList() throws Exception {
        Firewall blueCoat = Firewall.isWhitelisted(SHIPPED, "Blue Coat ProxySG");
        assertEquals(Firewall.WHITELISTED, blueCoat.getStatus());
        assertEquals("bluecoat", blueCoat.getResource());
        // The second of the delimited names
        assertEquals(Firewall.NOT_WHITELISTED_ISSUES, Firewall.isWhitelisted(SHIPPED, "sonic wall").getStatus());

        // A name in no entry gives NOT_FOUND, together with the resource "unknown".
        Firewall unknown = Firewall.isWhitelisted(SHIPPED, "Nothing Known");
        assertEquals(Firewall.NOT_FOUND, unknown.getStatus());
        assertEquals("unknown", unknown.getResource());
    }

    @Test
    public void checksACustomListWithEachSearchType() throws Exception {
        String list = customList("http://127.0.0.1:1/%ISO%/help.html");
        // Acme Shield Pro contains the listed name Acme Shield, so the default CONTAINS search
        // finds the entry, and its status text n/a reads as UNKNOWN.
        Firewall acme = Firewall.isWhitelisted(list, "Acme Shield Pro");
        assertEquals(Firewall.UNKNOWN, acme.getStatus());
        assertEquals("acme", acme.getResource());
        // Guard has status 1, giving NOT_WHITELISTED_OK, and the lower-case guard still finds it,
        // so CONTAINS ignores case.
        assertEquals(Firewall.NOT_WHITELISTED_OK, Firewall.isWhitelisted("guard").getStatus());
        // A name that matches nothing takes the list's default_resource.
        assertEquals("help", Firewall.isWhitelisted("Unlisted").getResource());

        try {
            Firewall.VERIFICATION_TYPE = Types.SearchType.EXACT;
            // EXACT needs the whole name with its case. AcmeFW, the second ;-separated name,
            // matches, while a case change or a mere part does not.
            assertEquals(Firewall.UNKNOWN, Firewall.isWhitelisted("AcmeFW").getStatus());
            assertEquals(Firewall.NOT_FOUND, Firewall.isWhitelisted("acmefw").getStatus());
            assertEquals(Firewall.NOT_FOUND, Firewall.isWhitelisted("Acme").getStatus());
            Firewall.VERIFICATION_TYPE = Types.SearchType.EXACT_NOCASE;
            // EXACT_NOCASE lets case differ but still refuses a part of a name.
            assertEquals(Firewall.UNKNOWN, Firewall.isWhitelisted("acmefw").getStatus());
            assertEquals(Firewall.NOT_FOUND, Firewall.isWhitelisted("Acme").getStatus());
        }
        finally {
            // The field is static, so leaving EXACT set would change every later lookup in the
            // run.
            Firewall.VERIFICATION_TYPE = Types.SearchType.CONTAINS;
        }
    }

    @Test
    public void linkIsInTheUsersLanguageElseEnglish() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Any path under /fr/ answers 404 and every other path 200, so a French link is
                // missing and a German one exists.
                ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/fr/") ? 404 : 200, -1);
                ex.close();
            }
        });
        server.start();
        Locale locale = Locale.getDefault();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Firewall unlisted = Firewall.isWhitelisted(customList(base + "/%ISO%/help.html"), "Unlisted");
            Locale.setDefault(Locale.GERMAN);
            // %ISO% is filled with the default locale's language when getLink is called, not when
            // the list was read; here that gives de.
            assertEquals(base + "/de/help.html", unlisted.getLink());
            Locale.setDefault(Locale.FRENCH);
            // The fr link gets 404, so getLink falls back to en.
            assertEquals(base + "/en/help.html", unlisted.getLink());
        }
        finally {
            Locale.setDefault(locale);
            server.stop(0);
        }
    }

    /**
     * Writes a list with ; as the name delimiter, the given default link, help as the default
     * resource, and two entries, then returns the file's path.
     */
    private String customList(String defaultLink) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), ("<firewalls><name_delimeter>;</name_delimeter>"
                + "<default_link>" + defaultLink + "</default_link><default_resource>help</default_resource>"
                + "<firewall><name>Acme Shield;AcmeFW</name><status>n/a</status><resource>acme</resource></firewall>"
                + "<firewall><name>Guard</name><status>1</status></firewall></firewalls>").getBytes("UTF-8"));
        return file.getPath();
    }
}
