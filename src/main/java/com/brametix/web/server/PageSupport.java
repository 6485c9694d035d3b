/*
 * Helpers the page handlers share. query turns the request's query string into a map, esc and enc
 * escape text for HTML and for URLs, and sendHtml wraps a body in a full page. Every response
 * written here ends in send, which sets the type, sends the headers and then writes and closes the
 * response body.
 */
package com.brametix.web.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Small helpers shared by the page handlers. */
final class PageSupport {

    private PageSupport() {
    }

    /** Query parameters of the request, decoded as UTF-8 ("+" is a space). */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // A pair without '=', such as "b" in "a=1&b", maps to an empty value.
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // putIfAbsent keeps the first of a repeated key, so "a=1&a=2" yields a=1. Pairs are
            // split on '&' and '=' before decoding, so an encoded %3D stays inside the key or
            // value.
            map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * Null gives an empty string. The five HTML-special characters become entities, so the result
     * can sit in element text or in a quoted attribute without ending it.
     */
    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Null is treated as empty. Spaces become '+' and reserved characters become percent escapes,
     * so "a b/c" gives "a+b%2Fc".
     */
    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    static void sendHtml(HttpExchange exchange, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title>"
                + "<link rel=\"stylesheet\" href=\"/web/css/brametix.css\"></head>\n<body>\n"
                + body + "\n</body></html>";
        send(exchange, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells the JDK server that there is no body. A length of 0 would mean a
        // chunked body of unknown length instead.
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static void notFound(HttpExchange exchange) throws IOException {
        sendHtml(exchange, 404, "Not Found", "<p>페이지를 찾을 수 없습니다: " + esc(exchange.getRequestURI().getPath()) + "</p>");
    }
}
