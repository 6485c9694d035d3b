/*
 * Builds the actor list page as an HTML fragment from a query on the AMDB database and sends it
 * through PageSupport, answering 500 with the escaped error message when the query fails.
 */
package com.brametix.web.server;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.web.LocalURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;

/** The actor list page: the actors of amrcpdb.db, each linked to a local DB search by name. */
public class ActorListHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String title = "배우 리스트";
        StringBuilder body = new StringBuilder("<h2>" + title + "</h2>\n");
        List<String[]> rows;
        try {
            // Null and blank names are excluded in SQL; each row holds one column, the name, read
            // below as r[0].
            rows = DBSearchHandler.query(DBType.AMDB, "select entName from Actor where entName is not null and entName <> '' order by entName");
        } catch (Exception e) {
            body.append("<p class=\"error\">배우 목록을 읽을 수 없습니다: ").append(PageSupport.esc(e.getMessage())).append("</p>");
            PageSupport.sendHtml(exchange, 500, title, body.toString());
            return;
        }
        body.append("<p>").append(rows.size()).append("명</p>\n<ul class=\"actors\">\n");
        for (String[] r : rows) {
            // Each link goes to the LOCAL_DB_SEARCH path with the name URL-encoded as q, while the
            // visible name is HTML-escaped separately.
            body.append("<li><a href=\"").append(LocalURL.LOCAL_DB_SEARCH).append("?q=").append(PageSupport.enc(r[0])).append("\">")
                .append(PageSupport.esc(r[0])).append("</a></li>\n");
        }
        body.append("</ul>");
        PageSupport.sendHtml(exchange, 200, title, body.toString());
    }
}
