/*
 * StubServer: a small stand-in for the app's server, for local runs and tests. It is NOT the
 * real server. It keeps all state in memory, loaded afresh on every start() from
 * stubs/stub-data.properties (relative to the working directory, i.e. the project root), and
 * answers the URLs built by com.lorvitro.net.AppActionImpl with JSON computed from that state.
 * JDK only (com.sun.net.httpserver); listens on 127.0.0.1 only.
 *
 * Standalone:  java stubs/com/lorvitro/stub/StubServer.java [port]     (default port 8080)
 *
 * From tests (the stubs folder is a test source root):
 *   static StubServer start(int port) throws IOException      port 0 = any free port
 *   static StubServer start(int port, Path dataFile) throws IOException
 *   String url()                      "http://127.0.0.1:PORT/" (with trailing slash)
 *   void stop()
 *   String sign(String action, String phone)   the sign the stub expects for that action/phone
 *   String lastCode(String phone)     last code sent by Msg/sendMsg to that phone, or null
 *   String password(String phone)     current password, or null when the phone is not registered
 *   BigDecimal balance(String phone)  current balance (compare with compareTo), or null if unknown
 *   List<String> calls(String phone)  numbers dialled through Voip/call since start, oldest first
 *   List<String> feedback()           texts received by More/feedBack since start, oldest first
 *
 * Paths: api/<Module>/<action>?query (any method; the body is read only as Fx/uploadUserInfo's
 * picture), jzh.php (no sign), img/<name>.png (an uploaded picture as it came, else a small PNG),
 * download/app.apk (some bytes), web/<anything> (tiny HTML page, target of the links in the data).
 * Anything else: HTTP 404 {"code":103,"msg":"接口请求错误"}.
 * Codes: 1 success; 0 refused (msg says why); 3 unknown user; 102 missing parameter;
 * 4001 bad sign (sign = md5(action + phone + sign_key + agent_id), agent_id must match the data);
 * 4002 empty page (payLog, callLog, getCoupons); 4009 no goods (goods lists).
 * Query values may come unencoded (raw UTF-8, spaces, a lone '%'): the public port mends the request
 * line before the JDK HttpServer sees it (see relay()); then %XX is decoded as UTF-8 and '+' stays '+'.
 * Balances are JSON numbers; every other value is a JSON string. A call-back takes its price off the
 * balance. A recharge adds the card's days to the valid date, or to now when that date has passed.
 */
package com.lorvitro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    public static final String DATA_FILE = "stubs/stub-data.properties";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> SORTS = Set.of("popular", "newest", "sales", "price1", "price2");
    private static final String NO_DATA = "暂无数据";

    private static final class User {
        String phone, pwd, uid, setmeal, nickname, icon;
        BigDecimal balance;
        LocalDateTime validDate, expTime;
        final List<Map<String, String>> callLog = new ArrayList<>(); // newest first
        final List<Map<String, String>> payLog = new ArrayList<>();  // newest first
        final List<String> dialled = new ArrayList<>();
        final List<Map<String, String>> coupons = new ArrayList<>();
    }

    private final Properties data = new Properties();
    private final ServerSocket front;   // the public port, see relay()
    private final HttpServer http;      // on another loopback port, reached only through relay()
    private final ExecutorService pool = Executors.newFixedThreadPool(4, daemon("stub-server"));
    private final ExecutorService relays = Executors.newCachedThreadPool(daemon("stub-relay"));
    private final String url;
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> api = new HashMap<>();
    private final Random random = new Random();

    // state, guarded by this
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> cards = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, byte[]> icons = new ConcurrentHashMap<>(); // img/... path -> uploaded bytes
    private byte[] upload = new byte[0]; // the body of the request being answered
    private List<Map<String, String>> goods, cates, news, more, ads;
    private int nextUid = 10001;

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.url());
    }

    public static StubServer start(int port) throws IOException {
        return start(port, Path.of(DATA_FILE));
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    private StubServer(int port, Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, UTF_8)) {
            data.load(in);
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket(port, 50, local);
        url = "http://127.0.0.1:" + front.getLocalPort() + "/";
        try {
            data.replaceAll((k, v) -> v.toString().replace("{server}", url));
            load();
            routes();
            http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        } catch (IOException | RuntimeException e) {
            front.close();
            throw e;
        }
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        relays.execute(this::accept);
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    public String url() {
        return url;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
        relays.shutdownNow();
    }

    public String sign(String action, String phone) {
        return md5(action + phone + data.getProperty("sign_key", "") + data.getProperty("agent_id", ""));
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized String password(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.pwd;
    }

    public synchronized BigDecimal balance(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.balance;
    }

    public synchronized List<String> calls(String phone) {
        User u = users.get(phone);
        return u == null ? List.of() : List.copyOf(u.dialled);
    }

    public synchronized List<String> feedback() {
        return List.copyOf(feedback);
    }

    // ---------------------------------------------------------------- loading the data file

    private void load() {
        for (Map<String, String> r : table("user")) {
            User u = new User();
            u.phone = r.get("phone");
            u.pwd = r.get("pwd");
            u.uid = r.get("uid");
            u.balance = new BigDecimal(r.get("balance").isEmpty() ? "0" : r.get("balance"));
            u.validDate = date(r.get("valid_date"));
            u.setmeal = r.get("setmeal");
            u.expTime = date(r.get("exp_time"));
            u.nickname = r.get("nickname");
            u.icon = r.get("icon");
            users.put(u.phone, u);
            nextUid = Math.max(nextUid, toInt(u.uid, 0) + 1);
        }
        for (Map<String, String> r : table("card")) cards.put(r.get("cardnum"), r);
        for (Map<String, String> r : table("order")) orders.put(r.get("order_sn"), r);
        for (Map<String, String> r : table("paylog")) rowOfUser(r).ifPresent(u -> u.payLog.add(r));
        for (Map<String, String> r : table("calllog")) rowOfUser(r).ifPresent(u -> u.callLog.add(r));
        for (Map<String, String> r : table("coupon")) rowOfUser(r).ifPresent(u -> u.coupons.add(r));
        for (User u : users.values()) {
            u.payLog.sort(Comparator.comparing((Map<String, String> r) -> r.get("time")).reversed());
            u.callLog.sort(Comparator.comparing((Map<String, String> r) -> r.get("starttime")).reversed());
        }
        goods = table("goods");
        goods.forEach(g -> g.put("goods_pic", url + "img/goods_" + g.get("id") + ".png"));
        cates = table("cate");
        news = table("news");
        news.sort(Comparator.comparing((Map<String, String> r) -> r.get("time")).reversed());
        more = table("more");
        ads = table("ad");
    }

    /** Rows "name.N" (sorted by N) split on '|' into the columns named by "name.fields". */
    private List<Map<String, String>> table(String name) {
        String[] fields = data.getProperty(name + ".fields", "").split("\\|");
        TreeMap<Integer, String> rows = new TreeMap<>();
        for (String key : data.stringPropertyNames()) {
            String n = key.substring(key.indexOf('.') + 1);
            if (key.startsWith(name + ".") && n.matches("\\d+")) rows.put(Integer.parseInt(n), data.getProperty(key));
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (String row : rows.values()) {
            String[] v = row.split("\\|", -1);
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) m.put(fields[i].trim(), i < v.length ? v[i].trim() : "");
            out.add(m);
        }
        return out;
    }

    private Optional<User> rowOfUser(Map<String, String> row) {
        return Optional.ofNullable(users.get(row.remove("phone")));
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        api.put("User/userLogin", this::userLogin);
        api.put("User/userReg", this::userReg);
        api.put("Msg/sendMsg", this::sendMsg);
        api.put("User/findPwd", this::findPwd);
        api.put("User/rePwd", this::rePwd);
        api.put("User/getUser", this::getUser);
        api.put("Fx/getUser", q -> withUser(q, u -> ok("获取成功", obj("nickname", u.nickname, "icon", u.icon))));
        api.put("Fx/uploadUserInfo", this::uploadUserInfo);
        api.put("Pay/recharge", this::recharge);
        api.put("Pay/payLog", q -> withUser(q, u -> pageAnswer(u.payLog, q.get("page"), q.get("page_size"), 4002)));
        api.put("Voip/call", this::call);
        api.put("Voip/callbackNum", q -> ok("获取成功", obj("num", data.getProperty("callback_num", ""))));
        api.put("Voip/callLog", this::callLog);
        api.put("Ad/getAd", q -> ok("获取成功", obj("txt1", List.of(data.getProperty("ad.txt1", "").split("\\|")),
                "pic4", column(ads, "pic"), "pic4_url", column(ads, "url"))));
        api.put("Ad/getNews", q -> ok("获取成功", news));
        api.put("Ad/getFindUrl", q -> ok("获取成功", obj("url", data.getProperty("find_url", ""))));
        api.put("More/moreIco", q -> ok("获取成功", more));
        api.put("More/aboutUs", q -> ok("获取成功", obj("content", data.getProperty("about", ""))));
        api.put("More/help", q -> ok("获取成功", obj("content", data.getProperty("help", ""))));
        api.put("More/updateApp", this::updateApp);
        api.put("More/feedBack", this::feedBack);
        for (String prefix : new String[] {"Datk/getZy", "Datk/get"}) {
            api.put(prefix + "Cate", q -> ok("获取成功", cates));
            api.put(prefix + "CateGoods", q -> goodsPage(q, p(q, "cate_id"), "", p(q, "order")));
            api.put(prefix + "Goods", q -> goodsPage(q, "", p(q, "search"), p(q, "order")));
            api.put(prefix + "GoodsDetail", q -> withGoods(q, g -> ok("获取成功", goodsRow(g, true))));
            api.put(prefix + "QuanLink", q -> withGoods(q, g -> ok("获取成功", obj("link", url + "web/quan/" + g.get("id")))));
        }
        api.put("Datk/tuijGoods", q -> goodsPage(q, "", "popular", ""));
        api.put("Datk/getGoodsNum", q -> ok("获取成功", obj("num", String.valueOf(goods.size()))));
        api.put("Datk/getOrderInfo", q -> {
            Map<String, String> o = orders.get(p(q, "order_sn"));
            return o == null ? no(0, "订单不存在") : ok("查询成功", o);
        });
        api.put("Datk/receiveOrderPrice", this::receiveOrderPrice);
        api.put("Datk/getCoupons", q -> withUser(q, u -> pageAnswer(u.coupons, q.get("page"), q.get("page_size"), 4002)));
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> userLogin(Map<String, String> q) {
        User u = users.get(p(q, "phone"));
        if (u == null) return no(0, "该手机号未注册");
        if (!u.pwd.equals(p(q, "pwd"))) return no(0, "密码错误");
        return ok("登录成功", obj("uid", u.uid));
    }

    private Map<String, Object> userReg(Map<String, String> q) {
        String phone = p(q, "phone"), pwd = p(q, "pwd"), vcode = p(q, "vcode");
        if (phone.isEmpty() || pwd.isEmpty() || vcode.isEmpty()) return no(102, "参数不完整");
        if (users.containsKey(phone)) return no(0, "该手机号已注册");
        if (!vcode.equals(codes.get(phone))) return no(0, "验证码错误");
        User u = new User();
        u.phone = phone;
        u.pwd = pwd;
        u.uid = String.valueOf(nextUid++);
        u.balance = BigDecimal.ZERO;
        u.validDate = LocalDateTime.now().withNano(0);
        u.setmeal = u.nickname = u.icon = "";
        users.put(phone, u);
        return ok("注册成功", obj("uid", u.uid));
    }

    private Map<String, Object> sendMsg(Map<String, String> q) {
        String phone = p(q, "phone");
        if (phone.isEmpty()) return no(102, "参数不完整");
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        System.out.println("sms to " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private Map<String, Object> findPwd(Map<String, String> q) {
        User u = users.get(p(q, "phone"));
        if (u == null) return no(0, "该手机号未注册");
        System.out.println("password for " + u.phone + " sent: " + u.pwd);
        return ok("密码已发送到您的手机", null);
    }

    private Map<String, Object> rePwd(Map<String, String> q) {
        return withUser(q, u -> {
            if (p(q, "pwd").isEmpty()) return no(102, "参数不完整");
            u.pwd = p(q, "pwd");
            return ok("密码修改成功", null);
        });
    }

    private Map<String, Object> getUser(Map<String, String> q) {
        return withUser(q, u -> {
            Map<String, Object> d = obj("balance", u.balance.stripTrailingZeros(), "valid_date", fmt(u.validDate));
            if (!u.setmeal.isEmpty()) d.put("package", obj("setmeal", u.setmeal, "exp_time", fmt(u.expTime)));
            return ok("获取成功", d);
        });
    }

    private Map<String, Object> uploadUserInfo(Map<String, String> q) {
        return withUser(q, u -> {
            String name = p(q, "nickname");
            if (!name.isEmpty()) u.nickname = name;
            if (upload.length > 0) { // a new address each time, so that no cached picture stands for it
                u.icon = url + "img/icon_" + u.uid + "_" + icons.size() + ".png";
                icons.put(u.icon.substring(url.length()), upload);
            }
            return ok("修改成功", obj("nickname", u.nickname, "icon", u.icon));
        });
    }

    private Map<String, Object> withUser(Map<String, String> q, Function<User, Map<String, Object>> action) {
        User u = users.get(p(q, "phone"));
        return u == null ? no(3, "用户信息错误") : action.apply(u);
    }

    // ---------------------------------------------------------------- money and calls

    private Map<String, Object> recharge(Map<String, String> q) {
        User u = users.get(p(q, "to").isEmpty() ? p(q, "phone") : p(q, "to"));
        if (u == null) return no(3, "用户信息错误");
        Map<String, String> card = cards.get(p(q, "cardnum"));
        if (card == null || !card.get("cardpwd").equals(p(q, "cardpwd"))) return no(0, "卡号或密码错误");
        if ("1".equals(card.get("used"))) return no(0, "该卡已使用");
        card.put("used", "1");
        u.balance = u.balance.add(new BigDecimal(card.get("money")));
        LocalDateTime now = LocalDateTime.now().withNano(0); // an expired date counts from now
        u.validDate = (u.validDate == null || u.validDate.isBefore(now) ? now : u.validDate).plusDays(toInt(card.get("days"), 0));
        u.payLog.add(0, strings("cardnum", card.get("cardnum"), "money", card.get("money"), "time", fmt(now)));
        return ok("充值成功", obj("balance", u.balance.stripTrailingZeros(), "valid_date", fmt(u.validDate)));
    }

    private Map<String, Object> call(Map<String, String> q) {
        return withUser(q, u -> {
            String called = p(q, "called"), caller = p(q, "caller").isEmpty() ? u.phone : p(q, "caller");
            if (called.isEmpty()) return no(102, "参数不完整");
            if (u.balance.signum() <= 0) return no(0, "余额不足，请充值");
            int seconds = toInt(data.getProperty("call.seconds"), 60);
            BigDecimal rate = new BigDecimal(data.getProperty("call.rate", "0"));
            BigDecimal price = rate.multiply(BigDecimal.valueOf((seconds + 59) / 60)).setScale(2, RoundingMode.HALF_UP);
            LocalDateTime start = LocalDateTime.now();
            u.callLog.add(0, strings("called", called, "caller", caller, "calltime", String.valueOf(seconds),
                    "calltype", "回拨", "starttime", fmt(start), "endtime", fmt(start.plusSeconds(seconds)),
                    "price", price.toPlainString(), "prefixprice", rate.toPlainString()));
            u.dialled.add(called);
            u.balance = u.balance.subtract(price);
            return ok("呼叫成功，请注意接听来电", null);
        });
    }

    private Map<String, Object> callLog(Map<String, String> q) {
        return withUser(q, u -> {
            List<Map<String, String>> rows = page(u.callLog, q.get("p"), q.get("num"));
            return rows.isEmpty() ? no(4002, NO_DATA) : ok("获取成功", obj("data", rows));
        });
    }

    // ---------------------------------------------------------------- shop

    private Map<String, Object> goodsPage(Map<String, String> q, String cate, String search, String order) {
        if (SORTS.contains(search)) {
            order = search;
            search = "";
        }
        String keyword = search.trim().toLowerCase(Locale.ROOT);
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> g : goods) {
            if ((cate.isEmpty() || cate.equals(g.get("cate_id")))
                    && g.get("goods_name").toLowerCase(Locale.ROOT).contains(keyword)) list.add(g);
        }
        Comparator<Map<String, String>> sort = sorter(order);
        if (sort != null) list.sort(sort);
        List<Map<String, String>> rows = page(list, q.get("page"), q.get("page_size"));
        if (rows.isEmpty()) return no(4009, NO_DATA);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> g : rows) out.add(goodsRow(g, false));
        return ok("获取成功", out);
    }

    private static Comparator<Map<String, String>> sorter(String order) {
        switch (order) {
            case "popular": return number("popular").reversed();
            case "sales": return number("sales_num").reversed();
            case "price1": return number("goods_price");
            case "price2": return number("goods_price").reversed();
            case "newest": return Comparator.comparing((Map<String, String> g) -> g.get("date")).reversed();
            default: return null; // data order
        }
    }

    private static Comparator<Map<String, String>> number(String field) {
        return Comparator.comparing(g -> new BigDecimal(g.get(field)));
    }

    private static Map<String, Object> goodsRow(Map<String, String> g, boolean detail) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String f : new String[] {"id", "goods_pic", "goods_name", "goods_price", "sales_num", "quan_price"}) {
            row.put(f, g.get(f));
        }
        if (detail) row.put("goods_desc", g.get("goods_desc"));
        return row;
    }

    /** Goods named by "id" (Zy calls) or "gid" (the others); code 0 when unknown. */
    private Map<String, Object> withGoods(Map<String, String> q, Function<Map<String, String>, Map<String, Object>> action) {
        String id = p(q, "id").isEmpty() ? p(q, "gid") : p(q, "id");
        for (Map<String, String> g : goods) if (g.get("id").equals(id)) return action.apply(g);
        return no(0, "商品不存在");
    }

    private Map<String, Object> receiveOrderPrice(Map<String, String> q) {
        return withUser(q, u -> {
            Map<String, String> o = orders.get(p(q, "order_sn"));
            if (o == null) return no(0, "订单不存在");
            if (!"1".equals(o.get("sdfl"))) return no(0, "该订单未参加返利活动");
            if (!"1".equals(o.get("jies"))) return no(0, "订单未结算，暂不能领取");
            if (!"1".equals(o.get("sd"))) return no(0, "已领取过");
            o.put("sd", "0");
            u.balance = u.balance.add(new BigDecimal(o.get("sd_price")));
            return ok("领取成功", obj("sd_price", o.get("sd_price")));
        });
    }

    // ---------------------------------------------------------------- more

    private Map<String, Object> updateApp(Map<String, String> q) {
        String version = data.getProperty("version", "0");
        if (!newer(version, p(q, "v"))) return no(0, "已是最新版本");
        return ok("发现新版本", obj("version", version, "url", data.getProperty("version_url", ""),
                "content", data.getProperty("version_content", "")));
    }

    private Map<String, Object> feedBack(Map<String, String> q) {
        if (p(q, "contents").isBlank()) return no(102, "参数不完整");
        feedback.add(p(q, "contents"));
        return ok("感谢您的反馈", null);
    }

    /** True when dotted version a is greater than b (missing or non-numeric parts count as 0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? toInt(x[i], 0) : 0, yi = i < y.length ? toInt(y[i], 0) : 0;
            if (xi != yi) return xi > yi;
        }
        return false;
    }

    // ---------------------------------------------------------------- HTTP

    /*
     * The app puts values into URLs without encoding them (Chinese, spaces, '%'), and the JDK's
     * HttpServer refuses such request lines. So the public port is a plain socket: relay() reads
     * each request head, percent-encodes the bytes of the request target that a URI cannot hold,
     * asks for "Connection: close", and passes the bytes on to the HttpServer and back.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                relays.execute(() -> relay(client));
            } catch (IOException | RejectedExecutionException e) {
                if (!front.isClosed()) e.printStackTrace();
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = readHead(in).split("\r\n");
            if (request[0].isEmpty()) return;
            StringBuilder head = new StringBuilder(mendRequestLine(request[0])).append("\r\n");
            for (int i = 1; i < request.length; i++) {
                if (!request[i].regionMatches(true, 0, "connection:", 0, 11)) head.append(request[i]).append("\r\n");
            }
            OutputStream toBack = back.getOutputStream();
            toBack.write(head.append("Connection: close\r\n\r\n").toString().getBytes(ISO_8859_1));
            toBack.flush();
            relays.execute(() -> {  // the request body, if any
                try {
                    in.transferTo(toBack);
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            // The HttpServer writes "Content-type"; clients that look the header up by its exact
            // name (as Volley does) then miss the charset, so names go back as "Content-Type".
            InputStream fromBack = new BufferedInputStream(back.getInputStream());
            String[] answer = readHead(fromBack).split("\r\n");
            StringBuilder out = new StringBuilder(answer[0]).append("\r\n");
            for (int i = 1; i < answer.length; i++) out.append(headerCase(answer[i])).append("\r\n");
            c.getOutputStream().write(out.append("\r\n").toString().getBytes(ISO_8859_1));
            fromBack.transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The bytes up to and including the blank line that ends an HTTP head, as ISO-8859-1 text. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int b, last4 = 0; last4 != 0x0D0A0D0A && (b = in.read()) >= 0; last4 = last4 << 8 | b) head.write(b);
        return new String(head.toByteArray(), ISO_8859_1);
    }

    /** "content-type: x" -> "Content-Type: x". */
    static String headerCase(String line) {
        int colon = line.indexOf(':');
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < Math.max(colon, 0); i++) {
            char ch = line.charAt(i);
            name.append(i == 0 || line.charAt(i - 1) == '-' ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
        }
        return name + line.substring(Math.max(colon, 0));
    }

    /** "POST /api/x?a=b c好 HTTP/1.1" (chars = bytes) -> the target with %XX for what a URI cannot hold. */
    static String mendRequestLine(String line) {
        int start = line.indexOf(' ') + 1, end = line.lastIndexOf(" HTTP/");
        if (start == 0 || end < start) return line;
        StringBuilder target = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = line.charAt(i);
            boolean escape = c == '%' && i + 2 < end && isHex(line.charAt(i + 1)) && isHex(line.charAt(i + 2));
            if (c <= ' ' || c >= 0x7F || (c == '%' && !escape) || "\"<>\\^`{|}[]".indexOf(c) >= 0) {
                target.append('%').append(String.format("%02X", (int) c));
            } else {
                target.append(c);
            }
        }
        return line.substring(0, start) + target + line.substring(end);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0 && c < 0x80;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (icons.containsKey(path)) {
                send(ex, 200, "application/octet-stream", icons.get(path));
            } else if (path.startsWith("img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.equals("download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("web/")) {
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stub</title></head>"
                        + "<body><h3>stub page</h3><p>" + path.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
            } else if (path.equals("jzh.php")) {
                sendJson(ex, 200, obj("code", data.getProperty("switch", "2")));
            } else {
                Function<Map<String, String>, Map<String, Object>> handler = path.startsWith("api/") ? api.get(path.substring(4)) : null;
                if (handler == null) {
                    sendJson(ex, 404, no(103, "接口请求错误"));
                    return;
                }
                Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
                String action = path.substring(path.lastIndexOf('/') + 1);
                Map<String, Object> answer;
                synchronized (this) {
                    upload = body;
                    answer = signOk(action, q) ? handler.apply(q) : no(4001, "验证串错误");
                }
                sendJson(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, no(500, "服务器内部错误"));
        } finally {
            ex.close();
        }
    }

    private boolean signOk(String action, Map<String, String> q) {
        return p(q, "agent_id").equals(data.getProperty("agent_id"))
                && sign(action, p(q, "phone")).equalsIgnoreCase(p(q, "sign"));
    }

    private static void sendJson(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json(answer).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** Lenient query parsing: empty pairs skipped, last value of a key wins. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) q.put(key, decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return q;
    }

    /** Decodes %XX as UTF-8 and keeps '+' as it is (the app does not form-encode); raw text on error. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static String p(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static List<Map<String, String>> page(List<Map<String, String>> all, String page, String size) {
        long p = Math.max(1, toInt(page, 1)), s = toInt(size, 10) > 0 ? toInt(size, 10) : 10;
        long from = (p - 1) * s;
        if (from >= all.size()) return List.of();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + s)));
    }

    private static Map<String, Object> pageAnswer(List<Map<String, String>> all, String page, String size, int emptyCode) {
        List<Map<String, String>> rows = page(all, page, size);
        return rows.isEmpty() ? no(emptyCode, NO_DATA) : ok("获取成功", rows);
    }

    private static List<String> column(List<Map<String, String>> rows, String field) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(r.get(field));
        return out;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static LocalDateTime date(String s) {
        return s == null || s.isEmpty() ? null : LocalDateTime.parse(s, TIME);
    }

    private static String fmt(LocalDateTime t) {
        return t == null ? "" : t.format(TIME);
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = obj("code", 1, "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> no(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> strings(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- JSON, PNG, APK bytes

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof BigDecimal) {
            sb.append(((BigDecimal) v).toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    /** A 32x32 single-colour PNG; the colour follows the name so different images differ. */
    static byte[] png(String name) throws IOException {
        int size = 32, rgb = name.hashCode() & 0x7F7F7F | 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(body);
        d.writeInt(body.length);
        d.writeBytes(type);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** Some bytes for the updater: a small zip (an APK is a zip) holding one text entry. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stub.txt"));
            zip.write("update package from the stand-in server, not a real app\n".getBytes(UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
