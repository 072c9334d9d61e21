/*
 * handle strips the /api prefix and holds the store's lock for the whole request. It serves an H5
 * page, the download or a fresh captcha, or it parses the JSON or multipart body. It then builds a
 * Call, which finds the session by cookie or by the set_Cookie param and the user by that session
 * or by token j, and runs the action that routes registered for the path. Every action reply
 * carries status, code, msg and data. Those registered through auth answer CF0004 when no user was
 * found. The public methods start the server on a free port, read the codes and change the store
 * while it runs.
 */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the app's backend (DataHandler.URL_DOMAIN and URL_H5), written from the app's
 * callers: the JSON-over-POST actions under /api, the captcha image, the H5 pages under /webviews
 * and the update download, on the JDK's HTTP server with in-memory state and seed data (Store).
 * SMS and captcha reach no device here: each SMS code is printed, and lastSmsCode and captchaText
 * hand the codes to tests and the start. The back office has no screen either: confirmOrder does
 * its part.
 */
public class MallServer implements HttpHandler {

    private static final String COOKIE = "JSESSIONID";
    private static final Map<String, String> ID_KINDS = Store.rec("01", "0", "02", "2", "03", "1", "04", "4",
            "05", "D", "06", "9", "07", "3", "99", "7");
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private interface Action {
        JsonObject run(Call c) throws Exception;
    }

    /** One request: its params, the session of its cookie and the user logged in on it. */
    private class Call {
        final JsonObject params;
        Store.Session session;
        Store.User user;
        String setCookie;
        byte[] file;

        Call(HttpExchange ex, JsonObject params) {
            this.params = params;
            session = store.sessions.get(sessionId(ex.getRequestHeaders().getFirst("cookie")));
            if (session == null) {
                session = store.sessions.get(sessionId(p("set_Cookie")));
            }
            user = session != null && session.user != null ? session.user : store.userByToken(p("j"));
        }

        String p(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int num(String key, int def) {
            try {
                return (int) Double.parseDouble(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The session of this call, created (with a Set-Cookie) when it has none. */
        Store.Session session() {
            if (session == null) {
                session = new Store.Session();
                store.sessions.put(session.id, session);
            }
            setCookie = COOKIE + "=" + session.id + "; Path=/";
            return session;
        }

        boolean sms(String phone, String type, String code) {
            return !code.isEmpty() && code.equals(store.sms.get(phone + "/" + type));
        }
    }

    private final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private MallServer(String appVersion) {
        store = new Store(appVersion);
        routes();
    }

    /** Binds 127.0.0.1 on a free port and starts serving appVersion as the current app version. */
    public static MallServer start(String appVersion) {
        MallServer s = new MallServer(appVersion);
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mallserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s);
        s.server.start();
        System.out.println("[mallserver] serving " + s.apiUrl());
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiUrl() {
        return h5Url() + "/api";
    }

    public String h5Url() {
        return "http://127.0.0.1:" + port();
    }

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The captcha of the session named in a cookie string such as "JSESSIONID=abc; Path=/". */
    public String captchaText(String cookie) {
        synchronized (store) {
            Store.Session s = store.sessions.get(sessionId(cookie));
            return s == null ? null : s.captcha;
        }
    }

    public void setAppVersion(String v) {
        synchronized (store) {
            store.appVersion = v;
        }
    }

    /** Marks the published version as one that must be installed ("is_force" 1). */
    public void forceUpdate() {
        synchronized (store) {
            store.appForce = "1";
        }
    }

    /**
     * The back office confirms a booking (no screen of the app does): the order can no longer be
     * cancelled and its subscription is listed among the user's deals.
     */
    public void confirmOrder(String phone, String orderNo) {
        synchronized (store) {
            Store.User u = store.users.get(phone);
            Map<String, String> o = find(u.orders, "order_no", orderNo);
            if (o != null) {
                o.put("is_cancel", "1");
                o.put("order_status", "已确认");
                u.trades.add(0, store.of(o.get("fund_code"), "busin_name", "认购", "apply_sum", o.get("order_balance"),
                        "trade_confirm_type", String.format("%.2f", Double.parseDouble(o.get("order_balance")) * 10000),
                        "apply_date", Store.date("yyyyMMdd", 0)));
            }
        }
    }

    /** The back office records a user's real-name state: is_certification "1" new, "2" certified, "3" failed. */
    public void setCertification(String phone, String state) {
        synchronized (store) {
            store.users.get(phone).fields.put("is_certification", state);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static String sessionId(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                path = path.substring(4);
            }
            byte[] body = readAll(ex.getRequestBody());
            synchronized (store) {
                if (path.startsWith("/webviews/")) {
                    String html = path.equals("/webviews/riskSubmit.action") ? riskSubmit(body)
                            : Pages.page(path.substring(10));
                    if (html == null) {
                        ex.sendResponseHeaders(404, -1);
                    } else {
                        send(ex, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    }
                } else if (path.equals("/download/mall.apk")) {
                    send(ex, "application/vnd.android.package-archive", update());
                } else if (path.equals("/app/imgCode.action")) {
                    Call c = new Call(ex, new JsonObject());
                    Store.Session s = c.session();
                    s.captcha = String.format("%04d", random.nextInt(10000));
                    ex.getResponseHeaders().set("Set-Cookie", c.setCookie);
                    send(ex, "image/png", captcha(s.captcha));
                } else {
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    boolean multipart = type != null && type.startsWith("multipart/");
                    JsonObject params = multipart ? new JsonObject() : params(body);
                    byte[] file = multipart ? multipart(type, body, params) : null;
                    Call c = new Call(ex, params);
                    c.file = file;
                    Action a = actions.get(path);
                    JsonObject reply = a == null ? fail("404", "接口不存在") : a.run(c);
                    if (c.setCookie != null) {
                        ex.getResponseHeaders().set("Set-Cookie", c.setCookie);
                    }
                    send(ex, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The params of a {"hmac":..,"params":{..}} body. */
    private static JsonObject params(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("params");
    }

    /** Puts the text parts of a multipart body into params and returns the file part, or null. */
    private static byte[] multipart(String type, byte[] body, JsonObject params) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] file = null;
        for (String part : raw.split(Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head), content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher m = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            String name = m.find() ? m.group(1) : "";
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (!name.isEmpty()) {
                params.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Four digits drawn as segments, so no font is needed. */
    private byte[] captcha(String text) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(100), 150 + random.nextInt(100), 150 + random.nextInt(100)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        for (int i = 0; i < text.length(); i++) {
            int m = SEGMENTS[text.charAt(i) - '0'], x = 10 + i * 22 + random.nextInt(4), y = 6 + random.nextInt(6);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            int[][] rects = {{x, y, 14, 3}, {x + 11, y, 3, 13}, {x + 11, y + 12, 3, 13}, {x, y + 22, 14, 3},
                    {x, y + 12, 3, 13}, {x, y, 3, 13}, {x, y + 11, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if ((m >> s & 1) == 1) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The version line is repeated to fill 64 KiB, so the download carries the version text but is
     * not an installable APK, unlike a real update package.
     */
    private byte[] update() {
        byte[] b = new byte[64 * 1024];
        byte[] head = ("mall " + store.appVersion + " update package\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            b[i] = head[i % head.length];
        }
        return b;
    }

    /** The questionnaire's form post: token j and the chosen risk_level "1".."5". */
    private String riskSubmit(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Store.User u = store.userByToken(Store.str(form.get("j")));
        String level = Store.str(form.get("risk_level"));
        if (u == null || !level.matches("[1-5]")) {
            return Pages.result(null);
        }
        u.fields.put("risk_level", level);
        u.fields.put("risk_level_dic", Store.RISK_DIC[Integer.parseInt(level)]);
        return Pages.result(u.get("risk_level_dic"));
    }

    private static JsonObject reply(String status, String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return reply("0", "0", msg, data);
    }

    private static JsonObject fail(String code, String msg) {
        return reply("1", code, msg, new JsonObject());
    }

    private static JsonObject json(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JsonObject obj(String... kv) {
        return json(Store.rec(kv));
    }

    private static JsonArray array(List<Map<String, String>> list) {
        JsonArray a = new JsonArray();
        for (Map<String, String> m : list) {
            a.add(json(m));
        }
        return a;
    }

    /** A page of a list; page_no counts from 1. */
    private static JsonObject page(Call c, List<Map<String, String>> list) {
        int size = Math.max(c.num("page_size", 10), 1), from = (Math.max(c.num("page_no", 1), 1) - 1) * size;
        return ok("查询成功", array(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
    }

    private void on(String path, Action a) {
        actions.put(path, a);
    }

    /** An action that needs a logged-in user: the session's, or the owner of token j. */
    private void auth(String path, Action a) {
        actions.put(path, c -> c.user == null ? fail("CF0004", "未登录或登录已失效") : a.run(c));
    }

    private void routes() {
        on("/app/loginCheck.action", this::login);
        on("/app/loginOut.action", c -> {
            if (c.session != null) {
                c.session.user = null;
            }
            return ok("退出成功", new JsonObject());
        });
        auth("/isLogin.action", c -> ok("已登录", new JsonObject()));
        on("/app/custRegist.action", this::register);
        on("/app/messageCertSend.action", this::sendSms);
        on("/app/validateSmsCode.action", c -> c.sms(c.p("phone"), "11", c.p("code"))
                ? ok("验证通过", new JsonObject()) : fail("2", "验证码不正确"));
        on("/app/resetPwd.action", c -> {
            Store.User u = store.users.get(c.p("phone"));
            if (!c.sms(c.p("phone"), "11", c.p("code"))) {
                return fail("2", "验证码不正确");
            } else if (u == null || !u.get("cust_type").equals(c.p("custType"))) {
                return fail("6", "手机号未注册");
            }
            store.sms.remove(c.p("phone") + "/11");
            u.password = c.p("newpassword");
            u.fails = 0;
            return ok("密码重置成功", new JsonObject());
        });
        auth("/app/modifyPassword.action", c -> {
            if (c.user.fails >= 5) {
                return fail("2", "密码输入错误超过5次，请操作“点击找回”");
            } else if (!c.user.password.equals(c.p("old_password"))) {
                return ++c.user.fails >= 5 ? fail("2", "密码输入错误超过5次，请操作“点击找回”") : fail("1", "原登录密码输入不正确");
            } else if (c.p("new_password").isEmpty()) {
                return fail("3", "修改失败");
            }
            c.user.password = c.p("new_password");
            c.user.fails = 0;
            if (c.session != null) {
                c.session.user = null;
            }
            return ok("密码修改成功", new JsonObject());
        });
        auth("/app/phoneCertSubmit.action", c -> {
            if (!c.sms(c.p("phone"), "1", c.p("code"))) {
                return fail("2", "验证码不正确");
            }
            store.sms.remove(c.p("phone") + "/1");
            c.user.fields.put("mobile_tel", c.p("phone"));
            c.user.fields.put("binding_mobile_tel", c.p("phone"));
            return ok("联系手机号更换成功", new JsonObject());
        });
        auth("/app/regUserQuery.action", c -> ok("查询成功", user(c.user)));
        auth("/app/changeAddresss.action", c -> {
            c.user.fields.put("address", c.p("new_addr"));
            return ok("通讯地址已保存", new JsonObject());
        });
        auth("/app/sendCertificationMail.action", c -> {
            c.user.fields.put("e_mail", c.p("mail"));
            c.user.fields.put("mail_outdate", "0");
            return ok("邮件已发送", new JsonObject());
        });
        auth("/app/unionCertification/toUnionCertification.action", this::certify);
        auth("/app/m2s.action", c -> ok("查询成功", obj("risk_level", c.user.get("risk_level"),
                "risk_level_dic", c.user.get("risk_level_dic"))));
        auth("/app/uploadInfo.action", c -> reply("0", c.user.investorState, "查询成功", new JsonObject()));
        auth("/app/upload.action", c -> {
            if (c.file == null) {
                return fail("1", "未收到上传文件");
            }
            c.user.uploads.add(c.file);
            c.user.investorState = "1";
            return ok("上传成功", new JsonObject());
        });
        auth("/app/custBroRelQuery.action", c -> {
            JsonArray a = new JsonArray();
            for (Map<String, String> r : c.user.relations) {
                JsonObject o = json(store.broker(r.get("broker_account")));
                o.remove("state");
                o.addProperty("cust_no", c.user.get("cust_no"));
                o.addProperty("is_main", r.get("is_main"));
                o.addProperty("relation_type", r.get("relation_type"));
                a.add(o);
            }
            return ok("查询成功", a);
        });
        auth("/app/customerBrokerMaintenance.action", this::bindBroker);
        on("/app/fundQuery.action", this::products);
        auth("/app/fundDetail.action", this::detail);
        on("/app/profitClassQuery.action", c -> {
            List<Map<String, String>> t = store.tiers.get(c.p("fund_code"));
            return ok("查询成功", t == null ? new JsonArray() : array(t));
        });
        auth("/app/fundReserve.action", this::reserve);
        auth("/app/fundReserveCancel.action", c -> {
            Map<String, String> o = find(c.user.orders, "order_no", c.p("reserve_no"));
            if (o == null) {
                return fail("1", "预约单不存在");
            } else if (!o.get("is_cancel").equals("0")) {
                return fail("2", "该预约已确认，不可取消");
            }
            c.user.orders.remove(o);
            return ok("预约取消成功", new JsonObject());
        });
        auth("/app/appointFundQuery.action", c -> page(c, c.user.orders));
        auth("/app/dealFundQuery.action", c -> page(c, c.user.trades));
        auth("/app/custTotalAssetQuery.action", c -> ok("查询成功", obj("total_count", totalAsset(c.user))));
        auth("/app/memberLevel.action", c -> ok("查询成功", obj("level", c.user.get("member_level"))));
        auth("/app/custDetailAssetQuery.action", c -> ok("查询成功", array(c.user.holdings)));
        auth("/app/pointsCount.action", c -> ok("查询成功", obj("count", "" + points(c.user, false))));
        auth("/app/pointsThisMonth.action", c -> ok("查询成功", obj("count", "" + points(c.user, true))));
        auth("/app/pointsFlow.action", c -> page(c, c.user.points));
        auth("/app/myMessage.action", c -> page(c, c.user.messages));
        on("/app/appUpdateQuery.action", c -> ok("查询成功", obj("ver_no", store.appVersion, "is_force", store.appForce,
                "down_url", h5Url() + "/download/mall.apk")));
    }

    private JsonObject login(Call c) {
        Store.User u = store.users.get(c.p("phone_no"));
        if (c.session == null || c.session.captcha.isEmpty() || !c.session.captcha.equals(c.p("img_code"))) {
            return fail("10", "图片验证码错误");
        } else if (u == null || !u.get("cust_type").equals(c.p("login_type"))) {
            return fail("6", "手机号未注册");
        } else if (u.fails >= 5) {
            return fail("2", "密码输入错误次数超过5次，请重设密码");
        } else if (!u.password.equals(c.p("password"))) {
            return ++u.fails >= 5 ? fail("2", "密码输入错误次数超过5次，请重设密码") : fail("1", "用户名或密码错误");
        }
        u.fails = 0;
        c.session().captcha = "";
        c.session.user = u;
        return ok("登录成功", obj("userIdEncry", u.token));
    }

    private JsonObject register(Call c) {
        String phone = c.p("mobile_tel");
        Map<String, String> broker = store.broker(c.p("broker_account"));
        boolean active = broker != null && broker.get("state").equals("0");
        if (!phone.matches("1\\d{10}")) {
            return fail("1", "手机号码不正确");
        } else if (!c.sms(phone, "10", c.p("code"))) {
            return fail("2", "验证码不正确");
        } else if (store.users.containsKey(phone)) {
            return fail("3", "手机号已注册");
        } else if (c.p("is_check").equals("1") && !active) {
            return fail("4", "理财师工号无效");
        }
        store.sms.remove(phone + "/10");
        Store.User u = store.addUser(phone, c.p("password"), "1");
        if (active) {
            store.relate(u, broker.get("broker_account"), "1", "1");
        }
        c.session().user = u;
        return ok("注册成功", obj("userIdEncry", u.token));
    }

    private JsonObject sendSms(Call c) {
        String phone = c.p("phone"), type = c.p("type");
        boolean registered = store.users.containsKey(phone);
        if (!phone.matches("1\\d{10}")) {
            return fail("1", "手机号码不正确");
        } else if (type.equals("10") && registered) {
            return fail("3", "该手机号已注册");
        } else if (type.equals("11") && !registered) {
            return fail("6", "该手机号未注册");
        } else if ((type.equals("1") || type.equals("14")) && c.user == null) {
            return fail("CF0004", "未登录或登录已失效");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.sms.put(phone + "/" + type, code);
        store.lastSms.put(phone, code);
        if (type.equals("14")) {
            c.user.certCode = code;
        }
        System.out.println("[mallserver] SMS to " + phone + " (type " + type + "): " + code);
        return ok("验证码已发送", new JsonObject());
    }

    /** Real-name authentication: the type-14 code sent for this user, then name, document and card. */
    private JsonObject certify(Call c) {
        String kind = ID_KINDS.get(c.p("certType")), card = c.p("cardNo");
        if (c.user.certCode == null || !c.user.certCode.equals(c.p("smsCode"))) {
            return fail("CF0008", "短信验证码错误或已失效");
        } else if (c.p("usrName").isEmpty()) {
            return fail("UF0001", "姓名不能为空");
        } else if (kind == null || c.p("certNo").isEmpty()) {
            return fail("UF0002", "证件信息有误");
        } else if (!card.matches("\\d{12,19}")) {
            return fail("UF0003", "银行卡号有误");
        }
        c.user.certCode = null;
        c.user.fields.putAll(Store.rec("client_name", c.p("usrName"), "id_kind_gb", kind, "id_no", c.p("certNo"),
                "bank_account", card, "bank_name", card.startsWith("6222") ? "中国工商银行"
                        : card.startsWith("6228") ? "中国农业银行" : card.startsWith("6217") ? "中国建设银行" : "银联借记卡",
                "is_certification", "2"));
        return ok("实名认证成功", new JsonObject());
    }

    private JsonObject bindBroker(Call c) {
        Map<String, String> broker = store.broker(c.p("broker_account"));
        Map<String, String> rel = broker == null ? null : find(c.user.relations, "broker_account", broker.get("broker_account"));
        if (c.p("is_main").equals("0")) {
            if (rel == null || !rel.get("is_main").equals("1")) {
                return fail("1", "未指定该理财师");
            }
            rel.put("is_main", "0");
            return ok("解除成功", new JsonObject());
        } else if (broker == null) {
            return fail("1", "此理财师不存在");
        } else if (broker.get("state").equals("1")) {
            return fail("-1", "此理财师已离职");
        } else if (broker.get("state").equals("2")) {
            return fail("-2", "此理财师被锁定");
        }
        for (Map<String, String> r : c.user.relations) {
            r.put("is_main", "0");
        }
        if (rel == null) {
            store.relate(c.user, broker.get("broker_account"), "1", "1");
        } else {
            rel.put("is_main", "1");
        }
        return ok("专属理财师指定成功", new JsonObject());
    }

    private static boolean within(String value, String min, String max) {
        double v = Double.parseDouble(value);
        return (min.isEmpty() || v >= Double.parseDouble(min)) && (max.isEmpty() || v <= Double.parseDouble(max));
    }

    private JsonObject products(Call c) {
        String name = c.p("product_name");
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> p : store.products.values()) {
            if ((c.p("product_type").isEmpty() || c.p("product_type").equals(p.get("product_type")))
                    && (name.isEmpty() || p.get("project_name").contains(name) || p.get("product_name").contains(name)
                    || p.get("fund_name").contains(name))
                    && (c.p("bonus_type").isEmpty() || c.p("bonus_type").equals(p.get("bonus_type_key")))
                    && (c.p("risk_level").isEmpty() || c.p("risk_level").equals(p.get("risk_level_ori")))
                    && (c.p("mandator_type").isEmpty() || c.p("mandator_type").equals(p.get("mandator_type")))
                    && within(p.get("min_balance"), c.p("invest_start_min"), c.p("invest_start_max"))
                    && within(p.get("prod_term"), c.p("time_limit_min"), c.p("time_limit_max"))) {
                hits.add(p);
            }
        }
        return page(c, hits);
    }

    /** The first record of a list whose key holds the value, or null. */
    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> r : list) {
            if (r.get(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** The product with the user's booking on it and the user's facts under the detail's names. */
    private JsonObject detail(Call c) {
        Map<String, String> p = store.products.get(c.p("fund_code"));
        if (p == null) {
            return fail("1", "产品不存在");
        }
        Store.User u = c.user;
        JsonObject d = json(p);
        Map<String, String> o = find(u.orders, "fund_code", p.get("fund_code"));
        // order_status "0" is a booking that can still be cancelled, "7" one that is confirmed
        d.addProperty("order_status", o == null ? "" : o.get("is_cancel").equals("0") ? "0" : "7");
        if (o != null) {
            d.addProperty("order_no", o.get("order_no"));
        }
        String risk = u.get("risk_level");
        // the product's risk code (1 highest) must not be above what the user's level (1 进取) bears
        boolean fits = !risk.isEmpty() && Integer.parseInt(p.get("risk_level_ori")) >= Integer.parseInt(risk);
        d.addProperty("is_certification", u.get("is_certification"));
        d.addProperty("isRisk", fits ? "0" : "1");
        d.addProperty("userRiskLevelDic", u.get("risk_level_dic"));
        d.addProperty("mobile_tel", u.get("mobile_tel"));
        d.addProperty("username", u.get("client_name"));
        d.addProperty("idType", u.get("id_kind_gb"));
        d.addProperty("idNo", u.get("id_no"));
        d.addProperty("orgContactName", u.get("org_contact_name"));
        return ok("查询成功", d);
    }

    private JsonObject reserve(Call c) {
        Map<String, String> p = store.products.get(c.p("product_code"));
        Map<String, String> broker = store.broker(c.p("broker_account"));
        double money;
        try {
            money = Double.parseDouble(c.p("appoint_money"));
        } catch (NumberFormatException e) {
            money = -1;
        }
        if (p == null || !p.get("project_status").equals("2")) {
            return fail("3", "该产品当前不可预约");
        } else if (find(c.user.orders, "fund_code", p.get("fund_code")) != null) {
            return fail("5", "您已预约该产品，请勿重复预约");
        } else if (money < Double.parseDouble(p.get("min_balance"))) {
            return fail("6", "预约金额不能低于起投金额" + p.get("min_balance") + "万");
        } else if (!c.p("broker_account").isEmpty() && (broker == null || broker.get("state").equals("1"))) {
            return fail(broker == null ? "1" : "4", "理财师工号无效");
        } else if (broker != null && broker.get("state").equals("2")) {
            return fail("2", "理财师工号已锁定");
        }
        String no = "R" + (20000000 + ++store.seq);
        c.user.orders.add(0, Store.rec("order_no", no, "fund_code", p.get("fund_code"), "fund_name", p.get("fund_name"),
                "product_name", p.get("product_name"), "bonus_type", p.get("bonus_type"), "prod_term", p.get("prod_term"),
                "order_balance", c.p("appoint_money"), "order_time", Store.now(),
                "broker_account", broker == null ? "" : broker.get("broker_account"),
                "broker_name", broker == null ? "" : broker.get("broker_name"), "order_status", "已预约", "is_cancel", "0"));
        c.user.messages.add(0, Store.rec("inner_msg_id", "M" + store.seq, "msg_title", "预约成功",
                "msg_content", "您已预约" + p.get("product_name") + c.p("appoint_money") + "万。", "msg_date", Store.now()));
        return ok("预约成功", obj("order_no", no));
    }

    private static String totalAsset(Store.User u) {
        double sum = 0;
        for (Map<String, String> h : u.holdings) {
            sum += Double.parseDouble(h.get("total_asset"));
        }
        return String.format("%.2f", sum);
    }

    /**
     * The points balance, or (expiring) the points earned over eleven months ago, which expire
     * within a month of a twelve-month term.
     */
    private static int points(Store.User u, boolean expiring) {
        String limit = Store.date("yyyy-MM-dd HH:mm:ss", -335);
        int sum = 0;
        for (Map<String, String> e : u.points) {
            int n = Integer.parseInt(e.get("count"));
            if (e.get("operate").contains("减")) {
                sum -= expiring ? 0 : n;
            } else if (!expiring || e.get("change_date").compareTo(limit) < 0) {
                sum += n;
            }
        }
        return sum;
    }

    private JsonObject user(Store.User u) {
        JsonObject o = json(u.fields);
        String main = "";
        for (Map<String, String> r : u.relations) {
            if (r.get("is_main").equals("1")) {
                main = store.broker(r.get("broker_account")).get("broker_name");
            }
        }
        o.addProperty("main_broker_name", main);
        o.addProperty("trade_prove_result", u.trades.isEmpty() ? "0" : "1");
        o.addProperty("integral", "" + points(u, false));
        o.addProperty("total_asset", totalAsset(u));
        return o;
    }
}
