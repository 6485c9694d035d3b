package com.brametix.web.service;

/**
 * The local web server that serves the /web/... pages shown in the web parts. Registered as an
 * OSGi DS service (OSGI-INF/com.brametix.web.service.AMWebService.xml) because the lifecycle's
 * {@code @PostContextCreate} receives it.
 */
public interface IAMWebService {

    /** Starts on the given port; a port that cannot be bound leaves the server "not started". */
    void serverStart(int port);

    /** Starts on the port from the settings (PropType.Web_Port), 8676 when unset. */
    void serverStart();

    void serverStop();

    boolean isServerStarted();
}
