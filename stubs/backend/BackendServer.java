// Stand-in for the app's backend, a server that can't be had: a small HTTP server on this
// machine (the JDK's com.sun.net.httpserver). Every answer is computed from backend-data.txt
// beside it and from the request: the app config, the fund data of the account bound to the
// access token, news pages, provinces and cities, a city's login form and web login page,
// captcha images and the login that binds an account. Any non-empty accessToken counts as a
// signed-in user: sign-in itself is not rebuilt.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final String CAPTCHA_LABEL = "验证码";
    /** Segments a-g of each digit, bit 0 being a. */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENTS = {{0, 0, 14, 3}, {12, 0, 3, 14}, {12, 14, 3, 14}, {0, 25, 14, 3},
            {0, 14, 3, 14}, {0, 0, 3, 14}, {0, 12, 14, 3}};

    private final HttpServer server;
    private final String base;
    private final List<String[]> rows = new ArrayList<>();
    /** The captcha code last drawn for each token and city. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** The account row bound to each token. */
    private final Map<String, String[]> bound = new ConcurrentHashMap<>();
    private final Random random = new Random();

    record Json(String text) {
        @Override
        public String toString() {
            return text;
        }
    }

    private BackendServer(String base) throws IOException {
        this.base = base;
        for (String line : Files.readAllLines(Paths.get("stubs/backend/backend-data.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.replace("{base}", base).split("\\|", -1));
            }
        }
        URI uri = URI.create(base);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server at the given base address, such as http://localhost:18765/. */
    public static BackendServer start(String base) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new BackendServer(base);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String token = p.getOrDefault("accessToken", "");
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        Object answer;
        switch (path) {
            case "/app/config": {
                String[] c = rows("config").get(0);
                answer = obj("status", 1, "data", obj("version", c[1], "url", c[2], "content", c[3],
                        "type", Integer.valueOf(c[4])));
                break;
            }
            case "/gjj/fund":
                answer = fund(token);
                break;
            case "/news/list":
                answer = news(p);
                break;
            case "/city/provinces": {
                List<Json> list = new ArrayList<>();
                for (String[] r : rows("province")) {
                    list.add(obj("id", r[1], "name", r[2]));
                }
                answer = obj("status", 1, "provinces", list);
                break;
            }
            case "/city/cities": {
                List<Json> list = new ArrayList<>();
                for (String[] r : rows("city", p.getOrDefault("icityid", ""))) {
                    list.add(obj("code", r[2], "name", r[3]));
                }
                answer = list.isEmpty() ? obj("status", 0, "message", "没有该省份的城市")
                        : obj("status", 1, "cities", list);
                break;
            }
            case "/gjj/loginConfig":
                answer = loginConfig(p.getOrDefault("addressCode", ""));
                break;
            case "/gjj/login":
                answer = login(token, p);
                break;
            case "/gjj/captcha": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(token + "|" + p.get("city"), code);
                answer = captcha(code);
                type = "image/png";
                break;
            }
            case "/avatar":
                answer = avatar(p.getOrDefault("name", ""));
                type = "image/png";
                break;
            default:
                answer = page(path, p);
                type = "text/html; charset=utf-8";
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : (answer == null ? "not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Json fund(String token) {
        if (token.isEmpty()) {
            return obj("status", -2, "message", "请先登录");
        }
        String[] account = bound.get(token);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        Json data = account == null ? obj("balance", "", "icon", "")
                : obj("balance", account[4], "icon", base + "avatar?name=" + account[5]);
        return obj("status", 1, "message", "", "updateTime", time, "data", data);
    }

    /** Page pn (from 1) of ps rows of the news of one article type. */
    private Json news(Map<String, String> p) {
        List<String[]> all = rows("news");
        List<Json> page = new ArrayList<>();
        int size = Integer.parseInt(p.getOrDefault("ps", "15"));
        int skip = (Integer.parseInt(p.getOrDefault("pn", "1")) - 1) * size;
        for (int i = 0; i < all.size() && page.size() < size; i++) {
            String[] r = all.get(i);
            if (r[1].equals(p.get("articleType")) && skip-- <= 0) {
                page.add(obj("title", r[2], "date", r[3], "imageUrl", r[4], "url", base + "news/article?id=" + i));
            }
        }
        return obj("status", 1, "data", page);
    }

    private Json loginConfig(String city) {
        List<String[]> forms = rows("form", city);
        if (forms.isEmpty()) {
            return obj("status", 0, "message", "暂不支持该城市的公积金查询");
        }
        String[] f = forms.get(0);
        List<Json> types = new ArrayList<>();
        for (String[] t : rows("type", city)) {
            List<Json> items = new ArrayList<>();
            for (String[] i : rows("item", city, t[2])) {
                items.add(obj("name", i[3], "hint", i[4], "paramKey", i[5], "jsonKey", i[6]));
            }
            types.add(obj("name", t[3], "type", t[2], "items", items));
        }
        List<Json> helps = new ArrayList<>();
        for (String[] h : rows("help", city)) {
            helps.add(obj("title", h[2], "url", h[3]));
        }
        String webLogin = "1".equals(f[5]) ? base + "gjj/web/" + city + ".html" : "";
        return obj("status", 1, "message", "", "detail", obj("cityName", f[2], "hint", f[3], "hintUrl", f[4],
                "webLoginUrl", webLogin, "nonSupport", f[6], "loginTypes", types, "helpItems", helps));
    }

    /**
     * Checks the login type's fields against the accounts, and the captcha; a web page's login
     * sends its fields as Base64 JSON in cuserdata, keyed by the items' JSON keys, and the page
     * checks its own captcha. Success binds the account to the token.
     */
    private Json login(String token, Map<String, String> p) {
        if (token.isEmpty()) {
            return obj("status", -2, "message", "请先登录");
        }
        String city = p.get("city");
        List<String[]> items = rows("item", city, p.get("clogintype"));
        if (items.isEmpty()) {
            return obj("status", 0, "message", "不支持该登录方式");
        }
        Map<String, String> given = new HashMap<>(p);
        if ("1".equals(p.get("cuserdataflag"))) {
            String json = new String(Base64.getDecoder().decode(p.get("cuserdata")), StandardCharsets.UTF_8);
            Map<?, ?> page = new Gson().fromJson(json, Map.class);
            for (String[] i : items) {
                given.put(i[5], (String) page.get(i[6]));
            }
        } else {
            for (String[] i : items) {
                String code = CAPTCHA_LABEL.equals(i[3]) ? captchas.remove(token + "|" + city) : null;
                if (CAPTCHA_LABEL.equals(i[3]) && (code == null || !code.equals(p.get(i[5])))) {
                    return obj("status", 0, "message", "验证码错误，请重新输入");
                }
            }
        }
        for (String[] account : rows("account", city, p.get("clogintype"))) {
            boolean match = true;
            for (String field : account[3].split("&")) {
                String[] kv = field.split("=", 2);
                match &= kv[1].equals(given.get(kv[0]));
            }
            if (match) {
                bound.put(token, account);
                return obj("status", 1, "message", "绑定成功");
            }
        }
        return obj("status", 0, "message", "账号或密码错误");
    }

    /** News articles, the web login pages and the help pages (titled by the field before their address). */
    private String page(String path, Map<String, String> p) {
        if (path.equals("/news/article")) {
            String[] r = rows("news").get(Integer.parseInt(p.get("id")));
            return html(r[2], "<p>" + r[3] + "</p><p>" + r[5] + "</p>");
        }
        if (path.startsWith("/gjj/web/")) {
            return html("网上登录", "<canvas id='c' width='120' height='40'></canvas><script>\n"
                    + "var code = '';\n"
                    + "function getCaptcha() {\n"
                    + "  code = String(1000 + Math.floor(Math.random() * 9000));\n"
                    + "  var c = document.getElementById('c'), g = c.getContext('2d');\n"
                    + "  g.fillStyle = '#eef2ff'; g.fillRect(0, 0, 120, 40);\n"
                    + "  g.fillStyle = '#223355'; g.font = '28px monospace'; g.fillText(code, 24, 30);\n"
                    + "  app.scriptNotify('captcha', c.toDataURL('image/png').split(',')[1]);\n"
                    + "}\n"
                    + "function submit(json) {\n"
                    + "  var data = JSON.parse(json);\n"
                    + "  if ('captcha' in data && data.captcha !== code) { app.scriptNotify('error', 'captcha'); return; }\n"
                    + "  delete data.captcha;\n"
                    + "  app.scriptNotify('result', 'entry-' + Date.now());\n"
                    + "  setTimeout(function () { app.scriptNotify('result', JSON.stringify(data)); }, 500);\n"
                    + "}\n</script>");
        }
        for (String[] r : rows) {
            int i = Arrays.asList(r).indexOf(base + path.substring(1));
            if (i > 1) {
                return html(r[i - 1], "");
            }
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** The code in seven-segment digits. */
    private static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2FF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x223355));
        for (int i = 0; i < code.length(); i++) {
            for (int s = 0; s < 7; s++) {
                if ((DIGITS[code.charAt(i) - '0'] >> s & 1) != 0) {
                    int[] r = SEGMENTS[s];
                    g.fillRect(8 + 24 * i + r[0], 6 + r[1], r[2], r[3]);
                }
            }
        }
        return png(image);
    }

    /** A disc in a colour of the holder's name. */
    private static byte[] avatar(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3366AA ^ (name.hashCode() & 0x7F7F7F)));
        g.fillOval(0, 0, 64, 64);
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The rows of a kind whose first fields are the given keys. */
    private List<String[]> rows(String kind, String... keys) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : rows) {
            boolean match = r[0].equals(kind);
            for (int i = 0; match && i < keys.length; i++) {
                match = keys[i].equals(r[i + 1]);
            }
            if (match) {
                found.add(r);
            }
        }
        return found;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static Json obj(Object... keysAndValues) {
        StringJoiner joiner = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            joiner.add(quote(keysAndValues[i].toString()) + ":" + value(keysAndValues[i + 1]));
        }
        return new Json(joiner.toString());
    }

    private static String value(Object value) {
        if (value instanceof List) {
            StringJoiner joiner = new StringJoiner(",", "[", "]");
            for (Object item : (List<?>) value) {
                joiner.add(((Json) item).text());
            }
            return joiner.toString();
        }
        return value instanceof Json ? ((Json) value).text()
                : value instanceof Integer ? value.toString() : quote((String) value);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
