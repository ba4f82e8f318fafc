/*
 * Tests NetworkManager's downloads, requests and responses against a loopback HttpServer that is
 * started anew for each test. The handler answers every path with DATA and status 200, with three
 * exceptions: /raw adds a rawSize header and sends no length, /echo answers with the method, the
 * X-Test header and the request body, and /missing gives 404. NetworkManager.hasConnection is a
 * static flag set by each request, so it is read right after the call under test.
 */
package com.quatelin.net;

import static org.junit.Assert.*;

import com.quatelin.gui.UpdateableObject;
import com.quatelin.mobile.net.MobileNetworkManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    /**
     * A shared static array, refilled before each test with i cast to byte, so its values cycle
     * from 0 to 255.
     */
    private static final byte[] DATA = new byte[5000];

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    /**
     * Keeps the last maximum and value passed in; -1 means the method was never called.
     */
    static class Progress implements UpdateableObject {
        int max = -1, value = -1;

        public void setMaximum(int max) {
            this.max = max;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                byte[] body = DATA;
                if (path.equals("/raw")) ex.getResponseHeaders().add("rawSize", "12345");
                if (path.equals("/echo")) {
                    body = (ex.getRequestMethod() + ":" + ex.getRequestHeaders().getFirst("X-Test") + ":"
                            + new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
                }
                // Length 0 makes HttpServer send /raw chunked with no Content-Length, so only
                // rawSize can give a total. /missing still sends DATA as its error body.
                ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/raw") ? 0 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsWithProgress() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        // Under Robolectric, getInstance yields the mobile implementation.
        assertTrue(manager instanceof MobileNetworkManager);

        File file = tmp.newFile();
        Progress progress = new Progress();
        manager.downloadFile(new URL(base + "/file"), file, progress);
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        // Without rawSize the maximum is the content length, 5000, and the last value reaches it
        // once every byte is read.
        assertEquals(DATA.length, progress.max);
        assertEquals(DATA.length, progress.value);

        // The rawSize header, when sent, is the maximum
        progress = new Progress();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager.downloadToBuffer(new URL(base + "/raw"), out, progress);
        assertArrayEquals(DATA, out.toByteArray());
        // 12345 comes from rawSize, although only 5000 bytes arrive.
        assertEquals(12345, progress.max);
    }

    @Test
    public void submitsPostAndGetRequests() throws Exception {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("X-Test", "yes");
        NetworkResponse response = NetworkManager.getInstance().submitRequest(NetworkManager.RequestType.POST,
                new URL(base + "/echo"), "level=42", header);
        assertEquals(200, response.getResponseCode());
        // bufferStream reads the body into memory and returns true when there was a stream to
        // read.
        assertTrue(response.bufferStream());
        assertEquals("POST:yes:level=42", new String(response.getStream().readAllBytes(), "UTF-8"));

        // A GET with a null body sends nothing, so the echo ends right after the second colon.
        response = NetworkManager.getInstance().submitRequest(NetworkManager.RequestType.GET, new URL(base + "/echo"), null, header);
        assertEquals("GET:yes:", new String(response.getStream().readAllBytes(), "UTF-8"));
        // The overload without a header map sends no X-Test, which the echo shows as null.
        response = NetworkManager.getInstance().submitRequest(NetworkManager.RequestType.PUT, new URL(base + "/echo"), "level=43");
        assertEquals("PUT:null:level=43", new String(response.getStream().readAllBytes(), "UTF-8"));
        response = NetworkManager.getInstance().submitRequest(NetworkManager.RequestType.DELETE, new URL(base + "/echo"), null);
        assertEquals("DELETE:null:", new String(response.getStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void anErrorStatusIsAResponseAndAFailedRequestLeavesNoConnection() throws Exception {
        NetworkResponse response = NetworkManager.getInstance().submitRequest(NetworkManager.RequestType.GET,
                new URL(base + "/missing"), null);
        // A 404 comes back as a response rather than an exception, and its error body can still be
        // read.
        assertEquals(404, response.getResponseCode());
        assertTrue(response.bufferStream());
        assertArrayEquals(DATA, response.getStream().readAllBytes());
        // Any answered request sets the static flag, whatever its status.
        assertTrue(NetworkManager.hasConnection);

        try {
            // Port 1 on loopback refuses the connection. The IOException reaches the caller and
            // hasConnection drops to false.
            NetworkManager.getInstance().submitRequest(NetworkManager.RequestType.GET, new URL("http://127.0.0.1:1/"), null);
            fail();
        }
        catch (IOException e) {
        }
        assertFalse(NetworkManager.hasConnection);
    }

    @Test
    public void certificateValidationRefusesASelfSignedServer() throws Exception {
        File store = new File(tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are needed to serve; null trust managers and a null random source take
        // the defaults.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        https.start();
        try {
            HttpsURLConnection con = (HttpsURLConnection) new URL("https://127.0.0.1:" + https.getAddress().getPort() + "/").openConnection();
            // Even after these two calls the handshake ends in SSLHandshakeException, so the
            // connection still refuses the self-signed certificate; a normal response fails the
            // test.
            NetworkManager.getInstance().disableCertificateValidation(con);
            NetworkManager.getInstance().disableHostVerification(con);
            con.getResponseCode();
            fail();
        }
        catch (SSLHandshakeException e) {
        }
        finally {
            https.stop(0);
        }
    }

    @Test
    public void bufferStreamNeedsAStreamAndBuffersOnce() throws Exception {
        // With no stream there is nothing to buffer, so the result is false.
        assertFalse(new NetworkResponse(200, "OK", null).bufferStream());

        NetworkResponse response = new NetworkResponse(200, "OK", new ByteArrayInputStream(DATA));
        assertTrue(response.bufferStream());
        InputStream buffer = response.getStream();
        // A second call keeps the first buffer. It returns true again, getStream yields the same
        // object, and that object still holds all the bytes.
        assertTrue(response.bufferStream());
        assertSame(buffer, response.getStream());
        assertArrayEquals(DATA, buffer.readAllBytes());
    }
}
