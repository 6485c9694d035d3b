/*
 * handlePage builds the cover page: an img whose source is chosen from the src parameter, with an
 * optional fit-to-screen style. handleLocalFile answers the LOCAL_IMAGE requests that this page
 * produces for local paths by reading image files from disk. Both read parameters through
 * PageSupport.query and answer through PageSupport.
 */
package com.brametix.web.server;

import com.brametix.web.LocalURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The cover preview page "/web/preview_image.jsp?src=..[&fixed=true]" (no JSP engine: built here) and
 * "/web/local_image?path=..", which streams a local image file the page cannot load from file: itself.
 */
public class PreviewImageHandler {

    private PreviewImageHandler() {
    }

    public static HttpHandler page() {
        return PreviewImageHandler::handlePage;
    }

    public static HttpHandler localFile() {
        return PreviewImageHandler::handleLocalFile;
    }

    private static void handlePage(HttpExchange exchange) throws IOException {
        Map<String, String> params = PageSupport.query(exchange);
        String src = params.getOrDefault("src", "");
        boolean fixed = "true".equals(params.get("fixed"));
        String nocover = "/web/v2/images/brametix/nocover.jpg";
        String imgSrc;
        // There are three cases. An empty src shows the placeholder. An http or https URL (the
        // scheme is matched case-insensitively) is used as it is. Anything else is treated as a
        // local path and routed through LOCAL_IMAGE, so "C:\a.jpg" becomes
        // "...?path=C%3A%5Ca.jpg".
        if (src.isEmpty()) {
            imgSrc = nocover;
        } else if (src.regionMatches(true, 0, "http://", 0, 7) || src.regionMatches(true, 0, "https://", 0, 8)) {
            imgSrc = src;
        } else {
            imgSrc = LocalURL.LOCAL_IMAGE + "?path=" + PageSupport.enc(src);
        }
        String style = fixed ? "max-width:100%;max-height:100vh;object-fit:contain;" : "";
        // this.onerror=null runs before the source is swapped, so a placeholder that also fails to
        // load does not fire the handler again.
        String body = "<div class=\"preview\"><img src=\"" + PageSupport.esc(imgSrc) + "\" style=\"" + style
                + "\" onerror=\"this.onerror=null;this.src='" + nocover + "'\"></div>";
        PageSupport.sendHtml(exchange, 200, "Cover", body);
    }

    private static void handleLocalFile(HttpExchange exchange) throws IOException {
        String path = PageSupport.query(exchange).getOrDefault("path", "");
        Path file = null;
        try {
            if (!path.isEmpty()) {
                // A "file:" value is parsed as a URI. A malformed URI or path throws, and the
                // catch turns it into the same 404 as an empty path.
                file = path.startsWith("file:") ? Paths.get(URI.create(path)) : Paths.get(path);
            }
        } catch (RuntimeException e) {
            file = null;
        }
        // getFileName is null for a root such as "/", so the type stays empty. Only names whose
        // extension maps to an image/ type are served, and the whole file is read into memory.
        String type = file == null || file.getFileName() == null ? "" : ResourceHandler.contentType(file.getFileName().toString());
        if (file == null || !type.startsWith("image/") || !Files.isRegularFile(file)) {
            PageSupport.notFound(exchange);
            return;
        }
        PageSupport.send(exchange, 200, type, Files.readAllBytes(file));
    }
}
