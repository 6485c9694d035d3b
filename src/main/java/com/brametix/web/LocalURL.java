package com.brametix.web;

import com.brametix.web.service.AMWebService;

/**
 * URLs of the pages served by the local web server (IAMWebService), on the port it bound last.
 */
public class LocalURL {

    public static final String HOME = "/web/home.html";
    public static final String HELP = "/web/help/index.html";
    public static final String ACTOR_LIST = "/web/actor/list";
    public static final String LOCAL_DB_SEARCH = "/web/search/local";
    public static final String MEDIA_DB_SEARCH = "/web/search/media";
    public static final String PREVIEW_IMAGE = "/web/preview_image.jsp";
    public static final String LOCAL_IMAGE = "/web/local_image";

    private static volatile int localPort = AMWebService.DEFAULT_PORT;

    private LocalURL() {
    }

    /** The port the server bound, or the one it failed to bind. */
    public static int getLocalPort() {
        return localPort;
    }

    /** Set by the web service when it starts. */
    public static void setLocalPort(int port) {
        localPort = port;
    }

    /** Prefixes an absolute path such as "/web/..." (query string kept) with the server address. */
    public static String getLocalUrl(String absPath) {
        return "http://localhost:" + localPort + absPath;
    }

    public static String getHome() {
        return getLocalUrl(HOME);
    }

    public static String getHelp() {
        return getLocalUrl(HELP);
    }

    public static String getActorList() {
        return getLocalUrl(ACTOR_LIST);
    }

    public static String getLocal_DB_Search() {
        return getLocalUrl(LOCAL_DB_SEARCH);
    }

    public static String getMedia_DB_Search() {
        return getLocalUrl(MEDIA_DB_SEARCH);
    }
}
