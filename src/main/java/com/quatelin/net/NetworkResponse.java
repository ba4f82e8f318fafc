/*
 * Holds the status code, message and body stream of an HTTP exchange, either passed in directly or
 * read from an HttpURLConnection. bufferStream can copy the body into memory; after that,
 * getStream returns the in-memory copy and the original stream and connection are released.
 */
package com.quatelin.net;

import com.quatelin.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class NetworkResponse {
    private int responseCode = -1;
    private String responseMessage = null;
    private InputStream stream = null;
    private ByteArrayInputStream buffer = null;
    private HttpURLConnection connection = null;
    
    public NetworkResponse(int responseCode, String responseMessage, InputStream stream) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.stream = stream;
    }
    
    public NetworkResponse(HttpURLConnection connection) throws Exception {
        this.connection = connection;
        // Reading the code sends the request if it has not been sent yet.
        responseCode = connection.getResponseCode();
        responseMessage = connection.getResponseMessage();
        // An error status has its body on the error stream
        stream = (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) ? connection.getErrorStream() : connection.getInputStream();
    }
    
    public int getResponseCode() {
        return responseCode;
    }
    
    public String getResponseMessage() {
        return responseMessage;
    }
    
    public InputStream getStream() {
        // Once buffering succeeds, callers get the in-memory copy, which can be read independently
        // of the network.
        return (buffer!=null) ? buffer : stream;
    }
    
    public boolean bufferStream() {
        boolean result = true;
        
        // Repeated calls are harmless; the buffer is built only once.
        if (buffer != null)
            return result;
        
        if (stream == null) {
            result = false;
            return result;
        }
        
        try {
            // Requires free memory of 2.25 times the bytes available now; for example, 1000
            // available needs at least 2250. available() counts only what can be read without
            // blocking, so it can be less than the full body.
            if (Utils.availableMemory() < (stream.available() * 2.25))
                return false;
           
            ByteArrayOutputStream out = new ByteArrayOutputStream(stream.available());
            Utils.streamCopy(stream, out);
            
            buffer = new ByteArrayInputStream(out.toByteArray());
            // The connection is disconnected only when this response was built from one.
            stream.close();
            if (connection != null) 
                connection.disconnect();
            
        } catch(Exception e) { 
            // On failure, the buffer stays null and the original stream may be partly consumed.
            result = false; 
        }
        
        return result;
    }
}
