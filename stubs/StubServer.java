/*
 * StubServer: a small working stand-in for the company server that the app talks to (ServerUtils,
 * build type CN_BETA). It is not the company's server and shares no code with it: it was written from
 * the app's own requests and from the keys the app reads.
 *
 * Start it from the project root, as root (port 580 is privileged), with the plain JDK 17:
 *     java stubs/StubServer.java [stubsDir [stateDir]]
 * (defaults: stubs and stubs/state). It prints "StubServer ready" once both ports listen.
 *
 *   127.0.0.1:58080  JSON API over HTTPS, POST /ShowcaseSaas_cn/{Vendor,Component,SyncServer,SyncClient},
 *                    dispatched on root.parameters.methodName; every answer is HTTP 200 with {content, results}.
 *                    Its key and self-signed certificate (www.alpha-data.example, www.beta-portal.example)
 *                    are in stubs/stubserver.p12, password stubserver; the test JVM trusts that file.
 *   127.0.0.1:580    files, GET /showcase_saas_cn/images/<clientId>/..., from stubs/images, with
 *                    Content-Length and Range.
 *
 * Data: stubs/data/server.json (app version, customer fields) and stubs/data/companies/<id>.json (config,
 * accounts, catalogue, library, customers); a company file is read again when it changes. What the
 * server learns (sessions, devices, sync bookmarks, uploaded orders and customers, downloads) is kept in
 * <stateDir>/state.json.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String API = "/ShowcaseSaas_cn/", FILES = "/showcase_saas_cn/images/";
    static final String[] CUSTOMER_KEYS = {"showcase_customer", "showcase_customer_address",
            "showcase_customer_attribute", "showcase_customer_contacts"};   // Consts.Customer
    static final ZoneId ZONE = ZoneId.systemDefault();

    static Path root, stateFile;
    static Map<String, Object> state;
    static final Map<String, Company> companies = new HashMap<>();

    /** A company data file, as last read, with the time it was changed. */
    record Company(String id, Map<String, Object> d, long mtime) {
        List<Object> list(String key) { return l(d.get(key)); }
    }

    public static void main(String[] args) throws Exception {
        root = Paths.get(args.length > 0 ? args[0] : "stubs");
        Path stateDir = args.length > 1 ? Paths.get(args[1]) : root.resolve("state");
        Files.createDirectories(stateDir);
        stateFile = stateDir.resolve("state.json");
        state = Files.exists(stateFile) ? m(Json.parse(Files.readString(stateFile))) : new LinkedHashMap<>();
        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 58080), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tls()));
        api.createContext("/", StubServer::api);
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 580), 0);
        files.createContext("/", StubServer::file);
        for (HttpServer s : new HttpServer[]{api, files}) {
            s.setExecutor(Executors.newCachedThreadPool());   // a length probe may leave its connection open
            s.start();
        }
        System.out.println("StubServer ready: API 127.0.0.1:58080, files 127.0.0.1:580, state " + stateFile);
    }

    /** The API's TLS: the self-signed key for the server's two names in stubs/stubserver.p12. */
    static SSLContext tls() throws Exception {
        char[] password = "stubserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(root.resolve("stubserver.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    // ---------------------------------------------------------------- JSON API

    static void api(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            int semi = path.indexOf(';');
            String name = semi < 0 ? path : path.substring(0, semi);
            if (!"POST".equals(ex.getRequestMethod()) || !name.startsWith(API)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply;
            try {
                Map<String, Object> p = m(m(m(Json.parse(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8))).get("root")).get("parameters"));
                String sid = str(p, "jsessionId");
                if (sid.isBlank()) sid = cookie(ex.getRequestHeaders().getOrDefault("Cookie", List.of()));
                if (sid.isBlank() && semi >= 0) sid = cookie(List.of(path.substring(semi + 1)));
                synchronized (StubServer.class) {
                    reply = handle(name.substring(API.length()), str(p, "methodName"), p, sid);
                    save();
                }
                if (!str(m(reply.get("content")), "sessionId").isEmpty())
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + str(m(reply.get("content")), "sessionId") + "; Path=/ShowcaseSaas_cn");
            } catch (Exception e) {
                reply = reply(obj(), 404, "Bad request: " + e);
            }
            send(ex, 200, "application/json; charset=UTF-8", Json.write(reply, -1).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The session id from "JSESSIONID = id" (the app puts spaces round '='), or a ";jsessionId=id" path part. */
    static String cookie(List<String> values) {
        for (String v : values)
            for (String part : v.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase("JSESSIONID")) return part.substring(eq + 1).trim();
            }
        return "";
    }

    static Map<String, Object> handle(String endpoint, String method, Map<String, Object> p, String sid) throws IOException {
        switch (endpoint + "." + method) {
            case "Vendor.login": return login(p);
            case "Vendor.checkDeviceStatus": return checkDevice(p);
            case "Component.loadConfigurationData": return config(p);
            case "SyncServer.checkAppVersion": return appVersion(p);
            case "SyncServer.syncData": case "SyncServer.syncDataFinished": case "SyncServer.syncFileFinished":
            case "SyncClient.syncData": break;
            default: return reply(obj(), 404, "Unknown call " + endpoint + " " + method);
        }
        Map<String, Object> session = session(sid, p);
        Company c = session == null ? null : company(str(session, "client"));
        Map<String, Object> account = c == null ? null : account(c, str(session, "account"));
        boolean customerUpload = endpoint.equals("SyncClient") && !m(p.get("syncData")).containsKey("order");
        if (account == null) {
            Map<String, Object> empty = obj();
            if (customerUpload) for (String k : CUSTOMER_KEYS) empty.put(k, new ArrayList<>());
            else if (endpoint.equals("SyncClient")) empty.put("orders", new ArrayList<>());
            return reply(empty, 101, "Session is invalid or has expired, please log in again");
        }
        Map<String, Object> marks = child(child(state, "marks"), markKey(session));
        switch (endpoint + "." + method) {
            case "SyncServer.syncData": {
                String table = str(p, "syncType");
                if (!List.of("product", "file", "customer").contains(table)) return reply(obj(), 404, "Unknown syncType " + table);
                long since = "true".equals(str(p, "isFull")) ? -1 : committed(marks, table);
                child(marks, table).put("pending", System.currentTimeMillis());   // committed by syncDataFinished
                return reply(table.equals("product") ? products(c, account, since)
                        : table.equals("file") ? library(c, since) : customers(c, since), 200, "");
            }
            case "SyncServer.syncDataFinished": {
                String table = str(p, "tableType");
                if (table.equals("skin")) marks.put("skin", skinTime(c));
                else if (m(marks.get(table)).containsKey("pending"))
                    child(marks, table).put("committed", m(marks.get(table)).remove("pending"));
                return reply(obj(), 200, "Sync of " + table + " recorded");
            }
            case "SyncServer.syncFileFinished":
                l(state.computeIfAbsent("downloads", k -> new ArrayList<>())).add(obj("client", c.id(),
                        "account", str(account, "account"), "device", str(session, "device"),
                        "fileIds", str(p, "fileIds"), "time", now()));
                return reply(obj(), 200, "Download recorded");
            default:
                return customerUpload ? uploadCustomers(c, session, m(p.get("syncData"))) : uploadOrders(c, account, session, p);
        }
    }

    static Map<String, Object> reply(Object content, int status, String message) {
        return obj("content", content, "results", List.of(obj("status", String.valueOf(status), "message", message)));
    }

    // ---------------------------------------------------------------- login, config, device, version

    static Map<String, Object> login(Map<String, Object> p) throws IOException {
        Company c = company(str(p, "clientId"));
        if (c == null) return reply(obj(), 201, "Unknown company " + str(p, "clientId"));
        Map<String, Object> a = account(c, str(p, "accountId"));
        String password = str(p, "password"), device = str(p, "deviceId");
        if (a == null || password.isEmpty() || !str(a, "password").equalsIgnoreCase(password))
            return reply(obj(), 202, "Wrong account or password");
        Map<String, Object> vendor = obj("account", str(a, "account"), "clientId", c.id(), "device_id", device,
                "device_token", "", "discount", str(a, "discount"), "is_locked", bool(a, "locked") ? "Y" : "N",
                "password", password, "phone", str(a, "phone"), "username", str(a, "name"),
                "vendor_group_id", num(a, "groupId", 0), "vendor_id", num(a, "vendorId", 0),
                "vendor_state_id", num(a, "stateId", 0), "version", str(p, "version"));
        Map<String, Object> content = obj("sessionId", "", "email", str(a, "email"), "company_name", str(c.d(), "name"),
                "link", str(c.d(), "link"), "user_access", num(a, "access", 0), "vendor", vendor);
        if (bool(a, "locked")) return reply(content, 403, "Account " + str(a, "account") + " is locked");
        if (expired(a)) return reply(content, 402, "The licence of " + str(a, "account") + " expired on " + str(a, "expires"));
        List<Object> devices = devices(c, a);
        if (!devices.contains(device)) {
            long max = num(a, "maxDevices", 0);
            if (max > 0 && devices.size() >= max)
                return reply(content, 405, "Account " + str(a, "account") + " may use " + max + " device(s), all taken");
            l(child(state, "devices").computeIfAbsent(key(c, a), k -> new ArrayList<>())).add(device);
        }
        Map<String, Object> session = obj("client", c.id(), "account", str(a, "account"), "device", device, "created", now());
        Map<String, Object> sessions = child(state, "sessions");
        sessions.values().removeIf(s -> markKey(m(s)).equals(markKey(session)));
        String sid = newId();
        sessions.put(sid, session);
        Map<String, Object> marksOfAll = child(state, "marks");
        if ("YES".equalsIgnoreCase(str(p, "firstLogin"))) marksOfAll.remove(markKey(session));
        Map<String, Object> marks = child(marksOfAll, markKey(session));
        boolean neverSynced = false, changed = false;
        for (String table : enabledTables(c)) {
            long since = committed(marks, table);
            neverSynced |= since < 0;
            for (Map<String, Object> row : rows(c, table)) changed |= mtime(c, row) > since;
        }
        long skin = skinTime(c);
        content.put("sessionId", sid);
        content.put("dataUpdated", neverSynced || changed ? 1 : 0);
        content.put("skinUpdated", num(marks, "skin", -1) != skin ? 1 : 0);
        content.put("syncAll", neverSynced ? 1 : 0);
        marks.put("skin", skin);
        return reply(content, 200, "Welcome " + str(a, "name"));
    }

    static Map<String, Object> config(Map<String, Object> p) throws IOException {
        Company c = company(str(p, "clientId"));
        if (c == null) return reply(obj(), 201, "Unknown company " + str(p, "clientId"));
        Map<String, Object> flags = obj();
        m(c.d().get("config")).forEach((k, v) -> flags.put(k, String.valueOf(v)));
        return reply(obj("configuration", flags, "appConfiguration", m(c.d().get("appConfig")),
                "settings", m(c.d().get("settings"))), 200, "");
    }

    static Map<String, Object> checkDevice(Map<String, Object> p) throws IOException {
        Company c = company(str(p, "clientId"));
        Map<String, Object> a = c == null ? null : account(c, str(p, "accountId"));
        String device = str(p, "deviceId");
        if (a == null) return reply(obj(), 11411, "Device " + device + " is not registered for this account");
        if (bool(a, "locked") || expired(a)) return reply(obj(), 207, "Account " + str(a, "account") + " is no longer active");
        if (!devices(c, a).contains(device))
            return reply(obj(), 11411, "Device " + device + " is not registered for " + str(a, "account"));
        return reply(obj(), 200, "Device " + device + " is registered");
    }

    static Map<String, Object> appVersion(Map<String, Object> p) throws IOException {
        Map<String, Object> app = m(m(Json.parse(Files.readString(root.resolve("data/server.json")))).get("app"));
        String version = str(p, "version"), latest = str(app, "latest");
        int update = version.isBlank() || compareVersions(version, latest) >= 0 ? 0
                : compareVersions(version, str(app, "minimum")) < 0 ? 2 : 1;
        Map<String, Object> content = obj("update_status", update, "app_url", str(app, "url"), "latest_version", latest);
        return update == 0 ? reply(content, 200, "The latest version is " + latest)
                : reply(content, 201, "Version " + latest + " is available at " + str(app, "url"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static int parseInt(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---------------------------------------------------------------- sync: what changed since the bookmark

    static List<String> enabledTables(Company c) {
        Map<String, Object> config = m(c.d().get("config"));
        List<String> tables = new ArrayList<>();
        if (str(config, "category").equals("1")) tables.add("product");
        if (str(config, "library").equals("1")) tables.add("file");
        if (str(config, "customer").equals("1")) tables.add("customer");
        return tables;
    }

    /** The rows whose change time the bookmark of a table is compared with. */
    static List<Map<String, Object>> rows(Company c, String table) {
        List<Object> all = new ArrayList<>();
        if (table.equals("product")) for (String k : new String[]{"products", "categories", "attributeFields", "tags"}) all.addAll(c.list(k));
        if (table.equals("file")) for (String k : new String[]{"files", "categories"}) all.addAll(l(m(c.d().get("library")).get(k)));
        if (table.equals("customer")) all.addAll(allCustomers(c).values());
        return all.stream().map(StubServer::m).collect(Collectors.toList());
    }

    static List<Object> products(Company c, Map<String, Object> account, long since) {
        List<Object> products = new ArrayList<>(), categories = new ArrayList<>(), fields = new ArrayList<>(),
                fileLinks = new ArrayList<>(), tags = new ArrayList<>(), tagLinks = new ArrayList<>();
        Map<Long, Map<String, Object>> byId = new HashMap<>();
        Map<Long, String> tagNames = new HashMap<>();
        for (Object o : c.list("products")) byId.put(num(m(o), "id", 0), m(o));
        for (Object o : c.list("tags")) tagNames.put(num(m(o), "id", 0), str(m(o), "name"));
        int i = 0;
        for (Object o : c.list("products")) {
            Map<String, Object> p = m(o);
            i++;
            if (mtime(c, p) <= since) continue;
            long id = num(p, "id", 0);
            Map<String, Object> price = price(l(p.get("prices")), account);
            double list = price.containsKey("price") ? dbl(price, "price") : -1;
            boolean discounted = price.containsKey("discount");
            double discount = discounted ? dbl(price, "discount") : list;
            List<Object> attributes = new ArrayList<>(), images = new ArrayList<>();
            for (Map.Entry<String, Object> e : m(p.get("attributes")).entrySet()) {
                long field = Long.parseLong(e.getKey());
                String values = String.valueOf(e.getValue());
                attributes.add(obj("attributeId", id * 100 + field, "attributeFieldsId", field,
                        "attributeValue", values, "defaultValue", values.split(",")[0]));
            }
            List<Object> names = l(p.get("images"));
            for (int j = 0; j < names.size(); j++) {
                String full = String.valueOf(names.get(j));
                int dot = full.lastIndexOf('.');
                images.add(obj("imageID", id * 10 + j + 1, "keyID", id, "keyType", "product",
                        "thumbAddress", full.substring(0, dot) + "_t" + full.substring(dot), "fullAddress", full,
                        "isDefault", j == 0 ? 1 : 0, "imageShortDesc", str(p, "name"), "imageDesc", "",
                        "imagePublish", 1, "imageOrdering", j + 1));
            }
            for (Object f : l(p.get("files"))) fileLinks.add(obj("productId", id, "productSku", str(p, "sku"), "fileId", f));
            for (Object t : l(p.get("tags"))) tagLinks.add(obj("tagId", t, "productId", id));
            products.add(obj("productID", id, "productName", str(p, "name"), "productDesc", str(p, "desc"),
                    "productShortDesc", str(p, "short"), "productSKU", str(p, "sku"),
                    "productOrdering", num(p, "ordering", i), "productBuy", num(p, "buy", 1),
                    "productSale", num(p, "sale", 0), "productStock", num(p, "stock", 0), "publish", num(p, "publish", 1),
                    "productTag", l(p.get("tags")).stream().map(t -> tagNames.get(Long.parseLong(String.valueOf(t))))
                            .collect(Collectors.joining(",")),
                    "attributes", attributes, "productParentList", l(p.get("categories")),
                    "priceID", num(price, "id", id), "price", list, "currency", str(price.containsKey("currency") || l(p.get("prices")).isEmpty() ? price : m(l(p.get("prices")).get(0)), "currency"),
                    "discountPrice", discount, "discountIdentifier", str(price, "label"),
                    "discountPublish", discounted ? 1 : 0, "discountStartDate", epoch(str(price, "from"), 0),
                    "discountEndDate", epoch(str(price, "to"), 1),
                    "discount_percentage", discounted && list > 0 ? Math.round(discount * 100 / list) : 100,
                    "tierStartDate", 0, "tierEndDate", 0, "tierQuantityPrice", "", "tierPublish", 0,
                    "vendor_group_id_list", join(price.get("groups")), "vendor_state_id_list", join(price.get("states")),
                    "vendor_id_list", join(price.get("vendors")), "customer_id_list", join(price.get("customers")),
                    "relatedSKUList", l(p.get("related")).stream()
                            .map(r -> str(byId.getOrDefault(Long.parseLong(String.valueOf(r)), obj()), "sku"))
                            .collect(Collectors.joining(",")),
                    "images", images));
        }
        i = 0;
        for (Object o : c.list("categories")) {
            Map<String, Object> k = m(o);
            if (mtime(c, k) > since) categories.add(obj("categoryID", num(k, "id", 0), "categoryName", str(k, "name"),
                    "categoryCode", str(k, "code"), "categoryType", str(k, "type"), "categoryPublish", num(k, "publish", 1),
                    "categoryOrdering", num(k, "ordering", i + 1), "categoryParentID", num(k, "parent", 0)));
            i++;
        }
        for (Object o : c.list("attributeFields")) {
            Map<String, Object> f = m(o);
            if (mtime(c, f) > since) fields.add(obj("attributeFieldsId", num(f, "id", 0), "attributeName", str(f, "name"),
                    "description", str(f, "description"), "attributeValue", str(f, "values"),
                    "display", num(f, "display", 1), "published", num(f, "publish", 1)));
        }
        for (Object o : c.list("tags"))
            if (mtime(c, m(o)) > since) tags.add(obj("id", num(m(o), "id", 0), "tagName", str(m(o), "name")));
        return List.of(products, categories, fields, fileLinks, tags, tagLinks);
    }

    /** The price row meant for this vendor: by vendor id, then group, then state, else the open row. */
    static Map<String, Object> price(List<Object> prices, Map<String, Object> account) {
        String[][] keys = {{"vendors", "vendorId"}, {"groups", "groupId"}, {"states", "stateId"}};
        for (String[] k : keys)
            for (Object o : prices)
                if (l(m(o).get(k[0])).stream().anyMatch(v -> String.valueOf(v).equals(str(account, k[1])))) return m(o);
        for (Object o : prices)
            if (!m(o).containsKey("vendors") && !m(o).containsKey("groups") && !m(o).containsKey("states")) return m(o);
        return obj();   // no price for this vendor: the app hides it (price < 0); the currency stays the product's
    }

    static List<Object> library(Company c, long since) throws IOException {
        Map<String, Object> lib = m(c.d().get("library"));
        List<Object> files = new ArrayList<>(), categories = new ArrayList<>();
        int i = 0;
        for (Object o : l(lib.get("files"))) {
            Map<String, Object> f = m(o);
            i++;
            Path file = images(c).resolve("library").resolve(str(f, "type").toLowerCase()).resolve(str(f, "file"));
            if (mtime(c, f) <= since || !Files.isRegularFile(file)) continue;   // only files that can be fetched
            String name = str(f, "file");
            String info = name.substring(name.lastIndexOf('.') + 1).toUpperCase() + "/" + size(Files.size(file))
                    + (f.containsKey("period") ? "," + str(f, "period") : "");
            files.add(obj("id", num(f, "id", 0), "category", num(f, "category", 0), "coverImage", str(f, "cover"),
                    "date", str(f, "date"), "description", str(f, "description"), "fileName", name, "info", info,
                    "ordering", num(f, "ordering", i), "publish", num(f, "publish", 1), "title", str(f, "title"),
                    "type", str(f, "type")));
        }
        i = 0;
        for (Object o : l(lib.get("categories"))) {
            Map<String, Object> k = m(o);
            i++;
            if (mtime(c, k) > since) categories.add(obj("cateID", num(k, "id", 0), "cateName", str(k, "name"),
                    "cateOrdering", num(k, "ordering", i), "parentId", num(k, "parent", 0), "catePublished", num(k, "publish", 1)));
        }
        return List.of(files, categories);
    }

    static String size(long bytes) {
        return bytes < 1024 ? bytes + " B" : bytes < 1 << 20 ? String.format("%.1f KB", bytes / 1024.0)
                : String.format("%.1f MB", bytes / 1048576.0);
    }

    // ---------------------------------------------------------------- customers

    /** The company's customers: those of its data file, overlaid with those uploaded since. */
    static Map<String, Object> allCustomers(Company c) {
        Map<String, Object> all = new LinkedHashMap<>();
        for (Object o : c.list("customers")) all.put(str(m(o), "id"), o);
        all.putAll(child(child(state, "customers"), c.id()));
        return all;
    }

    static List<Object> customers(Company c, long since) throws IOException {
        List<Object> customers = new ArrayList<>(), fields = new ArrayList<>(), addresses = new ArrayList<>(), contacts = new ArrayList<>();
        for (Object o : allCustomers(c).values()) {
            Map<String, Object> k = m(o);
            if (mtime(c, k) <= since) continue;
            long id = num(k, "id", 0);
            List<Object> attributes = new ArrayList<>();
            m(k.get("attributes")).forEach((field, value) -> attributes.add(obj("attributeId", id * 100 + Long.parseLong(field),
                    "attributeFieldsId", Long.parseLong(field), "attributeValue", String.valueOf(value))));
            customers.add(obj("customerId", id, "customerInfoId", str(k, "infoId"), "customerName", str(k, "name"),
                    "customerPublish", num(k, "publish", 1), "customerOrdering", num(k, "ordering", 0),
                    "customerDiscount", num(k, "discount", 100), "attributes", attributes));
            for (Object a : l(k.get("addresses"))) addresses.add(address(m(a), id));
            for (Object a : l(k.get("contacts"))) contacts.add(contact(m(a), id));
        }
        List<Object> allFields = new ArrayList<>(l(m(Json.parse(Files.readString(root.resolve("data/server.json")))).get("customerFields")));
        allFields.addAll(c.list("customerFields"));
        for (Object o : allFields) {
            Map<String, Object> f = m(o);
            if (mtime(c, f) > since) fields.add(obj("attributeFieldsId", num(f, "id", 0), "attributeName", str(f, "name"),
                    "description", str(f, "description"), "data_type", f.containsKey("type") ? str(f, "type") : "text",
                    "selection_list", str(f, "selection"), "display", num(f, "display", 1), "published", num(f, "publish", 1)));
        }
        return List.of(customers, fields, addresses, contacts);
    }

    static Map<String, Object> address(Map<String, Object> a, long customer) {
        return obj("id", num(a, "id", 0), "customerId", customer, "address", str(a, "address"), "city", str(a, "city"),
                "state", str(a, "state"), "zip_code", str(a, "zip"));
    }

    static Map<String, Object> contact(Map<String, Object> a, long customer) {
        return obj("customerId", customer, "contactId", num(a, "id", 0), "firstName", str(a, "first"), "lastName", str(a, "last"),
                "jobTitle", str(a, "title"), "workPhone", str(a, "work"), "mobilePhone", str(a, "mobile"),
                "email", str(a, "email"), "im", str(a, "im"), "note", str(a, "note"));
    }

    /**
     * Stores the uploaded customers with their addresses, attributes and contacts. A customer with a new
     * (negative or unknown) id and child rows with ids the server doesn't hold for it get new ids; each row
     * is answered with preId = the id that was sent, under the keys that were sent.
     */
    static Map<String, Object> uploadCustomers(Company c, Map<String, Object> session, Map<String, Object> data) {
        Map<String, Object> all = allCustomers(c), stored = child(child(state, "customers"), c.id());
        Map<String, Object> idMap = child(child(state, "customerIds"), markKey(session));
        List<Object> outCustomers = new ArrayList<>(), outAddresses = new ArrayList<>(), outAttributes = new ArrayList<>(),
                outContacts = new ArrayList<>();
        for (Object o : l(data.get(CUSTOMER_KEYS[0]))) {
            Map<String, Object> in = m(o);
            long pre = num(in, "customer_id", 0);
            Map<String, Object> old = pre > 0 ? m(all.get(String.valueOf(pre))) : obj();
            long id = old.isEmpty() ? maxId(all.values()) + 1 : pre;
            Map<String, Object> k = obj("id", id, "infoId", str(in, "customer_info_id"), "name", str(in, "customer_name"),
                    "discount", num(in, "discount", 100), "ordering", num(in, "customer_ordering", 0),
                    "publish", num(in, "customer_publish", 1), "attributes", obj(), "addresses", new ArrayList<>(),
                    "contacts", new ArrayList<>(), "mtime", System.currentTimeMillis());
            all.put(String.valueOf(id), k);
            for (Object a : l(data.get(CUSTOMER_KEYS[2])))
                if (num(m(a), "customer_id", 0) == pre) {
                    m(k.get("attributes")).put(str(m(a), "attribute_fields_id"), str(m(a), "attribute_value"));
                    outAttributes.add(obj("attributeFieldsId", num(m(a), "attribute_fields_id", 0),
                            "attributeId", id * 100 + num(m(a), "attribute_fields_id", 0), "preId", num(m(a), "attribute_id", 0),
                            "attributeValue", str(m(a), "attribute_value"), "customerId", id));
                }
            for (Object a : l(data.get(CUSTOMER_KEYS[1])))
                if (num(m(a), "customer_id", 0) == pre) {
                    Map<String, Object> row = obj("id", childId(all, old, "addresses", num(m(a), "id", 0)),
                            "address", str(m(a), "address"), "city", str(m(a), "city"), "state", str(m(a), "state"),
                            "zip", str(m(a), "zip_code"));
                    l(k.get("addresses")).add(row);
                    Map<String, Object> out = address(row, id);
                    out.put("preId", num(m(a), "id", 0));
                    outAddresses.add(out);
                }
            for (Object a : l(data.get(CUSTOMER_KEYS[3])))
                if (num(m(a), "customer_id", 0) == pre) {
                    Map<String, Object> row = obj("id", childId(all, old, "contacts", num(m(a), "contact_id", 0)),
                            "first", str(m(a), "first_name"), "last", str(m(a), "last_name"), "title", str(m(a), "job_title"),
                            "work", str(m(a), "work_phone"), "mobile", str(m(a), "mobile_phone"), "email", str(m(a), "email"),
                            "im", str(m(a), "im"), "note", str(m(a), "note"));
                    l(k.get("contacts")).add(row);
                    Map<String, Object> out = contact(row, id);
                    out.put("preId", num(m(a), "contact_id", 0));
                    outContacts.add(out);
                }
            stored.put(String.valueOf(id), k);
            if (pre < 0) idMap.put(String.valueOf(pre), id);
            outCustomers.add(obj("customerId", id, "preId", pre, "customerName", str(k, "name"), "customerInfoId", str(k, "infoId"),
                    "customerDiscount", num(k, "discount", 100), "customerOrdering", num(k, "ordering", 0),
                    "customerPublish", num(k, "publish", 1)));
        }
        return reply(obj(CUSTOMER_KEYS[0], outCustomers, CUSTOMER_KEYS[1], outAddresses, CUSTOMER_KEYS[2], outAttributes,
                CUSTOMER_KEYS[3], outContacts), 200, outCustomers.size() + " customer(s) saved");
    }

    /** A child row keeps its id when the customer already has a row with it; otherwise it gets a new one. */
    static long childId(Map<String, Object> all, Map<String, Object> old, String key, long sent) {
        List<Object> rows = new ArrayList<>(l(old.get(key)));
        if (sent > 0 && rows.stream().anyMatch(o -> num(m(o), "id", 0) == sent)) return sent;
        for (Object k : all.values()) rows.addAll(l(m(k).get(key)));
        return maxId(rows) + 1;
    }

    static long maxId(Iterable<Object> rows) {
        long max = 0;
        for (Object o : rows) max = Math.max(max, num(m(o), "id", 0));
        return max;
    }

    // ---------------------------------------------------------------- orders

    /** Stores each order under its order_number (a re-submit keeps its id) and answers id = order_number. */
    static Map<String, Object> uploadOrders(Company c, Map<String, Object> account, Map<String, Object> session, Map<String, Object> p) {
        Map<String, Object> orders = child(child(state, "orders"), c.id());
        Map<String, Object> idMap = child(child(state, "customerIds"), markKey(session));
        List<Object> out = new ArrayList<>();
        for (Object o : l(m(p.get("syncData")).get("order"))) {
            Map<String, Object> order = new LinkedHashMap<>(m(o));
            String number = str(order, "order_number");
            if (number.isBlank()) continue;
            long id = orders.containsKey(number) ? num(m(orders.get(number)), "generateId", 0) : maxOrderId(orders) + 1;
            long customer = num(order, "customer_id", 0);
            order.put("generateId", id);
            order.put("server_customer_id", customer < 0 ? idMap.get(String.valueOf(customer)) : customer);
            order.put("server_vendor_id", num(account, "vendorId", 0));
            order.put("account", str(account, "account"));
            order.put("device", str(session, "device"));
            order.put("received", now());
            orders.put(number, order);
            out.add(obj("id", number, "generateId", id));
        }
        return reply(obj("orders", out), 200, out.size() + " order(s) received");
    }

    static long maxOrderId(Map<String, Object> orders) {
        long max = 1000;
        for (Object o : orders.values()) max = Math.max(max, num(m(o), "generateId", 0));
        return max;
    }

    // ---------------------------------------------------------------- files

    static void file(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();   // decoded: "%20" is a space again
            Path base = root.resolve("images").toAbsolutePath().normalize();
            Path f = path.startsWith(FILES) ? base.resolve(path.substring(FILES.length())).normalize() : base;
            byte[] data = null;
            if (!"GET".equals(ex.getRequestMethod()) || f.equals(base) || !f.startsWith(base)) data = null;
            else if (Files.isRegularFile(f)) data = Files.readAllBytes(f);
            else if (f.getNameCount() == base.getNameCount() + 2 && f.getFileName().toString().equals("SkinImages.zip")
                    && company(f.getParent().getFileName().toString()) != null) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();   // a company with no skin: a valid empty zip
                new ZipOutputStream(zip).close();
                data = zip.toByteArray();
            }
            if (data == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int from = 0, to = data.length - 1, code = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
                String[] r = range.substring(6).split("-", -1);
                if (r[0].isEmpty()) from = Math.max(0, data.length - Integer.parseInt(r[1]));
                else {
                    from = Integer.parseInt(r[0]);
                    if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
                }
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
            send(ex, code, type(f.getFileName().toString()), part);
        }
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "zip" -> "application/zip";
            case "pdf" -> "application/pdf";
            case "mp4" -> "video/mp4";
            case "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default -> "application/octet-stream";
        };
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---------------------------------------------------------------- data and state

    static Company company(String id) throws IOException {
        if (id == null || id.isBlank()) return null;
        try (var files = Files.list(root.resolve("data/companies"))) {
            Path file = files.filter(f -> f.getFileName().toString().equalsIgnoreCase(id + ".json")).findFirst().orElse(null);
            if (file == null) return null;
            long mtime = Files.getLastModifiedTime(file).toMillis();
            Company c = companies.get(file.toString());
            if (c == null || c.mtime() != mtime) {
                Map<String, Object> d = m(Json.parse(Files.readString(file)));
                companies.put(file.toString(), c = new Company(str(d, "id"), d, mtime));
            }
            return c;
        }
    }

    static Map<String, Object> account(Company c, String name) {
        for (Object o : c.list("accounts")) if (str(m(o), "account").equalsIgnoreCase(name)) return m(o);
        return null;
    }

    static boolean expired(Map<String, Object> a) {
        return a.containsKey("expires") && LocalDate.now().isAfter(LocalDate.parse(str(a, "expires")));
    }

    /** The devices registered for an account: those of the data file and those registered at login. */
    static List<Object> devices(Company c, Map<String, Object> a) {
        List<Object> all = new ArrayList<>(l(a.get("devices")));
        all.addAll(l(child(state, "devices").get(key(c, a))));
        return all;
    }

    static Path images(Company c) { return root.resolve("images").resolve(c.id()); }

    static long skinTime(Company c) throws IOException {
        Path skin = images(c).resolve("SkinImages.zip");
        return Files.exists(skin) ? Files.getLastModifiedTime(skin).toMillis() : 0;
    }

    static String key(Company c, Map<String, Object> a) { return c.id() + "/" + str(a, "account").toLowerCase(); }

    static String markKey(Map<String, Object> session) {
        return str(session, "client") + "/" + str(session, "account").toLowerCase() + "/" + str(session, "device");
    }

    static long committed(Map<String, Object> marks, String table) { return num(m(marks.get(table)), "committed", -1); }

    /** When a row last changed: its "mtime" (uploads), its "modified" date, or else its data file's time. */
    static long mtime(Company c, Map<String, Object> row) {
        if (row.containsKey("mtime")) return num(row, "mtime", 0);
        if (row.containsKey("modified")) return LocalDateTime.parse(str(row, "modified").replace(' ', 'T')).atZone(ZONE).toInstant().toEpochMilli();
        return c.mtime();
    }

    static Map<String, Object> session(String sid, Map<String, Object> p) {
        Object found = child(state, "sessions").get(sid);
        if (sid.isBlank() || !(found instanceof Map)) return null;
        Map<String, Object> s = m(found);
        if (p.containsKey("clientId") && !str(s, "client").equalsIgnoreCase(str(p, "clientId"))) return null;
        if (p.containsKey("accountId") && !str(s, "account").equalsIgnoreCase(str(p, "accountId"))) return null;
        return s;
    }

    static void save() throws IOException {
        Path tmp = stateFile.resolveSibling("state.json.tmp");
        Files.writeString(tmp, Json.write(state, 0));
        Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static String newId() {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    static String now() { return LocalDateTime.now().withNano(0).toString().replace('T', ' '); }

    /** Unix seconds of a "yyyy-MM-dd" date; an end date counts to the end of its day. */
    static long epoch(String date, int plusDays) {
        return date.isEmpty() ? 0 : LocalDate.parse(date).plusDays(plusDays).atStartOfDay(ZONE).toEpochSecond();
    }

    // ---------------------------------------------------------------- small map helpers

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static Map<String, Object> child(Map<String, Object> parent, String key) {
        Object o = parent.get(key);
        if (!(o instanceof Map)) parent.put(key, o = new LinkedHashMap<String, Object>());
        return m(o);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String str(Map<String, Object> o, String k) { return o.get(k) == null ? "" : String.valueOf(o.get(k)); }

    static long num(Map<String, Object> o, String k, long def) {
        return o.get(k) instanceof Number n ? n.longValue() : o.get(k) instanceof String s && s.matches("-?\\d+") ? Long.parseLong(s) : def;
    }

    static double dbl(Map<String, Object> o, String k) { return ((Number) o.get(k)).doubleValue(); }

    static boolean bool(Map<String, Object> o, String k) { return Boolean.TRUE.equals(o.get(k)); }

    static String join(Object list) { return l(list).stream().map(String::valueOf).collect(Collectors.joining(",")); }

    /** A minimal JSON reader and writer: objects are LinkedHashMaps, arrays Lists, integers Longs. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> o = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return o; }
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    o.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected } at " + i);
                return o;
            }
            if (c == '[') {
                List<Object> a = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return a; }
                do { a.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ] at " + i);
                return a;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
            return b.toString();
        }

        /** Writes v; indent < 0 gives one line, else nested lines indented by two spaces a level. */
        static String write(Object v, int indent) {
            StringBuilder b = new StringBuilder();
            write(b, v, indent);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v, int indent) {
            String nl = indent < 0 ? "" : "\n" + "  ".repeat(indent + 1), end = indent < 0 ? "" : "\n" + "  ".repeat(indent);
            int next = indent < 0 ? -1 : indent + 1;
            if (v instanceof Map<?, ?> map) {
                b.append('{');
                int n = 0;
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    b.append(n++ > 0 ? "," : "").append(nl);
                    quote(b, String.valueOf(e.getKey()));
                    b.append(indent < 0 ? ":" : ": ");
                    write(b, e.getValue(), next);
                }
                b.append(n > 0 ? end : "").append('}');
            } else if (v instanceof List<?> list) {
                b.append('[');
                for (int n = 0; n < list.size(); n++) {
                    b.append(n > 0 ? "," : "").append(nl);
                    write(b, list.get(n), next);
                }
                b.append(list.isEmpty() ? "" : end).append(']');
            } else if (v instanceof String str) quote(b, str);
            else b.append(v);
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
