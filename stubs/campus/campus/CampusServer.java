// Stand-in for the university's web sites, which can't be reached here: the library catalogue, the
// library's bulletin pages, the cover service and the academic office, answered from CampusData.
package campus;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * One server for all the sites, reached as the JVM's proxy: plain HTTP requests come to one port
 * with the whole address in the request line, HTTPS ones as a CONNECT to another port, which then
 * speaks TLS with the key in the JVM's trust store (javax.net.ssl.trustStore).
 */
public final class CampusServer extends Dispatcher {
    private static final int BULLETS_PER_PAGE = 10;
    private static final int EXCEEDS_PER_PAGE = 10;
    private static CampusServer instance;

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final CampusData data = new CampusData();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> searches = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String lastVerifyCode;
    private volatile boolean down;

    private static final class Session {
        String verifyCode;
        CampusData.Student student;
    }

    private CampusServer() {
        for (CampusData.Book book : data.books) searches.put(book.title, book.searches);
    }

    /** Starts the stand-in once and points the JVM's HTTP and HTTPS proxy settings at it. */
    public static synchronized CampusServer start() throws Exception {
        if (instance == null) {
            instance = new CampusServer();
            instance.http.setDispatcher(instance);
            instance.https.setDispatcher(instance.tunnel());
            instance.https.useHttps(instance.sslContext().getSocketFactory(), true);
            instance.http.start();
            instance.https.start();
        }
        System.setProperty("http.proxyHost", instance.http.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(instance.http.getPort()));
        System.setProperty("https.proxyHost", instance.https.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(instance.https.getPort()));
        return instance;
    }

    /** The code that the last verify-code image shows. */
    public String lastVerifyCode() {
        return lastVerifyCode;
    }

    /** Ends every session, as a restarted site does: the next page asks to log in again. */
    public void endSessions() {
        sessions.clear();
    }

    /** While down, every site answers 503, as a site that is down does. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private Dispatcher tunnel() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return CampusServer.this.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
    }

    private SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (down) return new MockResponse().setResponseCode(503).setBody("Service Unavailable");
        String target = request.getRequestLine().split(" ")[1];
        // Inside the HTTPS tunnel: HTTP/1.1 names the host in Host, HTTP/2 in :authority.
        String host = request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
        HttpUrl url = HttpUrl.parse(target.startsWith("/") ? "https://" + host + target : target);
        if (url == null) return notFound();
        String site = url.host() + ":" + url.port() + url.encodedPath();
        Map<String, String> form = form(request);
        switch (site) {
            case "www.lib.wust.edu.cn:8780/opac/ajax_topten_adv.php":
                return topTen();
            case "www.lib.wust.edu.cn:8780/opac/ajax_search_adv.php":
                return search(request.getBody().readUtf8());
            case "www.lib.wust.edu.cn:8780/opac/ajax_douban.php":
                return summary(url.queryParameter("isbn"));
            case "www.lib.wust.edu.cn:8780/opac/ajax_item.php":
                return holdings(url.queryParameter("marc_no"));
            case "www.yuntu.io:443/book/cover":
                return cover(url.queryParameter("isbn"));
            case "www.lib.wust.edu.cn:80/bullet/bullet.aspx":
                return bulletPage(number(form.get("ctl00$ContentPlaceHolder2$DataPager1$ctl00$PageJump")));
            case "www.lib.wust.edu.cn:80/bullet/show.aspx":
                return bulletin(number(url.queryParameter("id")));
            case "www.lib.wust.edu.cn:80/bullet/exceed.aspx":
                return exceedPage(number(form.get("ctl00$ContentPlaceHolder2$tbGo")));
            case "www.lib.wust.edu.cn:80/bullet/b_result.aspx":
                return exceedSearch(url.queryParameter("search"));
            case "jwxt.wust.edu.cn:80/whkjdx/verifycode.servlet":
                return verifyCode(request);
            case "jwxt.wust.edu.cn:80/whkjdx/Logon.do":
                return "logon".equals(url.queryParameter("method")) ? logon(request, form) : sso(request);
            case "jwxt.wust.edu.cn:80/whkjdx/xszqcjglAction.do":
                return grades(request, form);
            case "jwxt.wust.edu.cn:80/whkjdx/tkglAction.do":
                return timetable(request, url.queryParameter("xnxqh"), url.queryParameter("xs0101id"));
            default:
                return notFound();
        }
    }

    // ---- library catalogue

    private MockResponse topTen() {
        List<Map.Entry<String, Integer>> byCount;
        synchronized (searches) {
            byCount = new ArrayList<>(searches.entrySet());
        }
        byCount.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder html = new StringBuilder("<div>");
        for (Map.Entry<String, Integer> keyword : byCount.subList(0, Math.min(10, byCount.size()))) {
            html.append("<a href=\"openlink.php?title=").append(keyword.getKey()).append("\">").append(keyword.getKey())
                    .append("</a><br/>");
        }
        return html(html.append("</div>").toString());
    }

    private MockResponse search(String json) {
        JsonObject params = new JsonParser().parse(json).getAsJsonObject();
        String keyword = params.getAsJsonArray("searchWords").get(0).getAsJsonObject().getAsJsonArray("fieldList")
                .get(0).getAsJsonObject().get("fieldValue").getAsString().trim();
        int pageSize = params.get("pageSize").getAsInt();
        int page = params.get("pageCount").getAsInt();
        synchronized (searches) {
            searches.merge(keyword, 1, Integer::sum);
        }
        List<CampusData.Book> found = new ArrayList<>();
        for (CampusData.Book book : data.books) {
            if (contains(book.title, keyword) || contains(book.author, keyword)) found.add(book);
        }
        Gson gson = new Gson();
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(found.size(), page * pageSize); i++) {
            JsonObject book = gson.toJsonTree(found.get(i)).getAsJsonObject();
            book.addProperty("num", i + 1);
            content.add(book);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", found.size());
        result.add("content", content);
        result.addProperty("cost", 0.01);
        result.addProperty("err", false);
        return json(result);
    }

    private MockResponse summary(String isbn) {
        CampusData.Book book = bookBy(isbn, null);
        JsonObject result = new JsonObject();
        result.addProperty("summary", book == null ? "" : book.summary);
        return json(result);
    }

    private MockResponse holdings(String marcNo) {
        CampusData.Book book = bookBy(null, marcNo);
        if (book == null) return notFound();
        int index = data.books.indexOf(book);
        StringBuilder html = new StringBuilder("<table><tr><td>索书号</td><td>条码号</td><td>年卷期</td><td>馆藏地</td><td>书刊状态</td></tr>");
        for (int copy = 0; copy < CampusData.copies(index); copy++) {
            String state = (index + copy) % 2 == 0 ? "可借" : "借出-应还日期：2018-06-" + (10 + copy);
            html.append("<tr class=\"whitetext\"><td>").append(book.callNo).append("</td><td>")
                    .append(String.format("A0%06d", index * 10 + copy)).append("</td><td>-</td><td>")
                    .append(copy == 0 ? "黄家湖校区中文书库" : "青山校区中文书库").append("</td><td>")
                    .append(state).append("</td></tr>");
        }
        return html(html.append("</table>").toString());
    }

    private MockResponse cover(String isbn) {
        CampusData.Book book = bookBy(isbn, null);
        if (book == null) return notFound();
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, 90, 120, Color.getHSBColor(data.books.indexOf(book) / 30f, 0.5f, 0.8f));
        return png(image);
    }

    // ---- library bulletins and overdue list

    private MockResponse bulletPage(int page) {
        int pages = (data.bulletins.size() + BULLETS_PER_PAGE - 1) / BULLETS_PER_PAGE;
        page = Math.max(1, Math.min(page, pages));
        StringBuilder html = new StringBuilder("<span id=\"ContentPlaceHolder2_DataPager1\"><select>");
        for (int i = 1; i <= pages; i++) {
            html.append("<option").append(i == page ? " selected" : "").append(" value=\"").append(i).append("\">")
                    .append(i).append("</option>");
        }
        html.append("</select></span><table id=\"content\"><tr><td><div>");
        for (CampusData.Bulletin b : page(data.bulletins, page, BULLETS_PER_PAGE)) {
            html.append("<div><div><a class=\"other\" href=\"show.aspx?id=").append(b.id).append("\">").append(b.title)
                    .append("</a></div><div>").append(b.date).append("</div></div>");
        }
        return html(html.append("</div></td></tr></table>").toString());
    }

    private MockResponse bulletin(int id) {
        for (CampusData.Bulletin b : data.bulletins) {
            if (b.id == id) {
                return html("<table id=\"content\"><tr><td>公告</td><td><table><tr><td><div>" + b.title + "</div><div>"
                        + b.date + "</div><div>" + b.body + "</div></td></tr></table></td></tr></table>");
            }
        }
        return notFound();
    }

    private MockResponse exceedPage(int page) {
        int pages = (data.exceeds.size() + EXCEEDS_PER_PAGE - 1) / EXCEEDS_PER_PAGE;
        return html("<span id=\"ContentPlaceHolder2_labBackPage\">" + pages + "</span>"
                + exceedTable("ContentPlaceHolder2_GridView3", page(data.exceeds, page, EXCEEDS_PER_PAGE)));
    }

    private MockResponse exceedSearch(String reader) {
        List<CampusData.Exceed> found = new ArrayList<>();
        for (CampusData.Exceed e : data.exceeds) {
            if (reader != null && !reader.isEmpty() && e.reader.contains(reader)) found.add(e);
        }
        return html(exceedTable("ContentPlaceHolder2_exceed", found));
    }

    private static String exceedTable(String id, List<CampusData.Exceed> rows) {
        StringBuilder html = new StringBuilder("<table id=\"" + id + "\"><tr><th>读者</th><th>单位</th><th>借书日期</th><th>条码号</th><th>题名</th></tr>");
        for (CampusData.Exceed e : rows) {
            html.append("<tr><td>").append(e.reader).append("</td><td>").append(e.unit).append("</td><td>").append(e.date)
                    .append("</td><td>").append(e.barcode).append("</td><td>").append(e.book).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    // ---- academic office

    private MockResponse verifyCode(RecordedRequest request) {
        Session session = session(request);
        String cookie = null;
        if (session == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            session = new Session();
            sessions.put(id, session);
            cookie = "JSESSIONID=" + id + "; Path=/whkjdx";
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        session.verifyCode = code;
        lastVerifyCode = code;
        BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, 60, 20, Color.WHITE);
        for (int i = 0; i < code.length(); i++) {
            drawDigit(image, 4 + i * 14, 3, code.charAt(i) - '0');
        }
        MockResponse response = png(image);
        return cookie == null ? response : response.addHeader("Set-Cookie", cookie);
    }

    private MockResponse logon(RecordedRequest request, Map<String, String> form) {
        Session session = session(request);
        String error;
        if (session == null || session.verifyCode == null) {
            error = "验证码已失效";
        } else if (!session.verifyCode.equalsIgnoreCase(form.getOrDefault("RANDOMCODE", ""))) {
            error = "验证码错误!!";
        } else {
            CampusData.Student student = studentBy(form.get("USERNAME"));
            if (student == null || !student.password.equals(form.get("PASSWORD"))) {
                error = "该帐号不存在或密码错误,请联系管理员!";
            } else {
                session.student = student;
                error = null;
            }
            session.verifyCode = null;
        }
        if (error != null) {
            return html("<form name=\"loginForm\"><span id=\"errorinfo\">" + error + "</span></form>");
        }
        return html("<script>window.location.href='framework/main.jsp';</script>");
    }

    private MockResponse sso(RecordedRequest request) {
        CampusData.Student student = loggedIn(request);
        if (student == null) return relogon();
        return html("<Menus><Menu title=\"学生成绩查询\"/><Menu title=\"学生课表查询\"/></Menus><p>" + student.name + "</p>");
    }

    private MockResponse grades(RecordedRequest request, Map<String, String> form) {
        CampusData.Student student = loggedIn(request);
        if (student == null) return relogon();
        String term = form.getOrDefault("kksj", "");
        String type = form.getOrDefault("kcxz", "");
        String name = form.getOrDefault("kcmc", "");
        StringBuilder html = new StringBuilder("<table id=\"mxh\"><tr><th>序号</th><th>开课学期</th><th>课程名称</th>"
                + "<th>总成绩</th><th>课程类别</th><th>学分</th><th>绩点</th></tr>");
        int no = 0;
        for (CampusData.Grade g : student.grades) {
            if ((term.isEmpty() || term.equals(g.term)) && (type.isEmpty() || type.equals(g.type)) && g.course.contains(name)) {
                String typeName = CampusData.COURSE_TYPE_NAMES[Integer.parseInt(g.type)];
                html.append("<tr class=\"smartTr\"><td>").append(++no).append("</td><td>").append(g.term).append("</td><td>")
                        .append(g.course).append("</td><td>").append(g.score).append("</td><td>").append(typeName)
                        .append("</td><td>").append(g.credit).append("</td><td>").append(g.point).append("</td></tr>");
            }
        }
        return html(html.append("</table>").toString());
    }

    private MockResponse timetable(RecordedRequest request, String term, String studentId) {
        if (loggedIn(request) == null) return relogon();
        CampusData.Student student = studentBy(studentId);
        String[][] cells = new String[5][7];
        if (student != null) {
            for (String[] lesson : student.lessons) {
                if (lesson[0].equals(term)) cells[Integer.parseInt(lesson[2])][Integer.parseInt(lesson[1])] = lesson[3];
            }
        }
        StringBuilder html = new StringBuilder("<table id=\"kbtable\"><tr><th></th><th>星期一</th><th>星期二</th><th>星期三</th>"
                + "<th>星期四</th><th>星期五</th><th>星期六</th><th>星期日</th></tr>");
        for (int slot = 0; slot < 5; slot++) {
            html.append("<tr><td>第").append(slot + 1).append("大节</td>");
            for (int day = 0; day < 7; day++) {
                String text = cells[slot][day];
                html.append("<td><div style=\"display: ").append(text == null ? "none" : "block").append("\">")
                        .append(text == null ? "&nbsp;" : text).append("</div></td>");
            }
            html.append("</tr>");
        }
        return html(html.append("</table>").toString());
    }

    private Session session(RecordedRequest request) {
        String cookies = request.getHeader("Cookie");
        if (cookies == null) return null;
        for (String cookie : cookies.split(";\\s*")) {
            if (cookie.startsWith("JSESSIONID=")) return sessions.get(cookie.substring("JSESSIONID=".length()));
        }
        return null;
    }

    private CampusData.Student loggedIn(RecordedRequest request) {
        Session session = session(request);
        return session == null ? null : session.student;
    }

    private CampusData.Student studentBy(String id) {
        for (CampusData.Student s : data.students) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }

    private static MockResponse relogon() {
        return html("<form id=\"relogonForm\" action=\"Logon.do?method=logon\"><p>请重新登录</p></form>");
    }

    // ---- helpers

    private CampusData.Book bookBy(String isbn, String marcNo) {
        for (CampusData.Book book : data.books) {
            if (book.isbn.equals(isbn) || book.marcRecNo.equals(marcNo)) return book;
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, Math.min(all.size(), (page - 1) * size));
        return all.subList(from, Math.max(from, Math.min(all.size(), page * size)));
    }

    private static boolean contains(String text, String keyword) {
        return !keyword.isEmpty() && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        String contentType = request.getHeader("Content-Type");
        if (contentType == null || !contentType.startsWith("application/x-www-form-urlencoded")) return form;
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static MockResponse html(String body) {
        return new MockResponse().addHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    /** JSON with its non-ASCII characters written as \\u escapes, as the catalogue sends them. */
    private static MockResponse json(JsonObject object) {
        StringBuilder escaped = new StringBuilder();
        for (char c : object.toString().toCharArray()) {
            escaped.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return new MockResponse().addHeader("Content-Type", "application/json").setBody(escaped.toString());
    }

    private static MockResponse png(BufferedImage image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new MockResponse().addHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes.toByteArray()));
    }

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setBody("Not Found");
    }

    private static void fill(BufferedImage image, int x, int y, int w, int h, Color color) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                image.setRGB(i, j, color.getRGB());
            }
        }
    }

    /** A digit 10 px wide and 14 high in seven segments: no font is needed. */
    private static void drawDigit(BufferedImage image, int x, int y, int digit) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{0, 0, 10, 2}, {8, 0, 2, 7}, {8, 7, 2, 7}, {0, 12, 10, 2}, {0, 7, 2, 7}, {0, 0, 2, 7}, {0, 6, 10, 2}};
        for (int s = 0; s < 7; s++) {
            if ((segments[digit] >> s & 1) != 0) {
                fill(image, x + rects[s][0], y + rects[s][1], rects[s][2], rects[s][3], Color.DARK_GRAY);
            }
        }
    }
}
