package com.valdavio.bhairavarkavasam;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

/**
 * Stand-in for the song feed's server: a plain static file server on 127.0.0.1 over the files in
 * stubs/feed (the feed, its songs and its images). It answers each request after 100 ms, as a
 * server across a network would, so that a player is seen before its song has loaded.
 */
final class FeedServer {
    static final String URL = "http://127.0.0.1:8731/";
    /** The folder it serves. */
    static Path root = Paths.get("stubs/feed");
    private static HttpServer server;

    private FeedServer() {
    }

    static synchronized void start() throws IOException {
        // Later calls keep the first server; the port is fixed, so if 8731 is taken, create throws
        // an IOException.
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8731), 0);
        // A thread per request, so one request's 100 ms wait does not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The leading slash is cut so the path resolves under root: /feed.json becomes
            // stubs/feed/feed.json.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = file.toString();
            // Any file that is not .json or .wav is sent as image/png.
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                    : name.endsWith(".wav") ? "audio/wav" : "image/png");
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
