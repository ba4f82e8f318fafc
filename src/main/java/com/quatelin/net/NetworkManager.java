/*
 * Provides a platform-chosen singleton for network work: getInstance picks a subclass by OS, and
 * this base class supplies MAC listing, URL probing, downloads with progress, IP and host lookup,
 * TLS connection setup and generic HTTP requests that return a NetworkResponse. A static
 * connection flag guarded by connectionLock links the parts: submitRequest reports success or I/O
 * failure through notifyConnection, and waitForConnection blocks until a success is reported.
 * DEFAULT_TIMEOUT is shared by all instances and grows through increaseTimeout. Operations this
 * class does not support always throw.
 */
package com.quatelin.net;

import com.quatelin.gui.UpdateableObject;
import com.quatelin.mobile.net.MobileNetworkManager;
import com.quatelin.os.OS;
import com.quatelin.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*******************************************************************************
 * A utility for network information, downloads and HTTP requests.
 *******************************************************************************/
public class NetworkManager  {
    public static enum RequestType { POST, GET, PUT, DELETE };
    
    /**
     * Response header read by downloadToBuffer; when present, it takes precedence over
     * Content-Length as the progress maximum.
     */
    protected static final String RAW_SIZE = "rawSize";
    
    public static boolean DEBUG = false;
        
    public static String ENCODING = "UTF-8";
        
    /**
     * Set by the static initializer; if building the URL fails, the empty catch leaves it null.
     */
    public static URL testUrl = null;
    
    private static NetworkManager instance = null;
    
    /**
     * In milliseconds, 10000 at start; applied as the read timeout in downloadToBuffer.
     */
    protected static int DEFAULT_TIMEOUT = 10 * 1000;
                
    protected static Object connectionLock = new Object();
    /**
     * Static, so every NetworkManager instance shares one connection state; read and written only
     * while holding connectionLock.
     */
    protected static boolean hasConnection = false;
    
    static {
        try {
            testUrl = new URL("http://www.google.com");
        }
        catch (Exception e) {}
    }
    
    public static void increaseTimeout() {
        // Each call adds a quarter using integer division: 10000 becomes 12500, then 15625, then
        // 19531.
        DEFAULT_TIMEOUT += (DEFAULT_TIMEOUT / 4);
    }
    
    public static int getTimeout() {
        return DEFAULT_TIMEOUT;
    }
        
    /**
     * Gets the instance of the NetworkManager
     * 
     * @return The instance of this object
     ***/
    public static synchronized NetworkManager getInstance() {
        // Synchronized, so concurrent first calls still create a single instance; the OS is
        // checked only once, and later calls return the cached object.
        if (instance != null) return instance;
 
        switch (OS.name) {
        case WINDOWS:
        case MAC:
            instance = new PcNetworkManager();        
            break;
            
        case ANDROID:
            instance = new MobileNetworkManager();
            break;
        
        default:
            instance = new NetworkManager();
            break;
        }
        
        return instance;
    }
       
    /**
     * Disconnects from all known networks<br>
     * <br>
     * -Not Currently Supported-
     * 
     * @return true if successful<br>
     * 
     * @throws Exception
     *
     **/  
    public boolean disconnect() throws Exception {
        // In this class it always throws, so callers must handle the Exception.
        throw new Exception("Not currently supported");
    }
    
    /**
     * Enables any currently available wireless connections<br>
     * <br>
     * -Not Currently Supported- 
     * 
     * @return true if successful<br>
     * 
     * @throws Exception
     *
     **/  
    public boolean enableWifi() throws Exception {
        throw new Exception("Not currently supported");
    }
    
    /**
     * Disables any currently available wireless connections<br>
     * <br>
     * -Not Currently Supported-
     * 
     * @return true if successful<br>
     * 
     * @throws Exception
     *
     **/  
    public boolean disableWifi() throws Exception {
        throw new Exception("Not currently supported");
    }
    
    /**
     * Detects firewalls on the user's network
     * <br>
     * -Not Currently Supported-
     * 
     * @return A List of known firewalls
     * 
     * @throws Exception
     *
     **/  
    public List<Firewall> detectFirewalls() throws Exception {
        // Same as detectFirewalls(false).
        return detectFirewalls(false);
    }
    
    /**
     * Detects firewalls on the user's network and optionally checks if they are on the whitelist<br>
     * <br>
     * -Not Currently Supported-
     * 
     * @param againstWL
     *          Indicates the result should be verified against a built in whitelist<br>
     *          
     * @return A List of known firewalls
     * 
     * @throws Exception
     *
     **/  
    public List<Firewall> detectFirewalls(boolean againstWL) throws Exception {
        throw new Exception("Not currently supported");
    }
    
    /**
     * Gets the first mac address found in the raw format<br>
     * 
     * @return The first mac address found in the raw format (if any)
     * 
     * @throws Exception
     * 
     **/
    public String getFirstRawMac() throws Exception 
    {
        // Returns the first non-loopback interface that has a hardware address, in enumeration
        // order, formatted by NetworkUtils.formatRawAddress; it throws if there is none.
        for (Enumeration<NetworkInterface> net = NetworkInterface.getNetworkInterfaces(); net.hasMoreElements(); ) {
            NetworkInterface tnet = net.nextElement();
            if (!tnet.isLoopback() && tnet.getHardwareAddress() != null)
                return NetworkUtils.formatRawAddress(tnet.getHardwareAddress()); 
        }
        
        throw new Exception("No mac address found");
    }
    
    /**
     * Returns all mac addresses measured from the PC<br>
     * 
     * @return All mac addresses found, excluding loopback interfaces
     * 
     * @throws Exception
     * 
     **/
    public String[] getMacAddresses() throws Exception 
    {
        // Five is only the initial capacity; the list grows as needed.
        ArrayList<String> macs = new ArrayList<String>(5);
        for (Enumeration<NetworkInterface> net = NetworkInterface.getNetworkInterfaces(); net.hasMoreElements(); ) {
            NetworkInterface tnet = net.nextElement();
            if (!tnet.isLoopback() && tnet.getHardwareAddress() != null)
                macs.add(NetworkUtils.formatAddress(tnet.getHardwareAddress())); 
        }
        
        // With no qualifying interface, this returns an empty array, unlike getFirstRawMac, which
        // throws.
        String[] m = new String[macs.size()];
        macs.toArray(m);
        return m;
    }
    
    /**
     * Checks if a file is available at the provided URL
     *    
     * @param url 
     *           The URL to verify
     * 
     * @return True if the file in the URL is available
     */
    public boolean isFileAvailable(URL url) {
        HttpURLConnection con = null;
        int responseCode;
        
        try {
            // A URL that is not HTTP fails the cast and returns false, as does any connection
            // error. getResponseCode sends a GET with no timeout set here.
            con = (HttpURLConnection)url.openConnection();
            responseCode = con.getResponseCode();
        }
        catch (Exception e) { 
            return false;
        }
        finally {
            // Runs on the exception path as well, before false is returned.
            if (con != null) con.disconnect();
        }
        
        // Only 200 counts; 204 or any 3xx left unfollowed gives false.
        if (responseCode == HttpURLConnection.HTTP_OK) return true;
        else return false;
    }
    
    /**
     * Downloads a file from the specified URL<br>
     * 
     * @param url
     *         A URL to download the file
     *          
     * @param loc
     *         The location to store the result
     **/
    public void downloadFile(URL url, File loc) throws Exception {
        downloadFile(url, loc, null);
    }
    
    /**
     * Downloads a file from the specified URL<br>
     * 
     * @param url
     *         A URL to download the file
     *          
     * @param loc
     *         The location to store the result
     *          
     * @param update
     *         An optional updateable element
     **/
    public void downloadFile(URL url, File loc, UpdateableObject update) throws Exception {
        // Creates or truncates the target before any data arrives; if the file cannot be opened,
        // the exception propagates and nothing is deleted.
        FileOutputStream out = new FileOutputStream(loc);
        boolean done = false;
        try {
            downloadToBuffer(url, out, update);
            out.flush();
            done = true;
        }
        finally {
            // Closing first releases the file handle so the delete below can remove the file.
            out.close();
            // A failed download leaves no partial file behind
            if (!done) loc.delete();
        }
    }
    
    /**
     * Downloads a file from the specified URL<br>
     * 
     * @param url
     *         A URL to download the file
     *          
     * @param out
     *         The stream to write the result
     *          
     * @param update
     *         An optional updateable element
     *          
     * @throws Exception 
     **/
    public void downloadToBuffer(URL url, OutputStream out, UpdateableObject update) throws Exception {
        InputStream in = null;
            
        try {
            URLConnection con = url.openConnection();
            // Only the read timeout is set; the connect step uses the platform default.
            con.setReadTimeout(DEFAULT_TIMEOUT);
            con.setDoInput(true);
            con.setDoOutput(false);
            
            in = con.getInputStream();
 
            String rawSize;
            // When the rawSize header is present but not a number, the parse error is swallowed
            // and no maximum is set; the Content-Length fallback is not tried, because the else
            // branch is skipped.
            if (update != null && (rawSize=con.getHeaderField(RAW_SIZE))!= null) {
                try {
                    update.setMaximum(Integer.parseInt(rawSize));
                }
                catch (Exception e) { }
            }
            else if (update != null && con.getContentLength() != -1)
                update.setMaximum(con.getContentLength());
            
            // Copies until the input ends; the update object, possibly null, is passed through to
            // Utils.streamCopy.
            Utils.streamCopy(in, out, update);
        }
        finally {
            // out is flushed but never closed here, because the caller owns it; downloadFile
            // closes it itself.
            if (out != null)
                out.flush();
            
            if (in != null)
                in.close();
        }
    }
            
    /**
     * Gets the local or host IP address of the PC
     * 
     * @return The local or host IP address of the PC
     */
    public String getInternalIP() {
        // Returned unchanged when the local host cannot be resolved.
        String s = "No Connection";
        try {
           byte[] rawIp = InetAddress.getLocalHost().getAddress();
           // Mask each byte so octets above 127 are not shown as negative numbers
           s = Integer.toString(rawIp[0] & 0xFF) + "." + Integer.toString(rawIp[1] & 0xFF) + "." + Integer.toString(rawIp[2] & 0xFF)+ "." + Integer.toString(rawIp[3] & 0xFF) ;
        }
        catch (Exception e) { }
        
        return s;
    }
    
    /**
     * Gets the External IP address of the PC
     * 
     * @return The External IP address of the PC
     *
     **/
    public String getExternalIP() throws Exception {
        InputStream in = null;
        BufferedReader br = null;
        
        try {
            // The first line of the response body is returned as the address, or null if the body
            // is empty; errors propagate to the caller.
            URL url = new URL("http://automation.whatismyip.com/n09230945.asp");
            in = url.openStream();
            br = new BufferedReader(new InputStreamReader(in));
            return br.readLine();
        }
        finally {
            if (in != null) in.close();
            if (br != null) br.close();
        }
    }
                    
    /**
     * Gets the host name of the PC
     * 
     * @return The host name of the PC
     *
     **/
    public String getHostName() {
        // Returned unchanged when the lookup throws.
        String s = "Host could not be resolved";
        try {
           s = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e) {  }
        
        return s;
    }

    /**
     * Installs a trust manager that validates certificate chains against the platform's
     * trusted certificates<br>
     * 
     * @param con
     *           The https connection<br>
     **/
    public void disableCertificateValidation(HttpsURLConnection con) throws Exception {       
        // A null KeyStore initializes the factory with the platform's default trust store, and its
        // first trust manager becomes the delegate.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
        
        // Create a trust manager that validates certificate chains
        TrustManager[] validatingCerts = new TrustManager[] 
        {
                new X509TrustManager() 
                {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() 
                    {
                        // Every method forwards to the platform manager, so chains are accepted or
                        // rejected exactly as the platform decides.
                        return platform.getAcceptedIssuers();
                    }
                
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        platform.checkClientTrusted(certs, authType);
                    }
                    
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        platform.checkServerTrusted(certs, authType);
                    }
            }
        };
         
        // Install the validating trust manager
        SSLContext sc = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; the socket factory applies only
        // to the connection passed in.
        sc.init(null, validatingCerts, new SecureRandom());
        con.setSSLSocketFactory(sc.getSocketFactory());
    }  
    
    /**
     * Sets HTTPS host name validation to the platform's verifier<br>
     *    
     * @param con
     *           The https connection<br>
     **/
    public void disableHostVerification(HttpsURLConnection con) throws Exception {
        // Captures the default verifier at call time, so a later change to the global default does
        // not affect this connection.
        final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hostVerifier = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return platform.verify(hostname, session);
            }
        };
        
        con.setHostnameVerifier(hostVerifier);
    }
    
    /***
     * Waits for an available connection<br>
     **/
    public void waitForConnection() {
        // The loop rechecks the flag after every wakeup, including spurious ones; on interrupt,
        // the flag is restored and the method returns even if there is still no connection.
        try {
            synchronized(connectionLock) {
                while(!hasConnection) {
                    connectionLock.wait();
                }
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /***
     * Notifies the manager of the connection state
     * 
     * @param val
     *          The connection state<br>
     **/
    public void notifyConnection(boolean val) {
        try {
            synchronized(connectionLock) {
                // notifyAll wakes every waiter; setting false wakes them too, but they go back to
                // waiting because of the loop condition.
                hasConnection = val;
                connectionLock.notifyAll();
            }
        }
        catch (Exception e) {
        }
    }
    
    /**
     * A utility to post a request and get a network response for the specified URL
     * 
     * @param url The URL for the connection to check
     * 
     * @return NetworkResponse The response of the request
     * 
     * @throws IOException
     *           If an I/O error occurs
     * 
     * @throws Exception
     *           If any other error occurred
     */
    public NetworkResponse submitRequest(RequestType type, URL url, Object request) 
            throws IOException, Exception {
        return submitRequest(type, url, request, null);
    }
    
    /**
     * A utility to post a request and get a network response for the specified URL
     * 
     * @param url The URL for the connection to check
     * 
     * @return NetworkResponse The response of the request
     * 
     * @throws IOException
     *           If an I/O error occurs
     * 
     * @throws Exception
     *           If any other error occurred
     */
    public NetworkResponse submitRequest(RequestType type, URL url, Object request, HashMap<String, String> header) 
            throws IOException, Exception {
        byte[] brequest;
        HttpURLConnection hc = null;
        OutputStream out = null;
        
        try {
            hc = (HttpURLConnection) url.openConnection();
            // The content type is always set first; addRequestProperty adds rather than replaces,
            // so a Content-Type in the header map becomes a second value.
            hc.setRequestProperty("Content-Type",  "binary/octet-stream");
            hc.setDoInput(true);
            
            if (header != null) {
                for (String key : header.keySet())
                    hc.addRequestProperty(key, header.get(key));
            }
            
            switch (type) {
            case POST:
            case PUT:
                // POST and PUT need a non-null request; its toString() is encoded with ENCODING,
                // and a null request throws NullPointerException.
                brequest = request.toString().getBytes(NetworkManager.ENCODING);
                hc.setRequestMethod(type.name());
                hc.setDoOutput(true);
                
                // out is kept in the field so that the finally block also closes it if writing
                // throws midway.
                out = hc.getOutputStream();
                out.write(brequest);
                out.flush();
                out.close();
                break;
                
            // DELETE carries no body
            case GET:
            // Only the method is set; no output is opened.
            case DELETE:
                hc.setRequestMethod(type.name());
                hc.setDoOutput(false);
                break;

            default:
                break;
            }
                        
            // The NetworkResponse constructor reads the response code, which sends GET and DELETE
            // requests and completes POST and PUT.
            NetworkResponse response = new NetworkResponse(hc);
            // Notifies the static singleton rather than this object, so getInstance must have run
            // before any request is submitted.
            instance.notifyConnection(true);
            return response;
        }
        catch (IOException e) {
            // Only I/O failures mark the connection as lost; other exceptions are rethrown and
            // leave the flag unchanged.
            instance.notifyConnection(false);
            throw e;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (out != null) out.close();
        }
    }
}
