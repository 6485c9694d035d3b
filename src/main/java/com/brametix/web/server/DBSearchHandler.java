/*
 * Serves a search page for the database chosen at construction. It reads q from the query string
 * and echoes it back in a GET form. When q is not blank, it runs a LIKE search through query and
 * renders the rows as an HTML table. The AMDB variant selects one extra column, the file path, and
 * shows it as an extra table column. names turns the stored actor value into display text, and
 * ActorListHandler also uses query.
 */
package com.brametix.web.server;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.web.LocalURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * DB search page "?q=term": the movie files of amrcpdb.db (AMDB) or the movies of media.db (MediaDB)
 * whose part number, title or actor names contain the term.
 */
public class DBSearchHandler implements HttpHandler {

    /**
     * Both selects list their columns in the same order, so indexes 0 to 5 mean the same for
     * either database; only LOCAL_SQL has filePath at index 6, and both stop at 500 rows.
     */
    private static final String LOCAL_SQL = "select partNo, title, entName, maker, releasedDate, coverUrl, filePath from MovieFile"
            + " where partNo like ? or title like ? or entName like ? order by partNo limit 500";
    private static final String MEDIA_SQL = "select partNo, title, entName, maker, releasedDate, coverUrl from Movie"
            + " where partNo like ? or title like ? or entName like ? order by partNo limit 500";

    private final DBType dbType;

    public DBSearchHandler(DBType dbType) {
        this.dbType = dbType;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean local = dbType == DBType.AMDB;
        String title = local ? "나의 DB 검색" : "전체 DB 검색";
        // A missing q and a whitespace-only q both become empty, which shows the bare form without
        // running a query.
        String term = PageSupport.query(exchange).getOrDefault("q", "").trim();
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(title).append("</h2>\n")
            .append("<form method=\"get\" action=\"").append(local ? LocalURL.LOCAL_DB_SEARCH : LocalURL.MEDIA_DB_SEARCH).append("\">")
            .append("<input type=\"text\" name=\"q\" value=\"").append(PageSupport.esc(term)).append("\" placeholder=\"품번, 제목, 배우\">")
            .append("<button type=\"submit\">검색</button></form>\n");
        if (term.isEmpty()) {
            PageSupport.sendHtml(exchange, 200, title, body.toString());
            return;
        }
        List<String[]> rows;
        try {
            // The term is wrapped in % for a substring match and bound three times, once for each
            // LIKE placeholder.
            String like = "%" + term + "%";
            rows = query(dbType, local ? LOCAL_SQL : MEDIA_SQL, like, like, like);
        } catch (Exception e) {
            body.append("<p class=\"error\">DB 검색 중 오류가 발생했습니다: ").append(PageSupport.esc(e.getMessage())).append("</p>");
            PageSupport.sendHtml(exchange, 500, title, body.toString());
            return;
        }
        if (rows.isEmpty()) {
            body.append("<p class=\"empty\">검색 결과가 없습니다.</p>");
        } else {
            body.append("<p>").append(rows.size()).append("건</p>\n<table class=\"result\"><tr><th>품번</th><th>제목</th><th>배우</th><th>제작사</th><th>출시일</th>")
                .append(local ? "<th>파일</th>" : "").append("</tr>\n");
            for (String[] r : rows) {
                body.append("<tr><td>");
                // r[5] is the cover URL; when present, the part number links to the preview page
                // with the URL encoded as src, otherwise it is plain text.
                if (r[5] != null && !r[5].isEmpty()) {
                    body.append("<a href=\"").append(LocalURL.PREVIEW_IMAGE).append("?src=").append(PageSupport.enc(r[5])).append("\">")
                        .append(PageSupport.esc(r[0])).append("</a>");
                } else {
                    body.append(PageSupport.esc(r[0]));
                }
                body.append("</td><td>").append(PageSupport.esc(r[1]))
                    .append("</td><td>").append(PageSupport.esc(names(r[2])))
                    .append("</td><td>").append(PageSupport.esc(r[3]))
                    .append("</td><td>").append(PageSupport.esc(r[4])).append("</td>");
                if (local) {
                    body.append("<td>").append(PageSupport.esc(r[6])).append("</td>");
                }
                body.append("</tr>\n");
            }
            body.append("</table>");
        }
        PageSupport.sendHtml(exchange, 200, title, body.toString());
    }

    /** The actor names of an entName value (a JSON list such as ["A","B"]) as "A, B". */
    static String names(String entName) {
        if (entName == null) {
            return "";
        }
        // Example: ["A", "B"] loses its outer brackets, the quote-comma-quote separator becomes ",
        // " and leftover quotes are dropped, giving A, B; a value without brackets or quotes
        // passes through unchanged.
        return entName.replaceAll("^\\s*\\[|\\]\\s*$", "").replaceAll("\"\\s*,\\s*\"", ", ").replace("\"", "");
    }

    /** Runs a parameterised select on the given DB and returns each row's columns as strings. */
    static List<String[]> query(DBType type, String sql, String... params) throws Exception {
        List<String[]> rows = new ArrayList<>();
        // The session is used only for its JDBC connection and is closed after the statement and
        // result set when this try ends.
        try (SqlSession session = AMDB.getConnection(type).openSession()) {
            Connection conn = session.getConnection();
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                // JDBC parameters are 1-based, so params[0] fills the first placeholder.
                for (int i = 0; i < params.length; i++) {
                    ps.setString(i + 1, params[i]);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    // Every column is read with getString, so numbers and dates arrive as text and
                    // SQL NULL as null; the row length follows the select list.
                    int cols = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        String[] row = new String[cols];
                        for (int c = 0; c < cols; c++) {
                            row[c] = rs.getString(c + 1);
                        }
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }
}
