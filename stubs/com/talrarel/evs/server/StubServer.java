/*
 * Answers the app's sync, account, friend and push calls from in-memory state: a JDK HttpServer on
 * the loopback interface at a free port hands every request to handle, which parses the query and
 * body, takes the object's lock and lets route pick the answer by path alone. Each answer is
 * computed from what earlier calls stored, and nextId gives one shared sequence of ids to
 * accounts, companies, items, media, themes, stored files and customer links. stamp hands out
 * 14-digit times that strictly increase, so a later change compares greater as text, which after
 * relies on for the lastupdatetime filters. Uploaded image text is kept under a key ending in .jpg
 * and, for a path no case matches, decoded and served as that file. A null answer from route
 * becomes 404, and a RuntimeException becomes 500 with its text.
 */
package com.talrarel.evs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stands in for the app's server, which can't be had: the sync services at http://203.0.113.10:80
 * (/catalogapp/sync, /showroom/sync, /service/sync, the account calls of friend.ValueFormatter and
 * friend.DateHelper included) and the image and storage hosts (imagestore.example,
 * storage.example, storage1.catalog.example), answering each call as friend/ makes it. A small
 * HTTP server on 127.0.0.1 (JDK only), all state in memory, every answer computed from what earlier
 * calls stored: accounts and captchas, companies, catalogs, products, media, cover images, friends.
 * Uploaded image text is kept, served back inline and, decoded, as the file /&lt;key&gt;. What the
 * app reads but never sends comes in through the Java methods below (themes, invite templates,
 * another user's friend requests and push messages); the captcha an SMS would carry goes to an
 * outbox read with {@link #lastSms}. Ids, keys and 14-digit times are its own. Result codes: "0"
 * (sync calls), "1000" (account calls), "3001" no such account, "3002" phone already registered,
 * "3003" company name taken, "2005" captcha wrong, "3004" wrong password, "1001" unknown item.
 */
public class StubServer {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private static class Account {
        int id, sex, rank, companyId = -1;
        String phone, password, nickname, unionId, stamp;
    }

    /** A catalog or a product: one id space, as the app keeps both in one table. */
    private static class Item {
        int id, companyId, parentId, rank, inSecBox, status;
        boolean catalog;
        String name, description = "", price = "0", stamp;
    }

    private static class Media {
        int id, ownerId, type, rank, status;
        String key, stamp;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private LocalDateTime clock;
    private int nextId = 1;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> companies = new LinkedHashMap<>();
    private final Map<Integer, Item> items = new TreeMap<>();
    private final Map<Integer, Media> medias = new TreeMap<>();
    private final Map<String, String> files = new HashMap<>();
    private final List<Map<String, Object>> themes = new ArrayList<>();
    private final Map<Integer, String> templates = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Set<String>> requests = new HashMap<>();
    private final List<Map<String, Object>> pushes = new ArrayList<>();
    private final Map<String, Integer> customers = new HashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a stand-in on 127.0.0.1 on a free port. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    /** The address to give FileDownloader.setServerAddress, e.g. http://127.0.0.1:40123. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what the app reads but never sends ----

    /** The captcha last "sent by SMS" to this phone, or null. */
    public synchronized String lastSms(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(phone)) return outbox.get(i)[1];
        }
        return null;
    }

    /** A theme as getallthemes lists it; its logo is served under the returned key's file. */
    public synchronized int addTheme(String name, String displayName, String category, String style,
                                     String layout, String description, int rank, byte[] logo) {
        Map<String, Object> theme = obj("id", nextId++, "name", name, "displayname", displayName,
                "catogery", category, "style", style, "layout", layout, "desc", description,
                "rank", rank, "status", 0, "lastupdatedatetime", stamp());
        if (logo != null) theme.put("logoimagekey", store(Base64.getEncoder().encodeToString(logo)));
        themes.add(theme);
        return (Integer) theme.get("id");
    }

    /** The invite text: processCode 2 for the SMS invite, 3 for the shared invite. */
    public synchronized void setInviteTemplate(int processCode, String text) {
        templates.put(processCode, text);
    }

    /** Another user asks receiver to be friends; the receiver's poll gets it as a kind 1 push. */
    public synchronized void requestFriend(String sender, String receiver) {
        requests.computeIfAbsent(receiver, k -> new LinkedHashSet<>()).add(sender);
        push(sender, receiver, sender, 1);
    }

    /** Another user's push message, delivered once by queryPushInfo. */
    public synchronized void push(String sender, String receiver, String message, int type) {
        pushes.add(obj("sender", sender, "reciver", receiver, "message", message,
                "sendtime", stamp(), "type", type));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int at = pair.indexOf('=');
                    if (at > 0) query.put(pair.substring(0, at),
                            URLDecoder.decode(pair.substring(at + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Object reply;
            synchronized (this) {
                reply = route(path, query, body, auth == null ? null : auth.replaceFirst("^Basic ", ""));
            }
            if (reply == null) {
                status = 404;
                out = new byte[0];
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
            } else {
                out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private Object route(String path, Map<String, String> q, String body, String credential) {
        Object json = body.isEmpty() ? null : Json.parse(body);
        Map<String, Object> in = json instanceof Map ? (Map<String, Object>) json : new HashMap<>();
        List<Object> list = json instanceof List ? (List<Object>) json : new ArrayList<>();
        switch (path) {
            // accounts (friend.ValueFormatter, friend.DateHelper)
            case "/service/sync/user/login":
            case "/service/sync/user/bindUnion": {
                Account a = accounts.get(str(in.get("account")));
                if (a == null) return result("3001");
                if (!a.password.equals(str(in.get("password")))) return result("3004");
                if (in.containsKey("unionid")) a.unionId = str(in.get("unionid"));
                return userReply(a);
            }
            case "/service/sync/user/unionLogin":
                for (Account a : accounts.values()) {
                    if (a.unionId != null && a.unionId.equals(str(in.get("unionid")))) return userReply(a);
                }
                return result("3001");
            case "/service/sync/user/sendCaptcha": {
                String phone = str(in.get("account"));
                boolean reset = num(in.get("type")) == 1;
                if (!reset && accounts.containsKey(phone)) return result("3002");
                if (reset && !accounts.containsKey(phone)) return result("3001");
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(phone, code);
                outbox.add(new String[]{phone, code});
                return result("1000");
            }
            case "/service/sync/user/checkCaptcha": {
                String phone = str(in.get("account"));
                String code = captchas.get(phone);
                if (code == null || !code.equals(str(in.get("captcha")))) return result("2005");
                verified.add(phone);
                return result("1000");
            }
            case "/service/sync/user/register":
            case "/service/sync/user/registerUnion": {
                String phone = str(in.get("account"));
                boolean union = path.endsWith("Union");
                if (accounts.containsKey(phone)) return result("3002");
                if (!union && companyNamed(str(in.get("companyname"))) != null) return result("3003");
                if (!union && !verified.remove(phone)) return result("2005");
                captchas.remove(phone);
                Account a = new Account();
                a.id = nextId++;
                a.phone = phone;
                a.password = str(in.get("password"));
                a.nickname = str(in.get("nickname"));
                a.unionId = str(in.get("unionid"));
                a.stamp = stamp();
                if (!union) a.companyId = newCompany(str(in.get("companyname")));
                accounts.put(phone, a);
                return userReply(a);
            }
            case "/service/sync/user/resetPassword": {
                Account a = accounts.get(str(in.get("account")));
                if (a == null) return result("3001");
                if (!verified.remove(a.phone)) return result("2005");
                captchas.remove(a.phone);
                a.password = str(in.get("password"));
                a.stamp = stamp();
                return userReply(a);
            }
            case "/showroom/sync/customers/updateuserinfo": {
                Account a = accountById(num(in.get("id")));
                if (a == null) return both(result("3001"), "3001");
                a.nickname = str(in.get("nickname"));
                a.password = str(in.get("password"));
                a.sex = num(in.get("sex"));
                a.rank = num(in.get("rank"));
                a.stamp = stamp();
                return both(result("0"), "0");
            }

            // company
            case "/showroom/sync/products/addmajorcompany": {
                String name = str(((Map<String, Object>) list.get(0)).get("name"));
                if (companyNamed(name) != null) return result("3003");
                int id = newCompany(name);
                for (Account a : accounts.values()) {
                    if (a.password != null && a.password.equals(credential)) a.companyId = id;
                }
                Map<String, Object> reply = result("0");
                reply.put("companyList", Collections.singletonList(companyJson(companies.get(id))));
                return reply;
            }
            case "/showroom/sync/company/clientgetCompany": {
                Map<String, Object> c = companies.get(num(q.get("companyId")));
                if (c == null) return result("1001");
                Map<String, Object> company = companyJson(c);
                String logo = companyLogo(num(q.get("companyId")));
                if (logo != null) company.put("logoimg", files.get(logo));
                Map<String, Object> reply = result("0");
                reply.put("company", company);
                if (c.get("wxID") != null) reply.put("", c.get("wxID"));
                return reply;
            }
            case "/catalogapp/sync/company/modifycompany": {
                Map<String, Object> c = companies.get(num(in.get("id")));
                if (c == null) return result("1001");
                for (Map.Entry<String, Object> e : in.entrySet()) {
                    if (!e.getKey().equals("id")) c.put(e.getKey(), e.getValue());
                }
                c.put("wxID", q.get("wxID"));
                return done(touchCompany(c));
            }
            case "/showroom/sync/customers/searchcompany": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> c : companies.values()) {
                    if (String.valueOf(c.get("name")).replace(" ", "").contains(q.get("name"))) found.add(companyJson(c));
                }
                Map<String, Object> reply = result("0");
                reply.put("companyList", found);
                return reply;
            }
            case "/showroom/sync/customers/cliententer": {
                Account a = accountById(num(q.get("userid")));
                if (a == null || !companies.containsKey(num(q.get("companyid")))) return result("1001");
                String link = q.get("companyid") + "/" + q.get("userid");
                if (!customers.containsKey(link)) customers.put(link, nextId++);
                Map<String, Object> reply = result("0");
                reply.putAll(obj("id", customers.get(link), "name", a.nickname == null ? a.phone : a.nickname,
                        "lastupdatetime", stamp(), "status", 0, "active", 1));
                return reply;
            }

            // catalogs and products
            case "/showroom/sync/catalog/queryCatalogInfo": {
                List<Object> found = new ArrayList<>();
                for (Item i : items.values()) {
                    if (i.catalog && i.companyId == num(q.get("companyId")) && after(i.stamp, q.get("lastupdatetime"))) {
                        found.add(itemJson(i));
                    }
                }
                Map<String, Object> reply = result("0");
                reply.put("catalogLst", found);
                return reply;
            }
            case "/catalogapp/sync/catalog/addCatalog": {
                Item c = newItem(true, num(q.get("companyId")), 0, q.get("catalogname"));
                Map<String, Object> reply = done(c.stamp);
                reply.put("catalogID", c.id);
                return reply;
            }
            case "/catalogapp/sync/catalog/modifyCatalog": {
                Item c = items.get(num(q.get("catalogId")));
                if (c == null) return result("1001");
                c.name = q.get("catalogname");
                c.inSecBox = num(q.get("isInSecBox"));
                return done(touch(c));
            }
            case "/catalogapp/sync/catalog/deleteCatalog": {
                String t = stamp();
                for (Object id : (List<Object>) in.get("")) {
                    for (Item i : items.values()) {
                        if (i.id == num(id) || i.parentId == num(id)) {
                            i.status = 1;
                            i.stamp = t;
                        }
                    }
                }
                return done(t);
            }
            case "/catalogapp/sync/products/addproducts": {
                List<Object> added = new ArrayList<>();
                for (Object o : list) {
                    Map<String, Object> p = (Map<String, Object>) o;
                    Item parent = items.get(num(p.get("productcatalogid")));
                    Item i = newItem(false, parent == null ? 0 : parent.companyId, num(p.get("productcatalogid")),
                            str(p.get("name")));
                    i.description = str(p.get("description"));
                    i.price = numText(p.get("price"));
                    added.add(itemJson(i));
                }
                Map<String, Object> reply = done(stamp());
                reply.put("productList", added);
                return reply;
            }
            case "/catalogapp/sync/productNew/modifyproducts": {
                String t = stamp();
                for (Object o : list) {
                    Map<String, Object> p = (Map<String, Object>) o;
                    Item i = items.get(num(p.get("id")));
                    if (i == null) return result("1001");
                    if (p.containsKey("name")) i.name = str(p.get("name"));
                    if (p.containsKey("description")) i.description = str(p.get("description"));
                    if (p.containsKey("price")) i.price = numText(p.get("price"));
                    touchParent(i);
                    i.parentId = num(p.get("productcatalogid"));
                    i.stamp = t;
                    touchParent(i);
                }
                return done(t);
            }
            case "/catalogapp/sync/products/deleteproducts": {
                String t = stamp();
                for (Object o : list) {
                    Item i = items.get(num(((Map<String, Object>) o).get("")));
                    if (i == null) continue;
                    i.status = 1;
                    i.stamp = t;
                    touchParent(i);
                }
                return done(t);
            }
            case "/catalogapp/sync/products/moveproduct": {
                Item i = items.get(num(q.get("productid")));
                if (i == null || !items.containsKey(num(q.get("catalogid")))) return both(result("1001"), "1001");
                touchParent(i);
                i.parentId = num(q.get("catalogid"));
                touchParent(i);
                return done(touch(i));
            }
            case "/catalogapp/sync/catalog/updateRank4catalogs":
            case "/catalogapp/sync/products/updateRank4products": {
                String t = stamp();
                for (Object o : list) {
                    Map<String, Object> r = (Map<String, Object>) o;
                    Item i = items.get(num(r.get("id")));
                    if (i == null) return result("1001");
                    i.rank = num(r.get("rank"));
                    i.stamp = t;
                    touchParent(i);
                }
                return done(t);
            }
            case "/showroom/sync/products/getproductscount":
                return String.valueOf(changedProducts(q).size()).getBytes(StandardCharsets.UTF_8);
            case "/showroom/sync/products/getproductswithpageanddate": {
                List<Item> found = changedProducts(q);
                int size = num(q.get("pagesize"));
                int from = Math.min(found.size(), size * (num(q.get("pagenum")) - 1));
                List<Object> page = new ArrayList<>();
                for (Item i : found.subList(from, Math.min(found.size(), from + size))) page.add(itemJson(i));
                return page;
            }
            case "/showroom/sync/products/getproductcatalogimagewithid":
            case "/showroom/sync/products/getproductimagewithid": {
                boolean product = q.containsKey("productid");
                Item i = items.get(num(q.get(product ? "productid" : "productcatalogid")));
                String key = i == null ? null : logo(i);
                if (key == null) return obj();
                return obj("imagename", key, product ? "logoImage" : "logoimg", files.get(key));
            }

            // media and cover
            case "/catalogapp/sync/uploadimage/addproduct2medias": {
                String t = stamp();
                List<Object> added = new ArrayList<>();
                for (Object o : list) {
                    Map<String, Object> m = (Map<String, Object>) o;
                    Media media = new Media();
                    media.id = nextId++;
                    media.ownerId = num(m.get("productid"));
                    media.type = num(m.get("mediatype"));
                    media.rank = num(m.get("rank"));
                    media.key = store(str(m.get("mediacontent")));
                    media.stamp = t;
                    medias.put(media.id, media);
                    touchOwner(media, t);
                    added.add(mediaJson(media));
                }
                Map<String, Object> reply = done(t);
                reply.put("", added);
                return reply;
            }
            case "/catalogapp/sync/uploadimage/updateproduct2medias": {
                String t = stamp();
                for (Object o : list) {
                    Map<String, Object> m = (Map<String, Object>) o;
                    Media media = medias.get(num(m.get("")));
                    if (media == null || media.status == 1) return result("1001");
                    files.remove(media.key);
                    media.key = store(str(m.get("mediacontent")));
                    media.stamp = t;
                    touchOwner(media, t);
                }
                return done(t);
            }
            case "/catalogapp/sync/products/deleteproduct2medias": {
                String t = stamp();
                for (Object o : list) {
                    Media media = medias.get(num(((Map<String, Object>) o).get("")));
                    if (media == null) continue;
                    files.remove(media.key);
                    media.status = 1;
                    media.stamp = t;
                    touchOwner(media, t);
                }
                return done(t);
            }
            case "/catalogapp/sync/uploadimage/updateRank4product2medias": {
                String t = stamp();
                for (Object o : list) {
                    Map<String, Object> r = (Map<String, Object>) o;
                    Media media = medias.get(num(r.get("id")));
                    if (media == null) return result("1001");
                    media.rank = num(r.get("rank"));
                    media.stamp = t;
                    touchOwner(media, t);
                }
                return done(t);
            }
            case "/showroom/sync/products/getproduct2mediaswithoutimage":
            case "/showroom/sync/products/getcompany2mediaswithoutimage": {
                boolean product = path.contains("product2medias");
                int owner = num(q.get(product ? "productid" : "companyid"));
                List<Object> found = new ArrayList<>();
                for (Media m : medias.values()) {
                    if (m.ownerId == owner && (m.type >= 10) == product && after(m.stamp, q.get("lastupdatetime"))) {
                        found.add(mediaJson(m));
                    }
                }
                return found;
            }
            case "/showroom/sync/products/getmediaimagewithid": {
                Media m = medias.get(num(q.get("mediaid")));
                if (m == null) return obj();
                Map<String, Object> reply = mediaJson(m);
                if (m.status != 1) {
                    reply.put("mediacontent", files.get(m.key));
                    reply.put("smallthumbnails", files.get(m.key));
                    reply.put("bigthumbnails", files.get(m.key));
                }
                return reply;
            }
            case "/catalogapp/sync/uploadimage/updateCoverImage": {
                Map<String, Object> m = (Map<String, Object>) list.get(0);
                Map<String, Object> c = companies.get(num(m.get("productid")));
                if (c == null) return result("1001");
                files.remove(str(c.get("coverImageKey")));
                c.put("coverImageKey", store(str(m.get("mediacontent"))));
                Map<String, Object> reply = done(touchCompany(c));
                reply.put("company", companyJson(c));
                return reply;
            }
            case "/showroom/sync/themes/getallthemes": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> theme : themes) {
                    if (after(str(theme.get("lastupdatedatetime")), q.get("lastupdatetime"))) found.add(theme);
                }
                return found;
            }

            // friends and push
            case "/service/sync/common/config/getInvertMessageInfo":
            case "/service/sync/common/config/getInviteShareInfo": {
                String text = templates.get(path.endsWith("getInvertMessageInfo") ? 2 : 3);
                if (text == null) return result("1001");
                Map<String, Object> reply = result("0");
                reply.put("configvalue", text);
                return reply;
            }
            case "/service/sync/user/queryRegisterUsers": {
                String me = str(in.get("myaccount"));
                List<Object> registered = new ArrayList<>();
                List<Object> friendUsers = new ArrayList<>();
                for (Object o : (List<Object>) in.get("accounts")) {
                    if (friendsOf(me).contains(str(o))) friendUsers.add(o);
                    else if (accounts.containsKey(str(o)) && !str(o).equals(me)) registered.add(o);
                }
                Map<String, Object> reply = result("0");
                reply.put("registerUsers", registered);
                reply.put("friendUsers", friendUsers);
                return reply;
            }
            case "/service/sync/Friend/queryFriends": {
                String me = str(in.get("account"));
                Map<String, Object> reply = result("0");
                reply.put("friends", new ArrayList<Object>(new TreeSet<>(friendsOf(me))));
                reply.put("ackFriends", new ArrayList<Object>(requests.getOrDefault(me, new HashSet<>())));
                return reply;
            }
            case "/service/sync/Friend/addFriend": {
                if (!accounts.containsKey(str(in.get("reciver")))) return result("1001");
                requestFriend(str(in.get("sender")), str(in.get("reciver")));
                return result("0");
            }
            case "/service/sync/Friend/ackFriend": {
                String sender = str(in.get("sender")), receiver = str(in.get("reciver"));
                Set<String> pending = requests.get(receiver);
                if (pending == null || !pending.remove(sender)) return result("1001");
                friendsOf(sender).add(receiver);
                friendsOf(receiver).add(sender);
                return result("0");
            }
            case "/service/sync/Friend/delFriend": {
                String sender = str(in.get("sender")), receiver = str(in.get("reciver"));
                friendsOf(sender).remove(receiver);
                friendsOf(receiver).remove(sender);
                requests.getOrDefault(sender, new HashSet<>()).remove(receiver);
                requests.getOrDefault(receiver, new HashSet<>()).remove(sender);
                return result("0");
            }
            case "/service/sync/push/queryPushInfo": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> p : new ArrayList<>(pushes)) {
                    if (p.get("reciver").equals(in.get("reciver"))) {
                        found.add(p);
                        pushes.remove(p);
                    }
                }
                Map<String, Object> reply = result("0");
                reply.put("pushList", found);
                return reply;
            }
            default: {
                // an uploaded image as a file, for the image and storage hosts
                String content = files.get(path.substring(1));
                return content == null ? null : Base64.getMimeDecoder().decode(content);
            }
        }
    }

    // ---- state helpers ----

    private String stamp() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        clock = clock == null || now.isAfter(clock) ? now : clock.plusSeconds(1);
        return clock.format(STAMP);
    }

    private static boolean after(String stamp, String since) {
        return since == null || since.isEmpty() || stamp.compareTo(since) > 0;
    }

    private String store(String content) {
        String key = (nextId++) + ".jpg";
        files.put(key, content);
        return key;
    }

    private Account accountById(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) return a;
        }
        return null;
    }

    private Map<String, Object> userReply(Account a) {
        Map<String, Object> user = obj("id", a.id, "name", a.phone, "mobile", a.phone, "password", a.password,
                "nickname", a.nickname, "sex", a.sex, "rank", a.rank, "lastupdatedate", a.stamp);
        if (a.companyId > 0) user.put("companyid", a.companyId);
        Map<String, Object> reply = result("1000");
        reply.put("user", user);
        return reply;
    }

    private Integer companyNamed(String name) {
        for (Map<String, Object> c : companies.values()) {
            if (Objects.equals(c.get("name"), name)) return (Integer) c.get("id");
        }
        return null;
    }

    private int newCompany(String name) {
        int id = nextId++;
        companies.put(id, obj("id", id, "name", name, "status", 0, "lastupdatedatetime", stamp()));
        return id;
    }

    private String touchCompany(Map<String, Object> c) {
        String t = stamp();
        c.put("lastupdatedatetime", t);
        return t;
    }

    private Map<String, Object> companyJson(Map<String, Object> c) {
        Map<String, Object> json = new LinkedHashMap<>(c);
        String logo = companyLogo((Integer) c.get("id"));
        json.put("imagename", logo == null ? "" : logo);
        return json;
    }

    private Item newItem(boolean catalog, int companyId, int parentId, String name) {
        Item i = new Item();
        i.id = nextId++;
        i.catalog = catalog;
        i.companyId = companyId;
        i.parentId = parentId;
        i.name = name;
        for (Item other : items.values()) {
            if (other.catalog == catalog && other.companyId == companyId && other.parentId == parentId) i.rank++;
        }
        items.put(i.id, i);
        touch(i);
        touchParent(i);
        return i;
    }

    private String touch(Item i) {
        i.stamp = stamp();
        return i.stamp;
    }

    /** A product's change shows in its catalog (product count, logo). */
    private void touchParent(Item i) {
        Item parent = i.catalog ? null : items.get(i.parentId);
        if (parent != null) parent.stamp = stamp();
    }

    private void touchOwner(Media m, String t) {
        if (m.type >= 10) {
            Item i = items.get(m.ownerId);
            if (i != null) {
                i.stamp = t;
                touchParent(i);
            }
        } else if (companies.containsKey(m.ownerId)) {
            companies.get(m.ownerId).put("lastupdatedatetime", t);
        }
    }

    private List<Item> changedProducts(Map<String, String> q) {
        List<Item> found = new ArrayList<>();
        for (Item i : items.values()) {
            if (!i.catalog && i.parentId == num(q.get("productcatalogid")) && after(i.stamp, q.get("lastupdatetime"))) {
                found.add(i);
            }
        }
        return found;
    }

    private List<Media> liveMedia(int owner, boolean product) {
        List<Media> found = new ArrayList<>();
        for (Media m : medias.values()) {
            if (m.ownerId == owner && m.status != 1 && (m.type >= 10) == product) found.add(m);
        }
        found.sort(Comparator.comparingInt(m -> m.rank));
        return found;
    }

    private String companyLogo(int companyId) {
        List<Media> found = liveMedia(companyId, false);
        return found.isEmpty() ? null : found.get(0).key;
    }

    /** A product's logo is its first image; a catalog's is the logo of its first product that has one. */
    private String logo(Item i) {
        if (!i.catalog) {
            List<Media> found = liveMedia(i.id, true);
            return found.isEmpty() ? null : found.get(0).key;
        }
        List<Item> children = new ArrayList<>();
        for (Item child : items.values()) {
            if (!child.catalog && child.parentId == i.id && child.status != 1) children.add(child);
        }
        children.sort(Comparator.comparingInt(child -> child.rank));
        for (Item child : children) {
            if (logo(child) != null) return logo(child);
        }
        return null;
    }

    private Map<String, Object> itemJson(Item i) {
        String logo = logo(i);
        Map<String, Object> json = obj("id", i.id, "name", i.name, "description", i.description, "type", 0,
                "lastupdatedatetime", i.stamp, "status", i.status, "isInSecBox", i.inSecBox, "rank", i.rank,
                "logoimgkey", logo == null ? "" : logo);
        if (i.catalog) {
            int total = 0;
            for (Item child : items.values()) {
                if (!child.catalog && child.parentId == i.id && child.status != 1) total++;
            }
            json.put("parentid", i.parentId);
            json.put("totalproducts", total);
        } else {
            json.putAll(obj("price", i.price, "discount", 0, "vipprice", 0, "serialnumber", "",
                    "productcatalogid", i.parentId, "imagename", logo == null ? "" : logo,
                    "totalmedias", liveMedia(i.id, true).size()));
        }
        return json;
    }

    private static Map<String, Object> mediaJson(Media m) {
        return obj("id", m.id, "productid", m.ownerId, "mediatype", m.type, "medianame", m.key,
                "lastupdatetime", m.stamp, "rank", m.rank, "status", m.status);
    }

    private Set<String> friendsOf(String account) {
        return friends.computeIfAbsent(account, k -> new HashSet<>());
    }

    // ---- replies ----

    private static Map<String, Object> result(String code) {
        return obj("result", obj("resultCode", code));
    }

    /** Readers differ: some read resultCode or lastupdateTime in "result", others at the top. */
    private static Map<String, Object> both(Map<String, Object> reply, String code) {
        reply.put("resultCode", code);
        return reply;
    }

    private static Map<String, Object> done(String stamp) {
        Map<String, Object> reply = obj("result", obj("resultCode", "0", "lastupdateTime", stamp));
        reply.put("resultCode", "0");
        reply.put("lastupdateTime", stamp);
        return reply;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static int num(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        return value == null || String.valueOf(value).isEmpty() ? 0 : Integer.parseInt(String.valueOf(value));
    }

    private static String numText(Object value) {
        if (value instanceof Double && (Double) value != Math.rint((Double) value)) return value.toString();
        return value instanceof Number ? String.valueOf(((Number) value).longValue()) : str(value);
    }

    /** Just enough JSON for the app's bodies and replies. */
    private static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            return new Json(text).value();
        }

        private char next() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (next() == '}') {
                    at++;
                    return map;
                }
                do {
                    next();
                    String key = string();
                    next();
                    at++; // ':'
                    map.put(key, value());
                } while (text.charAt(nextAt()) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (next() == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                } while (text.charAt(nextAt()) == ',');
                return list;
            }
            if (c == '"') return string();
            int start = at;
            while (at < text.length() && ",:]} \t\r\n".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            if (word.equals("null")) return null;
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        /** Position of the next separator, consumed. */
        private int nextAt() {
            next();
            return at++;
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            at++;
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String comma = "";
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    out.append(comma);
                    write(e.getKey(), out);
                    out.append(':');
                    write(e.getValue(), out);
                    comma = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String comma = "";
                for (Object o : (List<Object>) value) {
                    out.append(comma);
                    write(o, out);
                    comma = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
