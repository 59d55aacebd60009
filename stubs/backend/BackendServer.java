// Stand-in for the app's own web backend (the server behind app.core.ApiClient, reached through the
// user/SERVER_ADDRESS setting), which cannot be had. It answers only the endpoints the app calls, with
// the fields the app sends and reads, and keeps everything in memory: guests and users, premium time and
// hearts, books, chapters, pen names, bookmarks, stars, recommendations, replies, the board, notices,
// FAQ, stats and purchase confirmations (Google Play itself is not stood in for here). The pages the
// app shows in a WebView are plain HTML built from the stored data.
// Start: java stubs/backend/BackendServer.java [port]   (plain HTTP on 127.0.0.1 only)
// Tests: backend.BackendServer s = BackendServer.start(0); ... s.port() ... s.stop();
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    static final int PAGE = 20;
    static final long DAY = 86400000L;
    // Seconds of premium time one rewarded ad gives, and the seconds between two rewards; sent at login.
    static final int REWARD_SECOND = 3600, REWARD_REPEAT = 3600;
    // What the app grants for each product (BuyActivity.handlePurchaseResponse): hearts, premium days.
    static final Map<String, int[]> ITEMS = Map.of("heart_1000", new int[]{10, 0}, "heart_5000", new int[]{50, 0},
            "heart_10000", new int[]{100, 0}, "premium_1000", new int[]{0, 30}, "premium_5000", new int[]{0, 365},
            "premium_unlimit", new int[]{0, 3650});
    static final String[][] BOARD_TYPES = {{"1", "Free talk"}, {"2", "Book promotion"}, {"3", "Questions"}};

    static class User {
        long uid; String key, webKey, email = "", pw = "", name = "", path = "", gcm = "", serial = "", premiumGmail = "";
        boolean guest = true, usedBuy; int sex, birthYear, region, level, heart, earned; long premiumUntil;
        List<String> penNames = new ArrayList<>();
    }
    static class Reply {
        long id, uid, parentId; String name, path, content, parentName, heartMsg = ""; long time;
        int group, depth, order; boolean deleted;
    }
    static class Chapter {
        int no, ctype, adult, useHtml; String title, content, writerWord; long time; int rcount;
        Set<Long> recom = new HashSet<>(); List<Reply> replies = new ArrayList<>();
    }
    static class Book {
        long bid, uid, created, updated; String title, name, synopsis, cover = ""; int btype, rcount, hearts;
        boolean priv, replyNoti, finish; List<Chapter> chapters = new ArrayList<>(); int nextNo = 1;
        Set<Long> bookmarks = new LinkedHashSet<>(), readers = new LinkedHashSet<>(), recommenders = new LinkedHashSet<>();
        Map<Long, Integer> lastRead = new HashMap<>(), stars = new HashMap<>();
    }
    static class Post {
        long id, uid, bookId, time; int btype, replyNoti, views, hearts; String title, content;
        List<Reply> replies = new ArrayList<>();
    }
    static class Doc { long id, time; String title, content; }

    final HttpServer http;
    final String base;
    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Book> books = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final List<Doc> notices = new ArrayList<>(), faqs = new ArrayList<>();
    final Map<Long, byte[]> images = new HashMap<>();
    final Map<String, Object[]> payloads = new HashMap<>();
    final Set<String> orders = new HashSet<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), stats = new ArrayList<>();
    long nextId = 1;

    BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.start();
    }

    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }
    public int port() { return http.getAddress().getPort(); }
    public String address() { return base; }
    public void stop() { http.stop(0); }

    // Notices and FAQ entries have no app endpoint that writes them; the operator (or a test) adds them here.
    public synchronized long addNotice(String title, String content) { return addDoc(notices, title, content); }
    public synchronized long addFaq(String title, String content) { return addDoc(faqs, title, content); }
    // The app's newest version code and its ad configuration (the lines of serverdata.txt), also set by the operator.
    public volatile int appVersion, adVersion;
    public volatile String adData = "";
    /** The push token the server holds for a user ("" when none), as its operator sees it. */
    public synchronized String pushToken(long uid) { User u = users.get(uid); return u == null ? "" : u.gcm; }
    // Per reader (0 text, 1 image, 2 web novel): seconds after which its ads are checked again, and whether they then hide.
    public final int[] adTimeLimit = new int[3];
    public final boolean[] adAfterHide = new boolean[3];
    long addDoc(List<Doc> list, String title, String content) {
        Doc d = new Doc(); d.id = list.size() + 1; d.time = now(); d.title = title; d.content = content; list.add(d); return d.id;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("Backend stand-in listening on " + s.address());
    }

    // ---------------------------------------------------------------- request plumbing
    static class Req {
        String path, method; Map<String, String> p = new HashMap<>(); Map<String, byte[]> f = new HashMap<>();
        com.sun.net.httpserver.Headers h;
        String s(String k) { String v = p.get(k); if (v == null) v = h.getFirst(k); return v == null ? "" : v; }
        long l(String k) { try { return Long.parseLong(s(k).trim()); } catch (Exception e) { return 0; } }
        int i(String k) { return (int) l(k); }
    }

    void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod(); r.path = ex.getRequestURI().getPath(); r.h = ex.getRequestHeaders();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = r.h.getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            Object out;
            synchronized (this) { out = route(r); }
            if (out == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            if (out instanceof byte[] b) send(ex, 200, "image/png", b);
            else if (out instanceof Html h) send(ex, 200, "text/html; charset=utf-8", h.s.getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static void parseForm(String q, Map<String, String> p) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }
    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary.replace("\"", "");
        int pos = all.indexOf(sep);
        while (pos >= 0) {
            int start = pos + sep.length();
            if (all.startsWith("--", start)) break;
            int head = all.indexOf("\r\n\r\n", start), next = all.indexOf(sep, start);
            if (head < 0 || next < 0) break;
            String headers = all.substring(start, head);
            byte[] value = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name != null) {
                if (file != null) r.f.put(name, value); else r.p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }
    static String attr(String headers, String a) {
        int i = headers.indexOf(" " + a + "=\"");
        if (i < 0) i = headers.indexOf(";" + a + "=\"");
        if (i < 0) return null;
        int s = i + a.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    // ---------------------------------------------------------------- routing
    Object route(Req r) {
        String p = r.path;
        if (p.startsWith("/image/")) return images.get(num(p.substring(7)));
        switch (p) {
            case "/guest/add": return guestAdd(r);
            case "/guest/login": return guestLogin(r);
            case "/user/add": return userAdd(r);
            case "/user/login": return userLogin(r);
            case "/user/logout": { User u = auth(r); if (u == null) return res(101); u.gcm = ""; return res(1); }
            case "/user/update": return userUpdate(r);
            case "/user/terms": return res(1, m("user", "Terms of use: what you send is kept in memory only.",
                    "service", "Privacy: your account data serves only your account and the book statistics."));
            case "/user/auth": case "/user/password/new": return res(byEmail(r.s("email")) == null ? 110 : 1);
            case "/user/gcm/reg": { User u = users.get(r.l("uid")); if (u == null) return res(110); u.gcm = r.s("gcm_id"); return res(1); }
            case "/user/noadtime": { User u = auth(r); if (u == null) return res(101);
                long left = Math.max(0, u.premiumUntil - now()); return res(1, m("premium", left > 0 ? 1 : 0, "premium_limit_time", left)); }
            case "/user/earnings": return earnings(r);
            case "/book/check_add": { User u = auth(r); if (u == null) return res(101);
                return u.guest ? res(999, null, "msg", "Please sign up before adding a book.") : res(1); }
            case "/book/add": case "/book/update": return bookSave(r, p.endsWith("add"));
            // the app sends the book id to delete under an empty name
            case "/book/delete": { User u = auth(r); Book b = books.get(r.l(r.p.containsKey("") ? "" : "bid"));
                if (u == null) return res(101); if (b == null || b.uid != u.uid) return res(400);
                books.remove(b.bid); return res(1); }
            case "/book/chapter/add": case "/book/chapter/update": return chapterSave(r, p.endsWith("add"));
            case "/book/chapter/delete": return chapterDelete(r);
            case "/book/prosecution": case "/board/prosecution": { User u = auth(r); if (u == null) return res(101);
                reports.add(m("path", p, "uid", u.uid, "bid", r.l("bid"), "no", r.l("cno"), "ptype", r.i("ptype"), "content", r.s("content")));
                return res(1); }
            case "/book/penname": return penName(r);
            case "/bookmark/add": case "/bookmark/delete": { User u = auth(r); Book b = books.get(r.l("bid"));
                if (u == null) return res(101); if (b == null) return res(400);
                if (p.endsWith("add")) b.bookmarks.add(u.uid); else b.bookmarks.remove(u.uid); return res(1); }
            case "/star/add": case "/star/delete": { User u = auth(r); Book b = books.get(r.l("bid"));
                if (u == null) return res(101); if (b == null) return res(400);
                if (p.endsWith("add")) b.stars.put(u.uid, r.i("star")); else b.stars.remove(u.uid); return res(1); }
            case "/recommand/add": { User u = auth(r); Book b = books.get(r.l("bid")); Chapter c = chapter(b, r.i("no"));
                if (u == null) return res(101); if (c == null) return res(400); if (!c.recom.add(u.uid)) return res(600);
                b.recommenders.add(u.uid); return res(1); }
            case "/list/book": return listBook(r);
            case "/list/chapter": { Book b = books.get(r.l("bid")); if (b == null) return res(400);
                return res(1, page(newestFirst(b), r.i("page"), c -> chapterJson(b, c))); }
            case "/list/chapter/all": case "/list/mychapter": { Book b = books.get(r.l("bid")); if (b == null) return res(400);
                List<Object> l = new ArrayList<>(); for (Chapter c : newestFirst(b)) l.add(chapterJson(b, c)); return res(1, m("list", l)); }
            case "/list/mybook": { User u = auth(r); if (u == null) return res(101);
                List<Object> l = new ArrayList<>(), n = new ArrayList<>();
                for (Book b : newest(books.values())) if (b.uid == u.uid) l.add(bookJson(b, true));
                for (String s : u.penNames) n.add(m("name", s));
                return res(1, m("list", l, "names", n, "msg", "")); }
            case "/list/reply": case "/reply/add": case "/reply/delete": case "/reply/update": return replies(r, p);
            case "/view/book": return viewBook(r);
            case "/view/chapter": return "POST".equals(r.method) ? chapterContent(r) : chapterPage(r);
            case "/stat/adclick": case "/stat/read": case "/stat/usetime": case "/stat/myresult": {
                Map<String, Object> s = new LinkedHashMap<>(); s.put("path", p); s.putAll(r.p); s.remove("key"); stats.add(s); return res(1); }
            case "/buy/setting": { User u = auth(r); if (u == null) return res(101, m());
                if (u.guest) return res(113, m()); if (!r.s("gmail").isEmpty()) u.premiumGmail = r.s("gmail");
                return res(1, m("heart_frame", 1, "premium_frame", 1, "heart_msg", "You have " + u.heart + " hearts.",
                        "premium_msg", premiumMsg(u), "heart1", 2, "heart2", 2, "heart3", 2, "premium1", 2, "premium2", 2, "premium3", 2)); }
            case "/buy/payload": { User u = auth(r); if (u == null || u.guest || !ITEMS.containsKey(r.s("item"))) return res(101, m());
                String pl = token(); payloads.put(pl, new Object[]{u.uid, r.s("item")}); return res(1, m("payload", pl, "item", r.s("item"))); }
            case "/buy/confirm": return buyConfirm(r);
            case "/buy/heart_give": return heartGive(r);
            case "/buy/reward": { User u = auth(r); if (u == null) return res(101, m("added_premium_limit_time", 0));
                long add = (r.i("amount") > 0 ? r.i("amount") : REWARD_SECOND) * 1000L;
                u.premiumUntil = Math.max(u.premiumUntil, now()) + add;
                return res(1, m("added_premium_limit_time", add)); }
            case "/view/notice": case "/view/faq": return docList(r, p.endsWith("notice"));
            case "/view/notice_content": case "/view/faq_content": return docView(r, p.contains("notice"));
            case "/board/types": return boardTypes(r);
            case "/board/home": return boardHome(r);
            case "/board/list/board": return boardList(r);
            case "/board/add": case "/board/update": return boardSave(r, p.endsWith("add"));
            case "/board/delete": { User u = auth(r); Post b = posts.get(r.l("bid"));
                if (u == null) return res(101); if (b == null || b.uid != u.uid) return res(400); posts.remove(b.id); return res(1); }
            case "/board/view/board": return boardView(r);
            case "/board/heart_give": { User u = auth(r); Post b = posts.get(r.l("bid")); int n = r.i("heart");
                if (u == null) return res(101); if (b == null || n <= 0) return res(400);
                if (n > u.heart) return res(125, m("heart", u.heart));
                u.heart -= n; b.hearts += n; User w = users.get(b.uid); if (w != null) w.earned += n;
                return res(1, m("heart", u.heart, "give_heart", n)); }
            case "/board/reply/add": case "/board/reply/delete": case "/board/reply/update": return boardReply(r, p);
        }
        return null;
    }

    // ---------------------------------------------------------------- users
    Object guestAdd(Req r) {
        User u = new User();
        if (!"10".equals(r.s("not_add"))) {
            u.uid = nextId++; u.key = token(); u.webKey = token(); u.gcm = r.s("gcm_id"); u.serial = r.s("phone_serial");
            users.put(u.uid, u);
        }
        return res(1, loginData(u, false));
    }

    Object guestLogin(Req r) {
        User u = users.get(r.l("uid"));
        if (u == null) return res(110);
        if (!r.s("gcm_id").isEmpty()) u.gcm = r.s("gcm_id");
        return res(1, loginData(u, false));
    }

    Object userAdd(Req r) {
        String email = r.s("email").trim(), name = r.s("name").trim();
        if (email.isEmpty() || r.s("pw").isEmpty()) return res(110);
        if (byEmail(email) != null) return res(111);
        if (!name.isEmpty() && byName(name) != null) return res(114);
        User u = users.get(r.l("pre_uid"));
        if (u == null || !u.guest) { u = new User(); u.uid = nextId++; u.webKey = token(); users.put(u.uid, u); }
        u.guest = false; u.level = 1; u.key = token(); u.email = email; u.pw = r.s("pw"); u.name = name;
        u.sex = r.i("sex"); u.birthYear = r.i("birth_year"); u.region = r.i("region"); u.gcm = r.s("gcm_id");
        if (!name.isEmpty()) u.penNames.add(name);
        if (r.f.containsKey("user")) u.path = image(r.f.get("user"));
        return res(1, loginData(u, true));
    }

    Object userLogin(Req r) {
        User u = byEmail(r.s("email").trim());
        if (u == null) return res(110);
        if (!u.pw.equals(r.s("pw"))) return res(112);
        u.key = token();
        if (!r.s("gcm_id").isEmpty()) u.gcm = r.s("gcm_id");
        return res(1, loginData(u, true));
    }

    Map<String, Object> loginData(User u, boolean user) {
        long left = Math.max(0, u.premiumUntil - now());
        Map<String, Object> d = m("uid", u.uid, "app_version", appVersion, "notice_no", notices.size(), "ad_version", adVersion, "ad_data", adData,
                "package_name", "", "server_address", base, "ad_flag", aes("0"), "premium", left > 0 ? 1 : 0,
                "premium_limit_time", left, "time_limit1", adTimeLimit[0], "time_limit2", adTimeLimit[1], "time_limit3", adTimeLimit[2],
                "after_hide1", adAfterHide[0], "after_hide2", adAfterHide[1], "after_hide3", adAfterHide[2],
                "reward_second", REWARD_SECOND, "reward_repeat_time", REWARD_REPEAT, "ad_msg", "", "api_version", 0, "api_list", List.of());
        if (user) d.putAll(m("ulevel", u.level, "used_buy", u.usedBuy ? 1 : 0, "name", u.name, "sex", u.sex,
                "birth_year", u.birthYear, "adult", age(u) >= 19 ? 1 : 0, "region", u.region, "key", u.key, "path", u.path,
                "heart", u.heart, "premium_gmail", u.premiumGmail, "name_change_qty", 10000, "book_limit", 50000,
                "profile_image_drainage", 1, "cover_image_drainage", 1, "web_key", u.webKey));
        return d;
    }

    Object userUpdate(Req r) {
        User u = auth(r);
        if (u == null || u.guest) return res(101);
        int type;
        if (r.p.containsKey("new_pw")) {
            if (!u.pw.equals(r.s("pw"))) return res(112);
            u.pw = r.s("new_pw"); type = 1;
        } else if (r.p.containsKey("name")) {
            User o = byName(r.s("name").trim());
            if (o != null && o != u) return res(114);
            u.name = r.s("name").trim(); type = 2;
        } else if (r.p.containsKey("sex")) { u.sex = r.i("sex"); type = 3; }
        else if (r.p.containsKey("birth_year")) { u.birthYear = r.i("birth_year"); type = 4; }
        else if (r.p.containsKey("region")) { u.region = r.i("region"); type = 5; }
        else if (r.f.containsKey("user")) { u.path = image(r.f.get("user")); type = 6; }
        else if (r.p.containsKey("email")) {
            User o = byEmail(r.s("email").trim());
            if (o != null && o != u) return res(111);
            u.email = r.s("email").trim(); type = 7;
        } else return res(400);
        return res(1, m("type", type, "user_path", u.path, "ulevel", u.level, "email", u.email));
    }

    Object penName(Req r) {
        User u = auth(r);
        String name = r.s("name").trim();
        int add = r.i("add");
        Map<String, Object> d = m("add", add, "name", name);
        if (u == null || u.guest) return res(101, d);
        if (add == 1) {
            if (name.isEmpty()) return res(400, d);
            if (u.penNames.contains(name)) return res(1, d);
            User o = byName(name);
            if (o != null && o != u) return res(421, d);
            u.penNames.add(0, name);
        } else {
            for (Book b : books.values()) if (b.uid == u.uid && b.name.equals(name)) return res(423, d);
            if (!u.penNames.remove(name)) return res(400, d);
        }
        return res(1, d);
    }

    String premiumMsg(User u) {
        long left = u.premiumUntil - now();
        return left > 0 ? "Premium for " + (left + DAY - 1) / DAY + " more days." : "No premium time.";
    }

    Object buyConfirm(Req r) {
        User u = auth(r);
        String item = r.s("item");
        Map<String, Object> d = m("mode", r.i("mode"), "item", item, "new_item", 0);
        if (u == null) return res(101, d);
        Object[] pl = payloads.get(r.s("payload"));
        if (pl == null || !pl[0].equals(u.uid)) return res(701, d);
        if (!pl[1].equals(item) || !ITEMS.containsKey(item)) return res(702, d);
        if (r.s("order_id").isEmpty()) return res(703, d);
        if (orders.add(r.s("order_id"))) {
            int[] g = ITEMS.get(item);
            u.heart += g[0];
            if (g[1] > 0) u.premiumUntil = Math.max(u.premiumUntil, now()) + g[1] * DAY;
            u.usedBuy = true;
            d.put("new_item", 1);
        }
        return res(1, d);
    }

    Object heartGive(Req r) {
        User u = auth(r);
        Book b = books.get(r.l("bid"));
        Chapter c = chapter(b, r.i("no"));
        int n = r.i("heart");
        if (u == null) return res(101);
        if (c == null || n <= 0) return res(400);
        if (n > u.heart) return res(125, m("heart", u.heart));
        u.heart -= n; b.hearts += n;
        User w = users.get(b.uid);
        if (w != null) w.earned += n;
        Reply x = newReply(u, r.s("msg"), c.replies, 0, 0, 0, 0, "");
        x.heartMsg = n + " hearts";
        return res(1, m("heart", u.heart, "give_heart", n));
    }

    // ---------------------------------------------------------------- books and chapters
    Object bookSave(Req r, boolean add) {
        User u = auth(r);
        if (u == null || u.guest) return res(101);
        String name = r.s("name").trim(), title = r.s("title").trim();
        if (title.isEmpty() || name.isEmpty()) return res(400);
        User o = byName(name);
        if (o != null && o != u) return res(421);
        if (!u.penNames.contains(name)) u.penNames.add(name);
        Book b;
        if (add) {
            b = new Book(); b.bid = nextId++; b.uid = u.uid; b.created = b.updated = now(); books.put(b.bid, b);
        } else {
            b = books.get(r.l("bid"));
            if (b == null || b.uid != u.uid) return res(400);
        }
        b.title = title; b.name = name; b.synopsis = r.s("synopsis"); b.btype = r.i("btype");
        b.priv = r.i("book_private") > 0; b.replyNoti = r.i("reply_noti") > 0;
        if (r.f.containsKey("cover")) b.cover = image(r.f.get("cover"));
        // the app reads the book id under an empty name
        return res(1, m("bid", b.bid, "", b.bid, "cover_path", b.cover, "stime", time(b.created)));
    }

    Object chapterSave(Req r, boolean add) {
        User u = auth(r);
        Book b = books.get(r.l("bid"));
        if (u == null) return res(101);
        if (b == null || b.uid != u.uid) return res(400);
        Chapter c;
        if (add) {
            c = new Chapter(); c.no = b.nextNo++; c.time = now(); c.ctype = r.i("ctype"); c.content = "";
            b.chapters.add(c); b.updated = c.time;
        } else {
            c = chapter(b, r.i("no"));
            if (c == null) return res(450);
        }
        c.title = r.s("title"); c.adult = r.i("adult"); c.writerWord = r.s("writer_word"); c.useHtml = r.i("use_html");
        if (r.p.containsKey("content")) c.content = r.s("content");
        b.finish = r.i("finish") > 0;
        // the app reads a new chapter's number under an empty name
        return res(1, m("no", c.no, "", c.no, "show_no", showNo(b, c)));
    }

    Object chapterDelete(Req r) {
        User u = auth(r);
        Book b = books.get(r.l("bid"));
        if (u == null) return res(101);
        if (b == null || b.uid != u.uid) return res(400);
        Chapter c = chapter(b, r.i("no"));
        if (c == null) return res(450);
        if (b.finish && c == b.chapters.get(b.chapters.size() - 1)) return res(452);
        b.chapters.remove(c);
        return res(1);
    }

    Object listBook(Req r) {
        String type = r.s("type"), find = r.s("find").trim().toLowerCase();
        long uid = r.l("uid");
        List<Book> l = new ArrayList<>();
        for (Book b : books.values()) {
            if (b.priv && b.uid != uid) continue;
            if (r.p.containsKey("btype") && b.btype != r.i("btype")) continue;
            if (r.i("finish") == 1 && !b.finish || r.i("finish") == 2 && b.finish) continue;
            if (type.equals("B") && !b.bookmarks.contains(uid)) continue;
            if (type.equals("F") && !(b.title.toLowerCase().contains(find) || b.name.toLowerCase().contains(find))) continue;
            l.add(b);
        }
        Comparator<Book> order = switch (type) {
            case "R" -> Comparator.comparingInt((Book b) -> recoms(b));
            case "P" -> Comparator.comparingInt((Book b) -> b.rcount);
            case "N" -> Comparator.comparingLong((Book b) -> b.created);
            default -> Comparator.comparingLong((Book b) -> b.updated);
        };
        l.sort(order.reversed());
        Map<String, Object> d = page(l, r.i("page"), b -> bookJson(b, false));
        d.put("type", type);
        return res(1, d);
    }

    Object viewBook(Req r) {
        Book b = books.get(r.l("bid"));
        long uid = r.l("uid");
        if (b == null || b.priv && b.uid != uid) return res(400);
        Map<String, Object> d = bookJson(b, true);
        d.put("my_read_no", b.lastRead.getOrDefault(uid, 0));
        d.put("my_bookmark", b.bookmarks.contains(uid) ? 1 : 0);
        d.putAll(page(newestFirst(b), 1, c -> chapterJson(b, c)));
        return res(1, d);
    }

    Object chapterContent(Req r) {
        Book b = books.get(r.l("bid"));
        Chapter c = chapter(b, r.i("no"));
        if (c == null) return res(400);
        User u = auth(r);
        if (b.priv && (u == null || u.uid != b.uid)) return res(400);
        return res(1, m("content", c.content, "writer_word", c.writerWord, "use_html", c.useHtml, "title", c.title));
    }

    Map<String, Object> bookJson(Book b, boolean full) {
        // ccount: all chapters, ncount: the notices among them (the app shows ccount - ncount episodes).
        int ccount = b.chapters.size(), text = 0, notices = 0, replies = 0; boolean newReply = false; long t = now();
        for (Chapter c : b.chapters) {
            text += c.content.length(); replies += live(c.replies);
            if (c.ctype != 0) notices++;
            for (Reply x : c.replies) if (t - x.time < DAY) newReply = true;
        }
        Chapter last = b.chapters.isEmpty() ? null : b.chapters.get(b.chapters.size() - 1);
        Map<String, Object> d = m("bid", b.bid, "cover_path", b.cover, "title", b.title, "name", b.name, "btype", b.btype,
                "upload_time", time(b.updated), "stime", time(t), "sub_title", last == null ? "" : last.title,
                "synopsis", b.synopsis, "bmcount", b.bookmarks.size(), "rcount", b.rcount, "ccount", ccount, "ncount", notices,
                "text_count", text, "recom_count", recoms(b), "finish", b.finish ? 1 : 0, "new_item", t - b.updated < DAY ? 1 : 0);
        if (full) {
            d.putAll(m("reply_count", replies, "book_level", 0, "book_penalty", 0, "new_item_reply", newReply ? 1 : 0,
                    "book_private", b.priv ? 1 : 0, "reply_noti", b.replyNoti ? 1 : 0, "penalty_content", ""));
            stat(d, "read", b.readers); stat(d, "recom", b.recommenders); stat(d, "bm", b.bookmarks);
        }
        return d;
    }

    // Readers, recommenders and bookmarkers by sex (0 female, 1 male) and age group (under 10, 10s ... 50 and over).
    void stat(Map<String, Object> d, String name, Set<Long> who) {
        int[] sex = new int[2], age = new int[6];
        for (long id : who) {
            User u = users.get(id);
            if (u == null || u.guest) continue;
            sex[u.sex == 1 ? 1 : 0]++;
            age[Math.max(0, Math.min(5, age(u) / 10))]++;
        }
        for (int i = 0; i < 2; i++) d.put("stat_" + name + "_sex" + i, sex[i]);
        for (int i = 0; i < 6; i++) d.put("stat_" + name + "_age" + i, age[i]);
    }

    Map<String, Object> chapterJson(Book b, Chapter c) {
        boolean newReply = false;
        for (Reply x : c.replies) if (now() - x.time < DAY) newReply = true;
        return m("no", c.no, "show_no", showNo(b, c), "ctype", c.ctype, "rcount", c.rcount, "text_count", c.content.length(),
                "recom_count", c.recom.size(), "reply_count", live(c.replies), "adult", c.adult,
                "new_item", now() - c.time < DAY ? 1 : 0, "title", c.title, "upload_time", time(c.time),
                "new_item_reply", newReply ? 1 : 0);
    }

    int showNo(Book b, Chapter c) {
        if (c.ctype != 0) return 0;
        int n = 0;
        for (Chapter x : b.chapters) { if (x.ctype == 0) n++; if (x == c) break; }
        return n;
    }
    static int recoms(Book b) { int n = 0; for (Chapter c : b.chapters) n += c.recom.size(); return n; }
    static List<Chapter> newestFirst(Book b) { List<Chapter> l = new ArrayList<>(b.chapters); Collections.reverse(l); return l; }
    static List<Book> newest(Collection<Book> c) { List<Book> l = new ArrayList<>(c); Collections.reverse(l); return l; }
    static Chapter chapter(Book b, int no) {
        if (b != null) for (Chapter c : b.chapters) if (c.no == no) return c;
        return null;
    }

    // ---------------------------------------------------------------- replies (novel chapters and board posts)
    Object replies(Req r, String p) {
        User u = auth(r);
        Book b = books.get(r.l("bid"));
        Chapter c = chapter(b, r.i("no"));
        if (u == null) return res(101);
        if (c == null) return res(400);
        if (p.equals("/reply/add")) {
            if (u.guest) return res(101);
            if (r.s("content").trim().isEmpty()) return res(400);
            newReply(u, r.s("content"), c.replies, r.i("group_number"), r.i("group_depth"), r.i("group_order"),
                    r.l("parent_id"), r.s("parent_name"));
        } else if (!p.equals("/list/reply")) {
            Reply x = reply(c.replies, r.l("rid"));
            if (x == null || x.deleted) return res(450);
            if (x.uid != u.uid) return res(101);
            if (p.equals("/reply/update")) { x.content = r.s("content"); return res(1); }
            x.deleted = true; x.content = "";
        }
        List<Reply> l = new ArrayList<>(c.replies);
        l.sort(Comparator.comparingInt((Reply x) -> -x.group).thenComparingInt(x -> x.order));
        Map<String, Object> d = page(l, Math.max(1, r.i("page")), this::replyJson);
        d.put("total_qty", live(c.replies));
        return res(1, d);
    }

    Reply newReply(User u, String content, List<Reply> list, int group, int depth, int order, long parentId, String parentName) {
        Reply x = new Reply();
        x.id = nextId++; x.uid = u.uid; x.name = u.name; x.path = u.path; x.time = now(); x.content = content;
        x.parentId = parentId; x.parentName = parentName;
        Reply parent = reply(list, parentId);
        if (parent == null) { x.group = (int) x.id; }
        else {
            // Goes after the parent's last descendant in the same thread; later rows move down one.
            x.group = parent.group; x.depth = parent.depth + 1; x.order = Integer.MAX_VALUE;
            for (Reply y : list) if (y.group == x.group && y.order > parent.order && y.depth <= parent.depth) x.order = Math.min(x.order, y.order);
            if (x.order == Integer.MAX_VALUE) { x.order = parent.order; for (Reply y : list) if (y.group == x.group) x.order = Math.max(x.order, y.order); x.order++; }
            else for (Reply y : list) if (y.group == x.group && y.order >= x.order) y.order++;
        }
        list.add(x);
        return x;
    }

    Map<String, Object> replyJson(Reply x) {
        return m("id", x.id, "uid", x.uid, "path", x.path, "name", x.name, "upload_time", time(x.time), "content", x.content,
                "group_number", x.group, "group_depth", x.depth, "group_order", x.order, "parent_name", x.parentName,
                "del_row", x.deleted ? 1 : 0, "heart_msg", x.heartMsg);
    }
    static Reply reply(List<Reply> l, long id) { for (Reply x : l) if (x.id == id) return x; return null; }
    static int live(List<Reply> l) { int n = 0; for (Reply x : l) if (!x.deleted) n++; return n; }

    Object boardReply(Req r, String p) {
        User u = auth(r);
        Post b = posts.get(r.l("bid"));
        if (u == null || u.guest) return res(101);
        if (b == null) return res(400);
        if (p.endsWith("add")) {
            if (r.s("content").trim().isEmpty()) return res(400);
            newReply(u, r.s("content"), b.replies, r.i("group_number"), r.i("group_depth"), r.i("group_order"),
                    r.l("parent_id"), r.s("parent_name"));
            return res(1);
        }
        Reply x = reply(b.replies, r.l("rid"));
        if (x == null || x.deleted) return res(450);
        if (x.uid != u.uid) return res(101);
        if (p.endsWith("update")) x.content = r.s("content"); else { x.deleted = true; x.content = ""; }
        return res(1);
    }

    // ---------------------------------------------------------------- board
    Object boardTypes(Req r) {
        User u = auth(r);
        if (u == null) return res(101);
        List<Object> types = new ArrayList<>(), mine = new ArrayList<>();
        for (String[] t : BOARD_TYPES) types.add(m("btype", Integer.parseInt(t[0]), "name", t[1]));
        for (Book b : newest(books.values())) if (b.uid == u.uid) {
            int n = 0; for (Post x : posts.values()) if (x.bookId == b.bid) n++;
            mine.add(m("id", b.bid, "title", b.title, "board_insert_count", n));
        }
        return res(1, m("book_add_hint", "Pick one of your books to link it to the post.", "list", types, "books", mine));
    }

    Object boardSave(Req r, boolean add) {
        User u = auth(r);
        if (u == null || u.guest) return res(101);
        if (r.s("title").trim().isEmpty() || r.s("content").trim().isEmpty() || typeName(r.i("btype")) == null) return res(400);
        Book book = books.get(r.l("book_id"));
        if (book != null && book.uid != u.uid) return res(400);
        Post b;
        if (add) { b = new Post(); b.id = nextId++; b.uid = u.uid; b.time = now(); posts.put(b.id, b); }
        else { b = posts.get(r.l("bid")); if (b == null || b.uid != u.uid) return res(400); }
        b.btype = r.i("btype"); b.title = r.s("title").trim(); b.content = r.s("content"); b.replyNoti = r.i("reply_noti");
        b.bookId = book == null ? 0 : book.bid;
        return res(1, m("bid", b.id));
    }

    static String typeName(int btype) { for (String[] t : BOARD_TYPES) if (t[0].equals("" + btype)) return t[1]; return null; }

    List<Post> postsOf(int btype) {
        List<Post> l = new ArrayList<>();
        for (Post x : posts.values()) if (btype <= 0 || x.btype == btype) l.add(0, x);
        return l;
    }

    Object boardHome(Req r) {
        StringBuilder h = new StringBuilder("<h2>Board</h2>");
        if (!notices.isEmpty()) {
            h.append("<h3>Notices</h3><ul>");
            for (int i = notices.size() - 1; i >= Math.max(0, notices.size() - 3); i--)
                h.append("<li>").append(cmd("EXECUTE:NOTICE:VIEW:" + notices.get(i).id, notices.get(i).title)).append("</li>");
            h.append("</ul>");
        }
        for (String[] t : BOARD_TYPES) {
            int bt = Integer.parseInt(t[0]);
            h.append("<h3>").append(cmd("EXECUTE:LIST:" + bt + ":1", t[1])).append(" ").append(cmd("EXECUTE:WRITE:" + bt, "[Write]")).append("</h3><ul>");
            List<Post> l = postsOf(bt);
            for (Post x : l.subList(0, Math.min(5, l.size()))) h.append("<li>").append(postLine(x)).append("</li>");
            if (l.isEmpty()) h.append("<li>No posts yet.</li>");
            h.append("</ul>");
        }
        h.append("<h3>New books</h3><ul>");
        for (Book b : newest(books.values())) if (!b.priv)
            h.append("<li>").append(cmd("EXECUTE:BOOK:VIEW:" + b.bid, b.title + " - " + b.name)).append("</li>");
        return page("Board", h.append("</ul>").toString());
    }

    Object boardList(Req r) {
        int bt = r.i("btype");
        String name = typeName(bt);
        if (name == null) name = "All posts";
        List<Post> l = postsOf(bt);
        int pages = Math.max(1, (l.size() + PAGE - 1) / PAGE), pg = Math.max(1, Math.min(pages, r.i("page")));
        StringBuilder h = new StringBuilder("<h2>").append(esc(name)).append("</h2><p>").append(cmd("EXECUTE:WRITE:" + bt, "[Write]")).append("</p><ul>");
        for (Post x : l.subList((pg - 1) * PAGE, Math.min(l.size(), pg * PAGE))) h.append("<li>").append(postLine(x)).append("</li>");
        if (l.isEmpty()) h.append("<li>No posts yet.</li>");
        h.append("</ul><p>");
        if (pg > 1) h.append(cmd("EXECUTE:LIST:" + bt + ":" + (pg - 1), "< Prev")).append(" ");
        h.append(pg).append(" / ").append(pages);
        if (pg < pages) h.append(" ").append(cmd("EXECUTE:LIST:" + bt + ":" + (pg + 1), "Next >"));
        return page(name, h.append("</p>").toString());
    }

    String postLine(Post x) {
        User w = users.get(x.uid);
        return cmd("EXECUTE:VIEW:" + x.id, x.title) + " <small>" + esc(w == null ? "" : w.name) + " " + time(x.time)
                + " views " + x.views + " replies " + live(x.replies) + "</small>";
    }

    Object boardView(Req r) {
        Post b = posts.get(r.l("bid"));
        if (b == null) return page("Board", "<p>This post does not exist.</p>");
        User me = auth(r);
        b.views++;
        String s = "_20650205_", e = "EXECUTE" + s;
        User w = users.get(b.uid);
        StringBuilder h = new StringBuilder("<h2>").append(esc(b.title)).append("</h2><p><small>")
                .append(esc(typeName(b.btype))).append(" | ").append(esc(w == null ? "" : w.name)).append(" | ").append(time(b.time))
                .append(" | views ").append(b.views).append(" | hearts ").append(b.hearts).append("</small></p><div>")
                .append(esc(b.content).replace("\n", "<br>")).append("</div><p>");
        Book book = books.get(b.bookId);
        if (book != null) h.append(cmd(e + "BOOK" + s + book.bid, "Book: " + book.title)).append("<br>");
        if (me != null && me.uid == b.uid) {
            h.append(cmd(e + "BOARD" + s + "UPDATE" + s + b.id + s + b.btype + s + b.title + s + b.content + s + b.replyNoti + s + b.bookId, "[Edit]"))
             .append(" ").append(cmd(e + "BOARD" + s + "DELETE" + s + b.id, "[Delete]"));
        } else h.append(cmd(e + "PROSECUTION" + s + b.id + s + "BOARD", "[Report]"));
        h.append("</p><h3>Replies (").append(live(b.replies)).append(") ").append(cmd(e + "REPLY" + s + "NEW" + s + b.id, "[Write a reply]")).append("</h3>");
        List<Reply> l = new ArrayList<>(b.replies);
        l.sort(Comparator.comparingInt((Reply x) -> x.group).thenComparingInt(x -> x.order));
        for (Reply x : l) {
            h.append("<div style='margin-left:").append(x.depth * 16).append("px'><b>").append(esc(x.name)).append("</b> <small>")
             .append(time(x.time)).append("</small><br>");
            if (x.deleted) { h.append("<i>Deleted reply.</i></div>"); continue; }
            if (!x.parentName.isEmpty()) h.append("@").append(esc(x.parentName)).append(" ");
            h.append(esc(x.content).replace("\n", "<br>")).append("<br>")
             .append(cmd(e + "REPLY" + s + "ADD" + s + b.id + s + x.group + s + x.depth + s + x.order + s + x.id + s + x.name + s + x.content + s + (x.path.isEmpty() ? base + "/image/0" : x.path), "[Reply]"));
            if (me != null && me.uid == x.uid) h.append(" ").append(cmd(e + "REPLY" + s + "UPDATE" + s + b.id + s + x.id + s + x.content, "[Edit]"))
                    .append(" ").append(cmd(e + "REPLY" + s + "DELETE" + s + b.id + s + x.id, "[Delete]"));
            h.append("</div>");
        }
        return page(b.title, h.toString());
    }

    // ---------------------------------------------------------------- pages
    Object chapterPage(Req r) {
        Book b = books.get(r.l("bid"));
        Chapter c = chapter(b, r.i("no"));
        if (c == null) return page("Chapter", "<p>This chapter does not exist.</p>");
        User u = auth(r);
        if (b.priv && (u == null || u.uid != b.uid)) return page("Chapter", "<p>This chapter does not exist.</p>");
        if (!"1".equals(r.s("user_already_read"))) { c.rcount++; b.rcount++; }
        if (u != null) { b.readers.add(u.uid); b.lastRead.put(u.uid, c.no); }
        int lastNo = b.chapters.get(b.chapters.size() - 1).no;
        String s = "_20650205_", fg = color(r.s("fcolor"), "E0E0E0"), bg = color(r.s("bcolor"), "202020");
        String font = r.s("font").matches("\\d+px") ? r.s("font") : "16px";
        String body = c.useHtml > 0 ? c.content : esc(c.content).replace("\n", "<br>");
        String h = "<style>body{color:#" + fg + ";background:#" + bg + ";font-size:" + font + "}button{margin:4px}</style>"
                + "<h3>" + esc(c.ctype == 0 ? showNo(b, c) + ". " + c.title : "[Notice] " + c.title) + "</h3>"
                + "<div onclick=\"alert('NOVEL_CLICK:1')\">" + body + "</div>"
                + (c.writerWord.isEmpty() ? "" : "<hr><p><b>Author's words</b><br>" + esc(c.writerWord).replace("\n", "<br>") + "</p>")
                + "<hr><p>Recommendations <span id='recom'>" + c.recom.size() + "</span> | Hearts <span id='heart'>" + b.hearts
                + "</span> | Replies <span id='reply'>" + live(c.replies) + "</span></p><p>"
                + "<button onclick=\"alert('RECOMMAND:1')\">Recommend</button><button onclick=\"alert('HEART_GIVE_CLICK:1')\">Give hearts</button>"
                + "<button onclick=\"alert('PROSECUTION_CLICK:1')\">Report</button></p><p>"
                + "<button onclick=\"alert('PAGE_MOVE:2')\">Previous</button><button onclick=\"alert('PAGE_MOVE:1')\">Chapters</button>"
                + "<button onclick=\"alert('PAGE_MOVE:4')\">Replies</button><button onclick=\"alert('PAGE_MOVE:3')\">Next</button></p>"
                + "<script>function afterHeartGive(n){var e=document.getElementById('heart');e.innerHTML=parseInt(e.innerHTML)+n;}"
                + "function replyQtyChange(n){document.getElementById('reply').innerHTML=n;}"
                + "var atBottom=null;window.onscroll=function(){var b=window.innerHeight+window.scrollY>=document.body.scrollHeight-2;"
                + "if(b!==atBottom){atBottom=b;alert(b?'SCROLL:BOTTOM':'SCROLL:NOT BOTTOM');}};"
                + "window.onload=function(){alert(" + jsq("INFO_DATA:" + live(c.replies) + s + lastNo + s + c.title + s + b.title) + ");};</script>";
        return page(c.title, h);
    }

    static String color(String c, String def) { return c.matches("[0-9A-Fa-f]{3,8}") ? c : def; }

    Object docList(Req r, boolean notice) {
        List<Doc> l = notice ? notices : faqs;
        String what = notice ? "notice" : "faq", q = "&uid=" + r.l("uid") + "&language=" + esc(r.s("language"));
        StringBuilder h = new StringBuilder("<h2>").append(notice ? "Notices" : "FAQ").append("</h2><ul>");
        for (int i = l.size() - 1; i >= 0; i--)
            h.append("<li><a href='").append(base).append("/view/").append(what).append("_content?id=").append(l.get(i).id).append(q).append("'>")
             .append(esc(l.get(i).title)).append("</a> <small>").append(time(l.get(i).time)).append("</small></li>");
        if (l.isEmpty()) h.append("<li>Nothing here yet.</li>");
        return page(notice ? "Notices" : "FAQ", h.append("</ul>").toString());
    }

    Object docView(Req r, boolean notice) {
        List<Doc> l = notice ? notices : faqs;
        long id = r.l("id");
        if (id < 1 || id > l.size()) return docList(r, notice);
        Doc d = l.get((int) id - 1);
        return page(d.title, "<h2>" + esc(d.title) + "</h2><p><small>" + time(d.time) + "</small></p><div>"
                + esc(d.content).replace("\n", "<br>") + "</div><p><a href='" + base + "/view/" + (notice ? "notice" : "faq")
                + "?uid=" + r.l("uid") + "'>List</a></p>");
    }

    Object earnings(Req r) {
        User u = users.get(r.l("uid"));
        if (u == null || u.guest) return page("Earnings", "<p>Please log in.</p>");
        StringBuilder h = new StringBuilder("<h2>Earnings</h2><table border='1'><tr><th>Book</th><th>Reads</th><th>Hearts</th></tr>");
        for (Book b : newest(books.values())) if (b.uid == u.uid)
            h.append("<tr><td>").append(esc(b.title)).append("</td><td>").append(b.rcount).append("</td><td>").append(b.hearts).append("</td></tr>");
        int board = 0;
        for (Post x : posts.values()) if (x.uid == u.uid) board += x.hearts;
        return page("Earnings", h.append("<tr><td>Board posts</td><td></td><td>").append(board).append("</td></tr></table><p>Total hearts received: ")
                .append(u.earned).append("</p>").toString());
    }

    record Html(String s) {}
    static Html page(String title, String body) {
        return new Html("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>");
    }
    // A link that hands a command to the app's WebChromeClient through alert().
    static String cmd(String command, String label) {
        return "<a href='#' onclick=\"alert(" + esc(jsq(command)) + ");return false;\">" + esc(label) + "</a>";
    }

    // ---------------------------------------------------------------- helpers
    User auth(Req r) {
        // A guest has no key on the app's side (the guest replies carry none), so its id is its credential.
        User u = users.get(r.l("uid"));
        return u != null && (u.guest || u.key.equals(r.s("key"))) ? u : null;
    }
    User byEmail(String email) {
        for (User u : users.values()) if (!u.guest && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }
    User byName(String name) {
        for (User u : users.values()) if (!u.guest && (u.name.equals(name) || u.penNames.contains(name))) return u;
        return null;
    }
    static int age(User u) { return u.birthYear <= 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - u.birthYear; }
    String image(byte[] b) { long id = nextId++; images.put(id, b); return base + "/image/" + id; }
    String token() { byte[] b = new byte[16]; random.nextBytes(b); return HexFormat.of().formatHex(b); }
    static long now() { return System.currentTimeMillis(); }
    static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
    static long num(String s) { try { return Long.parseLong(s); } catch (Exception e) { return -1; } }

    // ad_flag travels AES-encrypted the way app.core.AesCrypto reads it.
    static String aes(String text) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("YOUR_AES_KEY_SEED".getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { return text; }
    }

    <T> Map<String, Object> page(List<T> l, int page, Function<T, Object> fn) {
        int pages = Math.max(1, (l.size() + PAGE - 1) / PAGE), pg = Math.max(1, Math.min(pages, page));
        List<Object> out = new ArrayList<>();
        for (T t : l.subList((pg - 1) * PAGE, Math.min(l.size(), pg * PAGE))) out.add(fn.apply(t));
        return m("page", pg, "total_page", pages, "total_qty", l.size(), "list", out);
    }

    static Map<String, Object> res(int result) { return res(result, null); }
    static Map<String, Object> res(int result, Object data, Object... more) {
        Map<String, Object> m = m("result", result);
        if (data != null) m.put("data", data);
        m.putAll(m(more));
        return m;
    }
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : m.entrySet()) j.add(str(e.getKey().toString()) + ":" + json(e.getValue()));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object x : c) j.add(json(x));
            return j.toString();
        }
        return str(o.toString());
    }
    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
    static String jsq(String s) { return str(s); }
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
