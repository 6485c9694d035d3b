/*
 * Maps a request path to the classpath resource of the same name and sends its bytes with a type
 * guessed from the extension. contentType is also used by PreviewImageHandler to vet local files.
 */
package com.brametix.web.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;

/** Serves the static pages bundled under the "web/" resource folder for the "/web/..." paths. */
public class ResourceHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Any path that holds ".." or names a folder gets a 404 before the class loader is asked.
        if (path.contains("..") || path.endsWith("/")) {
            PageSupport.notFound(exchange);
            return;
        }
        byte[] data;
        // Dropping the leading slash turns "/web/css/brametix.css" into the resource name
        // "web/css/brametix.css". A missing resource yields a null stream.
        try (InputStream in = ResourceHandler.class.getClassLoader().getResourceAsStream(path.substring(1))) {
            if (in == null) {
                PageSupport.notFound(exchange);
                return;
            }
            data = in.readAllBytes();
        }
        PageSupport.send(exchange, 200, contentType(path), data);
    }

    static String contentType(String path) {
        // Extensions are matched case-insensitively, so "COVER.JPG" gives image/jpeg. An unknown
        // or missing extension gives application/octet-stream.
        String p = path.toLowerCase();
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (p.endsWith(".css")) return "text/css; charset=UTF-8";
        if (p.endsWith(".js")) return "text/javascript; charset=UTF-8";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".bmp")) return "image/bmp";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".svg")) return "image/svg+xml";
        return "application/octet-stream";
    }
}
