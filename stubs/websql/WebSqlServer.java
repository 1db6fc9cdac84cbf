// Stand-in for the missing web SQL server side that ArbSQLUrl talks to (see the class comment).
package websql;

import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web SQL server script that ArbSQLUrl (ArbDbSQL with TypeSQL.Web) posts its forms to.
 * JDK HTTP server: each POST names an op; the SQL runs on MySQL/MariaDB through JDBC with the database,
 * user and password the form gives (one JDBC connection per session that "open" starts). Selects are
 * answered in ArbSQLServer's text (columns, then rows; ',' and ';' separated; values escaped with
 * currectString), other ops with o@k, err@r or the value asked. Images and files are kept in the folder
 * it is given (images/, files/) and served back by GET.
 * Run: java websql.WebSqlServer PORT MYSQL_HOST MYSQL_PORT FOLDER
 */
public class WebSqlServer {
    public static final int VERSION = 1;

    private static class Session {
        Connection con;
        boolean isSuccessful = false;
    }

    private final HttpServer http;
    private final String jdbcBase;
    private final File folder;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public WebSqlServer(int port, String mysqlHost, int mysqlPort, File folder) throws Exception {
        this.jdbcBase = "jdbc:mysql://" + mysqlHost + ":" + mysqlPort + "/";
        this.folder = folder.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        new WebSqlServer(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]), new File(args[3])).start();
    }

    public void start() { http.start(); }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        for (Session s : sessions.values())
            close(s);
        sessions.clear();
    }

    private void handle(HttpExchange ex) {
        try {
            byte[] answer;
            int code = 200;
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = answer(parseForm(body), ex).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8")).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator)) {
                    answer = Files.readAllBytes(file.toPath());
                } else {
                    answer = new byte[0];
                    code = 404;
                }
            }
            ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return form;
    }

    private String answer(Map<String, String> form, HttpExchange ex) {
        String op = form.getOrDefault("op", "");
        String sql = form.getOrDefault("sql", "");
        try {
            if (op.equals("open")) {
                Session s = new Session();
                s.con = DriverManager.getConnection(jdbcBase + form.get("db") + "?allowMultiQueries=true&characterEncoding=UTF-8",
                        form.get("user"), form.get("pass"));
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, s);
                return ArbSQLConst.socketOK + ";" + sid;
            }
            Session s = sessions.get(form.getOrDefault("sid", ""));
            if (s == null)
                return ArbSQLConst.socketError;
            switch (op) {
                case ArbSQLConst.socketSelect:
                    return select(s.con, sql);
                case ArbSQLConst.socketExecSQL:
                    try (Statement st = s.con.createStatement()) {
                        st.execute(sql);
                    }
                    break;
                case ArbSQLConst.socketExecHistorySQL:
                    executeBatch(s.con, sql);
                    break;
                case ArbSQLConst.socketStatementExecute:
                case ArbSQLConst.socketStatementExecuteInsert:
                    statement(s.con, sql);
                    break;
                case ArbSQLConst.socketBeginTransaction:
                    s.con.setAutoCommit(false);
                    s.isSuccessful = false;
                    break;
                case ArbSQLConst.socketSuccessfulTransaction:
                    s.isSuccessful = true;
                    break;
                case ArbSQLConst.socketEndTransaction:
                    if (s.isSuccessful) s.con.commit();
                    else s.con.rollback();
                    s.con.setAutoCommit(true);
                    s.isSuccessful = false;
                    break;
                case "version":
                    return Integer.toString(VERSION);
                case "ip":
                    return ex.getRemoteAddress().getAddress().getHostAddress();
                case "date_time":
                    try (Statement st = s.con.createStatement();
                         ResultSet rs = st.executeQuery("select DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s')")) {
                        rs.next();
                        return rs.getString(1);
                    }
                case "upload_image":
                    save("images", form);
                    break;
                case "upload_file":
                    save("files", form);
                    break;
                case "update_images":
                    updateImages(s.con, form.getOrDefault("path", "images"), "1".equals(form.get("delete")));
                    break;
                case "close":
                    sessions.values().remove(s);
                    close(s);
                    break;
                default:
                    return ArbSQLConst.socketError;
            }
            return ArbSQLConst.socketOK;
        } catch (Exception e) {
            System.err.println("websql " + op + ": " + e.getMessage());
            return ArbSQLConst.socketError;
        }
    }

    private static void close(Session s) {
        try {
            s.con.close();
        } catch (Exception ignored) {
        }
    }

    private static String select(Connection con, String sql) throws Exception {
        StringBuilder res = new StringBuilder();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            int cols = meta.getColumnCount();
            for (int i = 1; i <= cols; i++)
                res.append(meta.getColumnLabel(i)).append(',');
            res.append(';');
            while (rs.next()) {
                for (int i = 1; i <= cols; i++) {
                    String value = rs.getString(i);
                    res.append(ArbSQLGlobal.currectString(value == null ? "" : value)).append(',');
                }
                res.append(';');
            }
        }
        return res.toString();
    }

    /** The ';' separated statements run as one batch, committed together or not at all. */
    private static void executeBatch(Connection con, String sql) throws Exception {
        boolean isOwn = con.getAutoCommit();
        con.setAutoCommit(false);
        try (Statement st = con.createStatement()) {
            st.execute(sql);
            if (isOwn) con.commit();
        } catch (Exception e) {
            if (isOwn) con.rollback();
            throw e;
        } finally {
            if (isOwn) con.setAutoCommit(true);
        }
    }

    /** ArbStatement's text: "SQL;" then "index,type,value,;" (1 int, 2 double, 3 base64 bytes, else string). */
    private static void statement(Connection con, String text) throws Exception {
        int end = text.indexOf(';');
        try (PreparedStatement st = con.prepareStatement(text.substring(0, end))) {
            for (String part : text.substring(end + 1).split(";")) {
                if (part.trim().equals(""))
                    continue;
                String[] v = part.split(",", -1);
                int index = Integer.parseInt(v[0].trim());
                String value = ArbSQLGlobal.restoreCurrect(v[2].trim());
                switch (v[1].trim()) {
                    case "1": st.setInt(index, Integer.parseInt(value)); break;
                    case "2": st.setDouble(index, Double.parseDouble(value)); break;
                    case "3": st.setBytes(index, Base64.getDecoder().decode(value)); break;
                    default: st.setString(index, value);
                }
            }
            st.executeUpdate();
        }
    }

    private void save(String sub, Map<String, String> form) throws Exception {
        File dir = new File(folder, sub);
        dir.mkdirs();
        Files.write(new File(dir, new File(form.get("name")).getName()).toPath(), Base64.getDecoder().decode(form.get("data")));
    }

    /** Table Images gets a row per file of the folder; with isDelete rows whose file is gone are dropped. */
    private void updateImages(Connection con, String path, boolean isDelete) throws Exception {
        File dir = new File(folder, new File(path).getName());
        File[] files = dir.listFiles();
        try (Statement st = con.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS Images (Name varchar(255) NOT NULL PRIMARY KEY)");
        }
        java.util.Set<String> names = new java.util.HashSet<>();
        if (files != null)
            for (File f : files)
                if (f.isFile()) names.add(f.getName());
        try (PreparedStatement ins = con.prepareStatement("INSERT IGNORE INTO Images (Name) VALUES (?)")) {
            for (String name : names) {
                ins.setString(1, name);
                ins.executeUpdate();
            }
        }
        if (isDelete) {
            try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT Name FROM Images");
                 PreparedStatement del = con.prepareStatement("DELETE FROM Images WHERE Name = ?")) {
                java.util.List<String> gone = new java.util.ArrayList<>();
                while (rs.next())
                    if (!names.contains(rs.getString(1))) gone.add(rs.getString(1));
                for (String name : gone) {
                    del.setString(1, name);
                    del.executeUpdate();
                }
            }
        }
    }
}
