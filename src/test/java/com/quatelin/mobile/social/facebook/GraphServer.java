/*
 * Serves canned Graph answers from a JDK HttpServer on a free loopback port. Tests first register
 * a status and body per path with answer, then make their calls, then read requests in arrival
 * order. The handler runs on the server's own threads, so both collections are concurrent, and
 * stop ends the server and removes the system property again.
 */
package com.quatelin.mobile.social.facebook;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays Graph for the tests: a server on 127.0.0.1 that answers each path with a set status and
 * body, records every request, and is what the system property facebook.graph.url points at.
 */
class GraphServer {

    /**
     * One recorded call. line is the method plus the path without its leading slash; query is the
     * raw query string, or null when there is none; type is the first Content-Type header.
     */
    static class Request {
        String line;
        String query;
        String type;
        String body;
    }

    /**
     * The handler appends from server threads while the test reads, hence a copy-on-write list.
     */
    final List<Request> requests = new CopyOnWriteArrayList<Request>();
    final String base;
    /**
     * Keyed by path without the leading slash; each value is {Integer status, byte[] body}.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
    private final HttpServer server;

    GraphServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            String path = exchange.getRequestURI().getPath().substring(1);
            request.line = exchange.getRequestMethod() + " " + path;
            request.query = exchange.getRequestURI().getQuery();
            request.type = exchange.getRequestHeaders().getFirst("Content-Type");
            // ISO-8859-1 maps every byte to one char, so binary multipart bodies survive as text.
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests.add(request);
            // A path never given to answer gets 404 with an empty body.
            Object[] answer = answers.getOrDefault(path, new Object[] {404, new byte[0]});
            byte[] body = (byte[]) answer[1];
            // -1 tells HttpServer that no body follows; 0 would mean chunked encoding instead.
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("facebook.graph.url", base);
    }

    void answer(String path, int status, byte[] body) {
        answers.put(path, new Object[] {status, body});
    }

    void answer(String path, String json) {
        answer(path, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    void stop() {
        server.stop(0);
        System.clearProperty("facebook.graph.url");
    }
}
