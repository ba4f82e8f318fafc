// Stand-in for the Facebook Android SDK's request runner (Facebook's Graph API can't be had here): each
// request is a real HTTP call, on its own thread, to the Graph base URL that the system property
// "facebook.graph.url" gives (Facebook's by default), carrying the session's access token.
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AsyncFacebookRunner {

    private static final String GRAPH_URL_PROPERTY = "facebook.graph.url";

    private static final String DEFAULT_GRAPH_URL = "https://graph.facebook.com/";

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener,
            Object state) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        request(graphPath, params, httpMethod, null, listener, state);
    }

    /**
     * A byte[] parameter is sent as a file part of a multipart/form-data body; otherwise the
     * parameters go in the query string (GET) or as a url-encoded form.
     */
    public void request(final String graphPath, final Map<String, Object> parameters, final String httpMethod,
            final DataListener dataListener, final RequestListener listener, final Object state) {
        new Thread() {

            @Override
            public void run() {
                try {
                    listener.onComplete(send(graphPath, parameters, httpMethod, dataListener), state);
                } catch (FacebookError e) {
                    listener.onFacebookError(e, state);
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e, state);
                } catch (MalformedURLException e) {
                    listener.onMalformedURLException(e, state);
                } catch (IOException e) {
                    listener.onIOException(e, state);
                } catch (Exception e) {
                    listener.onException(e, state);
                }
            }
        }.start();
    }

    private String send(String graphPath, Map<String, Object> parameters, String httpMethod,
            DataListener dataListener) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>(parameters);
        if (params.get("access_token") == null && facebook.getAccessToken() != null) {
            params.put("access_token", facebook.getAccessToken());
        }

        // In this stub the base URL comes from the facebook.graph.url system property and falls
        // back to Facebook's Graph host. The SDK's runner always uses its fixed Graph base URL.
        String url = System.getProperty(GRAPH_URL_PROPERTY, DEFAULT_GRAPH_URL) + graphPath;
        byte[] body = null;
        String contentType = "application/x-www-form-urlencoded";
        String boundary = UUID.randomUUID().toString();

        // Here a non-GET request goes out with the given method as a url-encoded form, unless some
        // value is a byte array. The SDK instead sends every non-GET request as a multipart POST
        // that carries the method as a parameter.
        if ("GET".equals(httpMethod)) {
            url += "?" + encodeForm(params);
        } else if (params.values().stream().anyMatch(value -> value instanceof byte[])) {
            contentType = "multipart/form-data; boundary=" + boundary;
            body = encodeMultipart(params, boundary);
        } else {
            body = encodeForm(params).getBytes("UTF-8");
        }

        if (Util.ENABLE_LOG) {
            Log.d("Facebook-Util", httpMethod + " URL: " + url);
        }

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod(httpMethod);
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", contentType);
                con.setFixedLengthStreamingMode(body.length);
                writeBody(con.getOutputStream(), body, dataListener);
            }

            boolean failed = con.getResponseCode() / 100 != 2;
            InputStream in = failed ? con.getErrorStream() : con.getInputStream();
            String response = in == null ? "" : new String(readAll(in), "UTF-8");
            String error = graphError(response);

            if (error != null) {
                throw new FacebookError(error);
            }
            if (failed) {
                throw new FacebookError("HTTP " + con.getResponseCode() + " " + con.getResponseMessage());
            }
            return response;
        } finally {
            con.disconnect();
        }
    }

    /**
     * The message of a Graph error body ({"error": {"message": ...}} or {"error": "..."}), or null.
     */
    private static String graphError(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has("error")) {
                return null;
            }
            JSONObject error = json.optJSONObject("error");
            return error != null ? error.optString("message", error.toString()) : json.getString("error");
        } catch (Exception e) {
            return null;
        }
    }

    private static String encodeForm(Map<String, Object> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static byte[] encodeMultipart(Map<String, Object> params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            if (value == null) {
                continue;
            }
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"";
            if (value instanceof byte[]) {
                out.write((head + "; filename=\"" + param.getKey() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write((byte[]) value);
            } else {
                out.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /**
     * Writes the body in chunks of the listener's size, reporting the bytes written after each.
     */
    private static void writeBody(OutputStream out, byte[] body, DataListener dataListener) throws IOException {
        int chunk = dataListener != null ? dataListener.getWriteChunkSize() : body.length;
        try {
            for (int written = 0; written < body.length;) {
                int length = Math.min(Math.max(chunk, 1), body.length - written);
                out.write(body, written, length);
                written += length;
                if (dataListener != null) {
                    dataListener.onDataUploaded(written, body.length);
                }
            }
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static interface RequestListener {

        public void onComplete(String response, Object state);

        public void onIOException(IOException e, Object state);

        public void onFileNotFoundException(FileNotFoundException e, Object state);

        public void onMalformedURLException(MalformedURLException e, Object state);

        public void onFacebookError(FacebookError e, Object state);

        public void onException(Exception e, Object state);
    }
}
