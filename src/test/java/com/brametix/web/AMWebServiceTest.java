package com.brametix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.config.AppDirConfig;
import com.brametix.web.service.AMWebService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AMWebServiceTest {

    @TempDir
    static Path dataDir;

    static AMWebService service = new AMWebService();
    static HttpClient client = HttpClient.newHttpClient();
    static int port;

    @BeforeAll
    static void start() throws Exception {
        // keeps the user-home config file of the tests in the temp folder
        UiTestSupport.useDataFolder(dataDir);
        String dbs = AppDirConfig.getInstance().getDbsDirPath() + File.separator;
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbs + "amrcpdb.db"); Statement st = c.createStatement()) {
            st.executeUpdate("insert into MovieFile(filePath, partNo, title, entName, coverUrl) values ('/m/ABC-123.mp4', 'ABC-123', 'First Title', '[\"Hong Gildong\"]', 'http://img.example/abc.jpg')");
            st.executeUpdate("insert into Actor(entName) values ('Hong Gildong')");
        }
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbs + "media.db"); Statement st = c.createStatement()) {
            st.executeUpdate("insert into Movie(partNo, title) values ('XYZ-777', 'Catalogue Title')");
        }
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        service.serverStart(port);
        assertTrue(service.isServerStarted());
        assertEquals(port, LocalURL.getLocalPort());
    }

    @AfterAll
    static void stop() {
        service.serverStop();
    }

    static HttpResponse<String> get(String url) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static String ok(String url) throws Exception {
        HttpResponse<String> r = get(url);
        assertEquals(200, r.statusCode(), url);
        return r.body();
    }

    @Test
    void servesEveryPageThePartsOpen() throws Exception {
        assertTrue(ok(LocalURL.getHome()).contains("/web/search/local"));
        assertTrue(ok(LocalURL.getHelp()).contains("foldermanage.html"));
        for (String help : new String[] {"/web/help/folder/foldermanage.html", "/web/help/actor/actormanage.html",
                "/web/help/category/categorymanage.html"}) {
            assertTrue(ok(LocalURL.getLocalUrl(help)).contains("<h2>"), help);
        }
        assertTrue(ok(LocalURL.getActorList()).contains("Hong Gildong"));
        assertTrue(ok(LocalURL.getLocal_DB_Search()).contains("name=\"q\""));
        assertTrue(ok(LocalURL.getMedia_DB_Search()).contains("name=\"q\""));
        String src = URLEncoder.encode("http://img.example/a b&c.jpg", StandardCharsets.UTF_8);
        String page = ok(LocalURL.getLocalUrl("/web/preview_image.jsp?src=" + src) + "&fixed=true");
        assertTrue(page.contains("src=\"http://img.example/a b&amp;c.jpg\""), page);
        assertTrue(page.contains("max-width:100%"));
        HttpResponse<byte[]> img = client.send(HttpRequest.newBuilder(URI.create(LocalURL.getLocalUrl("/web/v2/images/brametix/nocover.jpg"))).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, img.statusCode());
        assertEquals((byte) 0xFF, img.body()[0]);
        assertEquals((byte) 0xD8, img.body()[1]);
        assertEquals(404, get(LocalURL.getLocalUrl("/web/none.html")).statusCode());
    }

    @Test
    void dbSearchFindsTermAndReportsNone() throws Exception {
        String found = ok(LocalURL.getLocal_DB_Search() + "?q=abc");
        assertTrue(found.contains("ABC-123") && found.contains("Hong Gildong") && found.contains("/m/ABC-123.mp4"), found);
        String byActor = ok(LocalURL.getLocal_DB_Search() + "?q=Gildong");
        assertTrue(byActor.contains("ABC-123"));
        String none = ok(LocalURL.getLocal_DB_Search() + "?q=" + URLEncoder.encode("no such' term", StandardCharsets.UTF_8));
        assertFalse(none.contains("ABC-123"));
        assertTrue(none.contains("검색 결과가 없습니다."));
        assertTrue(ok(LocalURL.getMedia_DB_Search() + "?q=XYZ").contains("Catalogue Title"));
    }

    @Test
    void portInUseLeavesServerNotStarted() throws Exception {
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AMWebService other = new AMWebService();
            other.serverStart(busy.getLocalPort());
            assertFalse(other.isServerStarted());
            assertEquals(busy.getLocalPort(), LocalURL.getLocalPort());
        } finally {
            LocalURL.setLocalPort(port);
        }
    }
}
