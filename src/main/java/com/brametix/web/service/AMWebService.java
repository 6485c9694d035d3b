/*
 * Runs the JDK HTTP server on the loopback address and maps each path prefix to its handler.
 * serverStart() reads the port from the settings and calls serverStart(int). That method stops any
 * running server, binds, registers the contexts and records the bound port in LocalURL. The
 * synchronized methods guard server and executor, which are both set while the server runs and
 * both null otherwise.
 */
package com.brametix.web.service;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.web.LocalURL;
import com.brametix.web.server.ActorListHandler;
import com.brametix.web.server.DBSearchHandler;
import com.brametix.web.server.PreviewImageHandler;
import com.brametix.web.server.ResourceHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IAMWebService on the JDK HttpServer, bound to the loopback address only.
 */
public class AMWebService implements IAMWebService {

    private static final Logger logger = LoggerFactory.getLogger(AMWebService.class);

    /** The fallback of the lifecycle when no port is configured. */
    public static final int DEFAULT_PORT = 8676;

    private HttpServer server;
    private ExecutorService executor;

    @Override
    public void serverStart() {
        int port = AMPropService.getInstance().getInt(PropType.Web_Port);
        // Only a negative setting falls back to the default. A port of 0 passes through and lets
        // the system pick a free port.
        if (port < 0) {
            port = DEFAULT_PORT;
        }
        serverStart(port);
    }

    @Override
    public synchronized void serverStart(int port) {
        if (server != null) {
            serverStop();
        }
        // The port is recorded before binding and again after start, because with port 0 only the
        // started server knows the real port.
        LocalURL.setLocalPort(port);
        HttpServer httpServer;
        try {
            // A bind failure is logged and the method returns with server still null, so
            // isServerStarted reports false.
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            logger.error("웹서버 시작 실패 (포트 " + port + ")", e);
            return;
        }
        // The JDK server sends each request to the context with the longest matching prefix, so
        // "/web/" only gets the /web/ paths that no more specific context claims.
        httpServer.createContext("/web/", new ResourceHandler());
        httpServer.createContext(LocalURL.PREVIEW_IMAGE, PreviewImageHandler.page());
        httpServer.createContext(LocalURL.LOCAL_IMAGE, PreviewImageHandler.localFile());
        httpServer.createContext(LocalURL.ACTOR_LIST, new ActorListHandler());
        httpServer.createContext(LocalURL.LOCAL_DB_SEARCH, new DBSearchHandler(DBType.AMDB));
        httpServer.createContext(LocalURL.MEDIA_DB_SEARCH, new DBSearchHandler(DBType.MediaDB));
        // Daemon threads keep the pool from holding the JVM open if serverStop is never called.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AMWebService");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(executor);
        httpServer.start();
        server = httpServer;
        LocalURL.setLocalPort(httpServer.getAddress().getPort());
        logger.info("웹서버 시작: " + LocalURL.getLocalUrl("/"));
    }

    @Override
    public synchronized void serverStop() {
        if (server == null) {
            return;
        }
        // stop(0) does not wait for exchanges in progress, and shutdownNow interrupts the pool's
        // threads.
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    @Override
    public synchronized boolean isServerStarted() {
        return server != null;
    }
}
