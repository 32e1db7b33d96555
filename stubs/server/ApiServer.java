// Stand-in for the app's own API server and its download host, which cannot
// be had here. It speaks the protocol of io.bayan.common.api.BaseApiClient and
// io.bayan.quran.network.ApiClient: JSON request bodies (multipart for the gift images), query
// parameters for GET, headers X-User-Id / "Authorization: Token <accessToken>", and the envelope
// {"response": {...}} or {"error": {"code": ..., "message": ...}}. Everything is kept in memory.
// The download host is served under /download; files come from a folder (the databases the
// build makes in target/databases); what has no file answers 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DOWNLOAD_PREFIX = "/download";

    /** The user sync scopes the app keeps (user.sql UserSyncScope rows). */
    static final String[] USER_SCOPES = {"User", "Devices", "Sessions", "Bookmarks", "Notes",
            "UserPreferences", "Ihdas", "IhdaCampaigns", "UserIhdas"};
    /** The app sync scopes the app keeps (app.sql AppSyncScope rows). */
    static final String[] APP_SCOPES = {"Authors", "LocalizedAuthors", "Products", "VerseBooks",
            "Videos", "VideoMediaQuality", "AccessLevelLimit"};

    // role, purchase origin, decision, share state and subscription status ids of the app's enums
    static final long ROLE_GUEST = 1, ROLE_REGULAR = 2;
    static final long ORIGIN_IAP = 1, ORIGIN_FREE = 2, ORIGIN_PAID_IHDA = 4, ORIGIN_CAMPAIGN_IHDA = 5,
            ORIGIN_FREE_IHDA = 6;
    static final long DECISION_ACCEPT = 1, DECISION_FLAG = 3;
    static final long IHDA_SENT = 4;
    static final long SUBSCRIPTION_ACTIVE = 2, SUBSCRIPTION_EXPIRED = 3;
    static final long TYPE_WORD_BOOK = 1, TYPE_VERSE_BOOK = 2, TYPE_SUBSCRIPTION = 7, TYPE_VIDEO = 8;

    private final HttpServer http;
    private final ExecutorService executor;
    private final File filesDir;
    private final Map<Long, JSONObject> products = new LinkedHashMap<>();
    private final Map<Long, JSONObject> subscriptionPlans = new HashMap<>();
    private StoreVerifier storeVerifier = StoreVerifier.NONE;
    private final SecureRandom random = new SecureRandom();

    // in-memory store
    private long nextId = 1001; // above the ids of the rows the app ships (sync scopes 1-9)
    private final Map<Long, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> providerAccounts = new HashMap<>(); // "method:token" -> user id
    private final Map<Long, Scope> scopesById = new HashMap<>();
    private final Map<Long, JSONObject> ihdas = new LinkedHashMap<>();
    private final List<JSONObject> ihdaItems = new ArrayList<>();
    private final List<JSONObject> userIhdas = new ArrayList<>();
    private final List<JSONObject> ihdaCampaigns = new ArrayList<>();
    private final Map<Long, JSONObject> ihdaImages = new LinkedHashMap<>();
    private final Map<Long, byte[]> ihdaImageFiles = new HashMap<>();
    private final List<JSONObject> announcements = new ArrayList<>();
    private final Map<Long, byte[]> announcementImages = new HashMap<>();
    private final long appScopeBase;
    private long configurationInterval = Long.getLong("server.configInterval", 86400L);
    private long userDataSyncInterval = Long.getLong("server.syncInterval", 300L);

    static final class UserRecord {
        JSONObject profile;
        String salt;
        String passwordHash;
        final Map<String, Scope> scopes = new LinkedHashMap<>();
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
        final List<JSONObject> purchases = new ArrayList<>();
        final List<JSONObject> subscriptions = new ArrayList<>();
    }

    /** A sync scope: its version, the change log and the records as they stand. */
    static final class Scope {
        long id;
        String type;
        long version;
        final List<JSONObject> log = new ArrayList<>();
        final Map<String, JSONObject> records = new LinkedHashMap<>();

        JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("type", type).put("version", version);
        }
    }

    static final class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Request {
        String method;
        String path;
        Map<String, String> headers = new HashMap<>();
        JSONObject params = new JSONObject();
        Map<String, byte[]> files = new HashMap<>();
        UserRecord user;
        String token;
    }

    // ====== life cycle ====== //

    private ApiServer(int port, File filesDir, File catalogSql) throws IOException {
        this.filesDir = filesDir;
        if (catalogSql != null && catalogSql.isFile()) {
            for (Map<String, Object> row : SqlRows.read(catalogSql, "Product")) {
                products.put(((Number) row.get("id")).longValue(), new JSONObject(row));
            }
            for (Map<String, Object> row : SqlRows.read(catalogSql, "Subscription")) {
                subscriptionPlans.put(((Number) row.get("id")).longValue(), new JSONObject(row));
            }
        } else {
            System.err.println("[server] no product catalog at " + catalogSql + ": every product is unknown");
        }
        appScopeBase = newId();
        nextId += APP_SCOPES.length;
        // -Dserver.host=0.0.0.0 lets an emulator reach it (as http://10.0.2.2:port)
        http = HttpServer.create(new InetSocketAddress(System.getProperty("server.host", "127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ApiServer.this.handle(exchange);
            }
        });
        http.start();
    }

    /** Starts on the port with the files of system property server.files (default target/databases). */
    public static ApiServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("server.files", "target/databases")),
                new File(System.getProperty("server.catalog", "src/main/sql/app.sql")));
    }

    /**
     * @param port       the port (0 picks a free one)
     * @param filesDir   the folder of the files the download host serves (mushaf-001.dbx ...)
     * @param catalogSql the SQL file whose Product and Subscription rows are the catalog
     */
    public static ApiServer start(int port, File filesDir, File catalogSql) throws IOException {
        return new ApiServer(port, filesDir, catalogSql);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String getDownloadBaseUrl() {
        return getBaseUrl() + DOWNLOAD_PREFIX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The check paid purchases must pass; the default (no store here) verifies nothing. */
    public synchronized void setStoreVerifier(StoreVerifier verifier) {
        this.storeVerifier = verifier == null ? StoreVerifier.NONE : verifier;
    }

    /** Publishes an announcement (dates in unix seconds, image null for none); the API has no endpoint that makes one. */
    public synchronized JSONObject addAnnouncement(String title, String summary, long startDate, long endDate,
            byte[] image) throws Exception {
        long now = now();
        JSONObject a = new JSONObject().put("id", newId()).put("title", title).put("summary", summary)
                .put("hasImage", image == null ? 0 : 1).put("startDate", startDate).put("endDate", endDate)
                .put("createdDate", now).put("modifiedDate", now);
        announcements.add(a);
        announcementImages.put(a.getLong("id"), image);
        return a;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", DEFAULT_PORT);
        File files = new File(args.length > 1 ? args[1] : System.getProperty("server.files", "target/databases"));
        File catalog = new File(args.length > 2 ? args[2] : System.getProperty("server.catalog", "src/main/sql/app.sql"));
        ApiServer server = start(port, files, catalog);
        System.out.println("API base URL: " + server.getBaseUrl());
        System.out.println("Download base URL: " + server.getDownloadBaseUrl());
        System.out.println("Files: " + files.getAbsolutePath() + ", catalog: " + catalog.getAbsolutePath()
                + " (" + server.products.size() + " products)");
    }

    // ====== HTTP ====== //

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(DOWNLOAD_PREFIX + "/")) {
                download(exchange, path.substring(DOWNLOAD_PREFIX.length()));
                return;
            }
            Request request = parse(exchange);
            Matcher page = Pattern.compile("/(announcements|ihdas)/(\\d+)").matcher(path);
            if ("GET".equals(request.method) && page.matches()) {
                String html;
                synchronized (this) {
                    html = page(page.group(1), Long.parseLong(page.group(2)));
                }
                sendBytes(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject response;
            synchronized (this) {
                response = route(request);
            }
            sendJson(exchange, 200, new JSONObject().put("response", response));
        } catch (ApiError e) {
            sendError(exchange, e.status, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(exchange, 500, "ERROR_SERVER_INTERNAL", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        try {
            sendJson(exchange, status, new JSONObject().put("error",
                    new JSONObject().put("code", code).put("message", message)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        sendBytes(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Request parse(HttpExchange exchange) throws Exception {
        Request r = new Request();
        r.method = exchange.getRequestMethod().toUpperCase(Locale.ENGLISH);
        r.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                r.headers.put(h.getKey().toLowerCase(Locale.ENGLISH), h.getValue().get(0));
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                r.params.put(key, value);
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = r.headers.get("content-type");
        if (body.length > 0 && type != null && type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!b.find()) {
                throw new ApiError(400, "ERROR_SERVER_BAD_REQUEST", "multipart body without boundary");
            }
            parseMultipart(body, b.group(1), r);
        } else if (body.length > 0) {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                r.params.put(key, json.get(key));
            }
        }
        authenticate(r);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Text parts become parameters (JSON text is parsed), file parts go to Request.files. */
    private static void parseMultipart(byte[] body, String boundary, Request r) throws Exception {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), content);
                } else {
                    String text = new String(content, StandardCharsets.UTF_8);
                    r.params.put(name.group(1), text.trim().startsWith("{") ? new JSONObject(text) : text);
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** "Authorization: Token <accessToken>" names the user; X-User-Id, when sent, must agree. */
    private synchronized void authenticate(Request r) throws ApiError {
        String authorization = r.headers.get("authorization");
        if (authorization == null || !authorization.startsWith("Token ")) {
            return;
        }
        String token = authorization.substring("Token ".length()).trim();
        Long userId = tokens.get(token);
        String claimed = r.headers.get("x-user-id");
        if (userId == null || (claimed != null && !claimed.equals(String.valueOf(userId)))) {
            throw new ApiError(401, "ERROR_USER_INVALID_TOKEN", "Invalid access token");
        }
        r.user = users.get(userId);
        r.token = token;
    }

    private static UserRecord requireUser(Request r) throws ApiError {
        if (r.user == null) {
            throw new ApiError(401, "ERROR_CLIENT_NOT_AUTHORIZED", "Sign in first");
        }
        return r.user;
    }

    // ====== API routes ====== //

    private JSONObject route(Request r) throws Exception {
        String m = r.method;
        String p = r.path.endsWith("/") && r.path.length() > 1 ? r.path.substring(0, r.path.length() - 1) : r.path;
        String[] s = p.substring(1).split("/");
        // users
        if (p.equals("/users/userExists") && m.equals("GET")) {
            return new JSONObject().put("userExists", findByEmail(str(r.params, "emailAddress")) != null);
        }
        if (p.equals("/users") && m.equals("POST")) {
            return createUser(r);
        }
        if (p.equals("/users/signinWithEmail") && m.equals("GET")) {
            return signInWithEmail(r);
        }
        if (p.equals("/users/signinAsGuest") && m.equals("GET")) {
            UserRecord guest = newUser(ROLE_GUEST);
            return loginResponse(guest, r, true);
        }
        if (p.equals("/users/signin") && m.equals("POST")) {
            return signInWithToken(r);
        }
        if (p.equals("/users/resetPassword") && m.equals("POST")) {
            UserRecord user = findByEmail(str(r.params, "emailAddress"));
            if (user == null) {
                throw new ApiError(422, "ERROR_USER_EMAIL_ADDRESS_NOT_FOUND", "No user with this email address");
            }
            // No mail here: the reset code is written to the server log.
            String code = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
            user.profile.put("resetCode", code);
            System.out.println("[server] password reset code for " + str(user.profile, "emailAddress") + ": " + code);
            return new JSONObject().put("emailAddress", str(user.profile, "emailAddress"));
        }
        if (p.equals("/users/acceptsIhda") && m.equals("GET")) {
            return acceptsIhda(r);
        }
        if (p.equals("/user") && m.equals("GET")) {
            return new JSONObject().put("user", userJson(requireUser(r), r.token));
        }
        if (p.equals("/user") && m.equals("PUT")) {
            return updateUser(r);
        }
        if (p.equals("/user/signout") && m.equals("POST")) {
            requireUser(r);
            tokens.remove(r.token);
            return new JSONObject();
        }
        if (p.equals("/user/link") && m.equals("POST")) {
            return linkAccount(requireUser(r), r);
        }
        // sync
        if (p.equals("/syncScopes") && m.equals("GET")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < APP_SCOPES.length; i++) {
                list.put(appScope(i));
            }
            return new JSONObject().put("syncScopes", list);
        }
        if (s.length == 3 && s[0].equals("syncScopes") && s[2].equals("changes") && m.equals("GET")) {
            for (int i = 0; i < APP_SCOPES.length; i++) {
                if (APP_SCOPES[i].equals(s[1])) {
                    // the app's content ships in its databases; this server has no newer content
                    return new JSONObject().put("syncScopeChanges", new JSONObject().put("type", s[1])
                            .put("version", 0).put("applyMode", "AUTOMATIC").put("items", new JSONArray()));
                }
            }
            throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", "No sync scope " + s[1]);
        }
        if (p.equals("/user/syncScopes") && m.equals("GET")) {
            UserRecord user = requireUser(r);
            JSONArray list = new JSONArray();
            for (Scope scope : user.scopes.values()) {
                list.put(scope.toJson());
            }
            return new JSONObject().put("syncScopes", list);
        }
        if (s.length == 4 && s[0].equals("user") && s[1].equals("syncScopes") && s[3].equals("changes")) {
            Scope scope = requireUser(r).scopes.get(s[2]);
            if (scope == null) {
                throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", "No sync scope " + s[2]);
            }
            if (m.equals("GET")) {
                return new JSONObject().put("syncScopeChanges", pull(scope, lng(r.params.opt("version"), 0)));
            }
            if (m.equals("POST")) {
                push(scope, r.params.optJSONObject("syncScopeChanges"));
                return new JSONObject().put("syncScope", scope.toJson());
            }
        }
        // products
        if (p.equals("/user/products/primaryBooks") && m.equals("GET")) {
            return primaryBooks(requireUser(r));
        }
        if (s.length == 3 && s[0].equals("products") && s[2].equals("purchase") && m.equals("POST")) {
            return purchase(requireUser(r), lng(s[1], -1), str(r.params, "transactionId"), str(r.params, "purchaseToken"));
        }
        if (p.equals("/products/purchase") && m.equals("POST")) {
            return restore(requireUser(r), r.params.optJSONArray("productIds"), r.params.optJSONArray("purchaseTokens"));
        }
        if (p.equals("/user/purchases") && m.equals("GET")) {
            return new JSONObject().put("purchases", new JSONArray(requireUser(r).purchases));
        }
        if (p.equals("/user/userSubscriptions") && m.equals("GET")) {
            // with the purchases they belong to, as PurchaseSyncCallback reads them
            return new JSONObject().put("userSubscriptions", subscriptionsOf(requireUser(r)))
                    .put("purchases", new JSONArray(requireUser(r).purchases));
        }
        // gifts
        if (p.equals("/user/ihdas") && m.equals("GET")) {
            return fetchIhdas(requireUser(r));
        }
        if (s.length >= 3 && s[0].equals("user") && s[1].equals("userIhdas")) {
            UserRecord user = requireUser(r);
            JSONObject userIhda = null;
            for (JSONObject ui : userIhdas) {
                if (ui.optLong("id") == lng(s[2], -1) && ui.optLong("userId", -1) == id(user)) {
                    userIhda = ui;
                }
            }
            if (userIhda == null) {
                throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", "No such gift for this user");
            }
            if (s.length == 3 && m.equals("PUT")) {
                decide(user, userIhda, lng(r.params.opt("userDecisionId"), 0));
                return new JSONObject().put("userIhda", userIhda);
            }
            if (s.length == 4 && s[3].equals("report") && m.equals("POST")) {
                decide(user, userIhda, DECISION_FLAG);
                return new JSONObject().put("userIhda", userIhda);
            }
        }
        if (p.equals("/ihdas/purchase") && m.equals("POST")) {
            return purchaseIhda(requireUser(r), r);
        }
        if (p.equals("/user/redeemIhdaCode") && m.equals("GET")) {
            return redeem(requireUser(r), str(r.params, "ihdaCode"));
        }
        // other
        if (p.equals("/devices/pushNotificationToken") && m.equals("PUT")) {
            JSONObject device = device(requireUser(r), r);
            device.put("pushNotificationToken", str(r.params, "pushNotificationToken"));
            return new JSONObject().put("device", device);
        }
        if (p.equals("/appConfiguration") && m.equals("GET")) {
            return new JSONObject().put("configuration", new JSONObject()
                    .put("appConfigurationUpdateInterval", configurationInterval)
                    .put("userDataSyncInterval", userDataSyncInterval));
        }
        if (p.equals("/announcements") && m.equals("GET")) {
            JSONArray list = new JSONArray();
            long now = now();
            for (JSONObject a : announcements) {
                if (a.optLong("startDate") <= now && now <= a.optLong("endDate")) {
                    list.put(a);
                }
            }
            return new JSONObject().put("announcements", list);
        }
        throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", m + " " + p + " is not served");
    }

    // ====== users ====== //

    private UserRecord newUser(long roleId) throws Exception {
        UserRecord user = new UserRecord();
        long now = now();
        user.profile = new JSONObject().put("id", newId()).put("roleId", roleId)
                .put("inviteCode", Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8))
                .put("createdDate", now).put("modifiedDate", now);
        for (String type : USER_SCOPES) {
            Scope scope = new Scope();
            scope.id = newId();
            scope.type = type;
            user.scopes.put(type, scope);
            scopesById.put(scope.id, scope);
        }
        users.put(id(user), user);
        return user;
    }

    /** A new regular user, or the signed-in guest, who becomes one and keeps its data, when asked. */
    private UserRecord regularUser(Request r) throws Exception {
        if (bool(r.params.opt("migrateFromGuest")) && r.user != null
                && r.user.profile.optLong("roleId") == ROLE_GUEST) {
            r.user.profile.put("roleId", ROLE_REGULAR);
            return r.user;
        }
        return newUser(ROLE_REGULAR);
    }

    private JSONObject createUser(Request r) throws Exception {
        String email = str(r.params, "emailAddress");
        String password = str(r.params, "password");
        checkEmail(email, null);
        if (password == null || password.isEmpty()) {
            throw new ApiError(422, "ERROR_USER_INVALID_PASSWORD", "A password is needed");
        }
        UserRecord user = regularUser(r);
        user.profile.put("emailAddress", email);
        putIfPresent(user.profile, "firstName", str(r.params, "firstName"));
        putIfPresent(user.profile, "lastName", str(r.params, "lastName"));
        String invite = str(r.params, "inviteCode");
        for (UserRecord other : users.values()) {
            if (other != user && invite != null && invite.equals(str(other.profile, "inviteCode"))) {
                user.profile.put("referrerUserId", id(other));
            }
        }
        user.salt = Long.toHexString(random.nextLong());
        user.passwordHash = hash(user.salt, password);
        user.profile.put("modifiedDate", now());
        return loginResponse(user, r, true);
    }

    private JSONObject signInWithEmail(Request r) throws Exception {
        UserRecord user = findByEmail(str(r.params, "emailAddress"));
        String password = str(r.params, "password");
        if (user == null) {
            throw new ApiError(422, "ERROR_USER_EMAIL_ADDRESS_NOT_FOUND", "No user with this email address");
        }
        if (password == null || user.passwordHash == null || !user.passwordHash.equals(hash(user.salt, password))) {
            throw new ApiError(422, "ERROR_USER_INCORRECT_CREDENTIALS", "Wrong email address or password");
        }
        return loginResponse(user, r, false);
    }

    /**
     * Facebook, Google and Account Kit can't be asked here who a token belongs to: the token of the
     * provider's stand-in (a plain value) names the account; its user is made on first use.
     */
    private JSONObject signInWithToken(Request r) throws Exception {
        String token = str(r.params, "token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(422, "ERROR_USER_INVALID_TOKEN", "No " + str(r.params, "method") + " token");
        }
        String account = str(r.params, "method") + ":" + token;
        Long id = providerAccounts.get(account);
        if (id != null) {
            return loginResponse(users.get(id), r, false);
        }
        UserRecord user = regularUser(r);
        providerAccounts.put(account, id(user));
        return loginResponse(user, r, true);
    }

    /** The provider's account (named by its stand-in token, as at sign-in) is the user's from now on. */
    private JSONObject linkAccount(UserRecord user, Request r) throws Exception {
        String method = str(r.params, "method");
        String token = str(r.params, "token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(422, "ERROR_USER_INVALID_TOKEN", "No " + method + " token");
        }
        providerAccounts.put(method + ":" + token, id(user));
        if (method.equals("FACEBOOK") || method.equals("GOOGLE")) {
            user.profile.put(method.equals("GOOGLE") ? "googleId" : "facebookId", token);
        }
        user.profile.put("modifiedDate", now());
        return new JSONObject().put("user", userJson(user, r.token));
    }

    private JSONObject updateUser(Request r) throws Exception {
        UserRecord user = requireUser(r);
        String email = str(r.params, "emailAddress");
        if (email != null) {
            checkEmail(email, user);
            user.profile.put("emailAddress", email);
        }
        putIfPresent(user.profile, "firstName", str(r.params, "firstName"));
        putIfPresent(user.profile, "lastName", str(r.params, "lastName"));
        user.profile.put("modifiedDate", now());
        return new JSONObject().put("user", userJson(user, r.token));
    }

    private void checkEmail(String email, UserRecord self) throws ApiError {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "ERROR_USER_INVALID_EMAIL_ADDRESS", "Invalid email address");
        }
        UserRecord owner = findByEmail(email);
        if (owner != null && owner != self) {
            throw new ApiError(422, "ERROR_USER_EMAIL_ADDRESS_EXISTS", "This email address is taken");
        }
    }

    private UserRecord findByEmail(String email) {
        for (UserRecord user : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(user.profile, "emailAddress"))) {
                return user;
            }
        }
        return null;
    }

    /** A new access token (one per sign-in, so each device keeps its own) and all the user's data. */
    private JSONObject loginResponse(UserRecord user, Request r, boolean isNew) throws Exception {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, id(user));
        JSONObject userJson = userJson(user, token).put("isNew", isNew)
                .put("firebaseCustomToken", firebaseCustomToken(id(user)));
        return new JSONObject().put("user", userJson)
                .put("device", device(user, r))
                .put("sessions", new JSONArray(user.scopes.get("Sessions").records.values()))
                .put("userPreferences", new JSONArray(user.scopes.get("UserPreferences").records.values()))
                .put("purchases", new JSONArray(user.purchases))
                .put("userSubscriptions", subscriptionsOf(user));
    }

    /** A Firebase custom token as a JWT whose claims name the user's uid (unsigned: nothing checks it here). */
    private static String firebaseCustomToken(long userId) throws Exception {
        java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(new JSONObject().put("uid", "user-" + userId).toString()
                        .getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static JSONObject userJson(UserRecord user, String token) throws Exception {
        JSONObject json = new JSONObject(user.profile.toString());
        json.remove("resetCode");
        return json.put("accessToken", token);
    }

    /** The device named in the User-Agent ("... (app; model; platform version; deviceId; ...)"). */
    private JSONObject device(UserRecord user, Request r) throws Exception {
        String agent = r.headers.get("user-agent");
        String model = null, deviceId = "unknown";
        if (agent != null && agent.indexOf('(') >= 0) {
            String[] parts = agent.substring(agent.indexOf('(') + 1).split(";");
            if (parts.length > 3) {
                model = parts[1].trim();
                deviceId = parts[3].trim();
            }
        }
        JSONObject device = user.devices.get(deviceId);
        if (device == null) {
            long now = now();
            device = new JSONObject().put("id", newId()).put("uniqueIdentifier", deviceId).put("name", model)
                    .put("createdDate", now).put("modifiedDate", now);
            user.devices.put(deviceId, device);
        }
        return device;
    }

    // ====== sync ====== //

    private JSONObject appScope(int index) throws Exception {
        return new JSONObject().put("id", appScopeBase + index).put("type", APP_SCOPES[index]).put("version", 0);
    }

    /** The changes after the version, grouped by record type, with the scope's version. */
    private static JSONObject pull(Scope scope, long after) throws Exception {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject entry : scope.log) {
            if (entry.getLong("version") <= after) {
                continue;
            }
            JSONObject item = entry.getJSONObject("item");
            String key = entry.optString("groupType") + "\u0000" + item.optString("type");
            JSONObject group = groups.get(key);
            if (group == null) {
                group = new JSONObject().put("type", entry.opt("groupType")).put("items", new JSONArray());
                groups.put(key, group);
            }
            group.getJSONArray("items").put(item);
        }
        return new JSONObject().put("type", scope.type).put("version", scope.version)
                .put("applyMode", "AUTOMATIC").put("items", new JSONArray(groups.values()));
    }

    /** Appends the pushed changes under the next version and applies them to the records. */
    private void push(Scope scope, JSONObject batch) throws Exception {
        if (batch == null) {
            throw new ApiError(400, "ERROR_SERVER_BAD_REQUEST", "syncScopeChanges is missing");
        }
        if (batch.optLong("version", -1) < scope.version) {
            throw new ApiError(409, "ERROR_SYNC_CONFLICT", "Scope " + scope.type + " is at version "
                    + scope.version + ", pull first");
        }
        List<JSONObject[]> changes = new ArrayList<>(); // {group type holder, item}
        JSONArray groups = batch.optJSONArray("items");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray items = group.optJSONArray("items");
            if (items == null) {
                changes.add(new JSONObject[]{null, group});
            } else {
                for (int j = 0; j < items.length(); j++) {
                    changes.add(new JSONObject[]{group, items.getJSONObject(j)});
                }
            }
        }
        if (changes.isEmpty()) {
            return;
        }
        long version = Math.max(scope.version, batch.optLong("version")) + 1;
        for (JSONObject[] change : changes) {
            JSONObject item = change[1];
            String changeType = str(item, "changeType");
            if (!"NEW".equals(changeType) && !"UPDATE".equals(changeType) && !"DELETE".equals(changeType)) {
                throw new ApiError(400, "ERROR_SERVER_BAD_REQUEST", "Unknown changeType " + changeType);
            }
            JSONObject entry = new JSONObject().put("version", version).put("item", item);
            if (change[0] != null) {
                entry.put("groupType", change[0].opt("type"));
            }
            scope.log.add(entry);
            String key = item.optString("type") + "/" + item.optLong("id");
            JSONObject data = item.optJSONObject("data");
            if ("DELETE".equals(changeType)) {
                scope.records.remove(key);
            } else {
                JSONObject record = scope.records.get(key);
                if (record == null || "NEW".equals(changeType)) {
                    record = new JSONObject();
                    scope.records.put(key, record);
                }
                for (Iterator<String> it = data == null ? new ArrayList<String>().iterator() : data.keys(); it.hasNext(); ) {
                    String k = it.next();
                    record.put(k, data.get(k));
                }
                record.put("id", item.optLong("id"));
            }
        }
        scope.version = version;
    }

    // ====== products and purchases ====== //

    private JSONObject product(long productId) throws ApiError {
        JSONObject product = products.get(productId);
        if (product == null) {
            throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", "No product " + productId);
        }
        return product;
    }

    private static boolean isFree(JSONObject product) {
        return product.optDouble("price", 1) == 0;
    }

    private static JSONObject purchaseOf(UserRecord user, long productId) {
        for (JSONObject purchase : user.purchases) {
            if (purchase.optLong("productId") == productId) {
                return purchase;
            }
        }
        return null;
    }

    /** Records a purchase (and, for a subscription product, the user subscription it starts). */
    private JSONObject record(UserRecord user, JSONObject product, long origin, Long originId) throws Exception {
        long now = now();
        JSONObject purchase = new JSONObject().put("id", newId()).put("userId", id(user))
                .put("productId", product.getLong("id")).put("purchaseOriginTypeId", origin)
                .put("shareable", 0).put("createdDate", now).put("modifiedDate", now);
        if (originId != null) {
            purchase.put("purchaseOriginId", originId.longValue());
        }
        user.purchases.add(purchase);
        if (product.optLong("productItemTypeId") == TYPE_SUBSCRIPTION) {
            JSONObject plan = subscriptionPlans.get(product.optLong("itemId"));
            long durationId = plan == null ? 0 : plan.optLong("subscriptionDurationId");
            long days = durationId == 1 ? 7 : durationId == 2 ? 14 : durationId == 3 ? 30 : durationId == 4 ? 365 : 0;
            user.subscriptions.add(new JSONObject().put("id", newId()).put("subscriptionId", product.optLong("itemId"))
                    .put("subscriptionStatusId", SUBSCRIPTION_ACTIVE).put("purchaseId", purchase.getLong("id"))
                    .put("duration", durationId).put("startDate", now).put("endDate", now + days * 86400L)
                    .put("createdDate", now).put("modifiedDate", now));
        }
        return purchase;
    }

    private JSONObject subscriptionFor(UserRecord user, JSONObject purchase) {
        for (JSONObject sub : user.subscriptions) {
            if (purchase != null && sub.optLong("purchaseId") == purchase.optLong("id")) {
                return sub;
            }
        }
        return null;
    }

    /** A free product is recorded as it is; a paid one only with a transaction the store verifies. */
    private JSONObject purchase(UserRecord user, long productId, String transactionId, String purchaseToken)
            throws Exception {
        JSONObject product = product(productId);
        JSONObject purchase = purchaseOf(user, productId);
        if (purchase == null) {
            if (isFree(product)) {
                purchase = record(user, product, ORIGIN_FREE, null);
            } else if (transactionId != null && purchaseToken != null
                    && storeVerifier.verify(productId, transactionId, purchaseToken)) {
                purchase = record(user, product, ORIGIN_IAP, null);
            } else {
                throw new ApiError(402, "ERROR_PURCHASE_NOT_VERIFIED",
                        "The store has not verified a payment for product " + productId);
            }
        }
        JSONObject response = new JSONObject().put("purchase", purchase);
        JSONObject sub = subscriptionFor(user, purchase);
        if (sub != null) {
            response.put("userSubscription", sub);
        }
        return response;
    }

    /** Restore: the products the user owns or that are free or verified with one of the tokens. */
    private JSONObject restore(UserRecord user, JSONArray productIds, JSONArray purchaseTokens) throws Exception {
        JSONArray purchases = new JSONArray();
        JSONArray subs = new JSONArray();
        for (int i = 0; productIds != null && i < productIds.length(); i++) {
            long productId = productIds.getLong(i);
            JSONObject product = products.get(productId);
            JSONObject purchase = purchaseOf(user, productId);
            if (purchase == null && product != null) {
                if (isFree(product)) {
                    purchase = record(user, product, ORIGIN_FREE, null);
                } else {
                    for (int t = 0; purchaseTokens != null && t < purchaseTokens.length() && purchase == null; t++) {
                        if (storeVerifier.verify(productId, null, purchaseTokens.optString(t))) {
                            purchase = record(user, product, ORIGIN_IAP, null);
                        }
                    }
                }
            }
            if (purchase != null) {
                purchases.put(purchase);
                JSONObject sub = subscriptionFor(user, purchase);
                if (sub != null) {
                    subs.put(sub);
                }
            }
        }
        return new JSONObject().put("purchases", purchases).put("userSubscriptions", subs);
    }

    private static JSONArray subscriptionsOf(UserRecord user) throws Exception {
        long now = now();
        for (JSONObject sub : user.subscriptions) {
            if (sub.optLong("subscriptionStatusId") == SUBSCRIPTION_ACTIVE && sub.optLong("endDate") < now) {
                sub.put("subscriptionStatusId", SUBSCRIPTION_EXPIRED).put("modifiedDate", now);
            }
        }
        return new JSONArray(user.subscriptions);
    }

    /**
     * The free verse and word books whose database the download host has, by priority: the
     * first two shown verse books fill the book panel columns, the first word book is the word
     * translation and the second the transliteration. With the user's purchases of them.
     */
    private JSONObject primaryBooks(UserRecord user) throws Exception {
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject product : products.values()) {
            long type = product.optLong("productItemTypeId");
            if ((type == TYPE_VERSE_BOOK || type == TYPE_WORD_BOOK) && isFree(product)
                    && bookFile(type, product.optLong("itemId")).isFile()) {
                books.add(product);
            }
        }
        java.util.Collections.sort(books, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("priority"), a.optLong("priority"));
            }
        });
        JSONArray list = new JSONArray();
        JSONArray purchases = new JSONArray();
        int column = 0, wordBooks = 0;
        for (JSONObject product : books) {
            JSONObject json = new JSONObject(product.toString());
            boolean verse = product.optLong("productItemTypeId") == TYPE_VERSE_BOOK;
            long panel = verse && product.optLong("hidden") == 0 && column < 2 ? ++column : 0;
            int word = verse ? 0 : ++wordBooks;
            list.put(json.put("bookPanelColumn", panel).put("isWordTranslation", word == 1)
                    .put("isWordTransliteration", word == 2));
            JSONObject purchase = purchaseOf(user, product.getLong("id"));
            if (purchase != null) {
                purchases.put(purchase);
            }
        }
        return new JSONObject().put("products", list).put("purchases", purchases);
    }

    // ====== gifts (ihdas) ====== //

    private JSONObject acceptsIhda(Request r) throws Exception {
        String email = str(r.params, "emailAddress");
        String phone = str(r.params, "phoneNumber");
        long productId = lng(r.params.opt("productId"), -1);
        for (UserRecord user : users.values()) {
            boolean same = (email != null && email.equalsIgnoreCase(str(user.profile, "emailAddress")))
                    || (phone != null && phone.equals(str(user.profile, "phoneNumber")));
            if (same && purchaseOf(user, productId) != null) {
                return new JSONObject().put("acceptsIhda", false);
            }
        }
        return new JSONObject().put("acceptsIhda", true);
    }

    /**
     * Records a gift the user pays for: its product must be free or its payment verified by the
     * store. The recipients get it when they accept it (or redeem the gift's code).
     */
    private JSONObject purchaseIhda(UserRecord user, Request r) throws Exception {
        JSONObject info = r.params.optJSONObject("ihdaInfo");
        if (info == null || info.optJSONObject("ihda") == null) {
            throw new ApiError(400, "ERROR_SERVER_BAD_REQUEST", "ihdaInfo.ihda is missing");
        }
        JSONObject product = product(lng(r.params.opt("productId"), -1));
        boolean paid = !isFree(product);
        if (paid && !storeVerifier.verify(product.getLong("id"), str(r.params, "transactionId"),
                str(r.params, "purchaseToken"))) {
            throw new ApiError(402, "ERROR_PURCHASE_NOT_VERIFIED", "The store has not verified the gift's payment");
        }
        JSONObject ihda = info.getJSONObject("ihda");
        long ihdaId = ihda.getLong("id");
        if (ihdas.containsKey(ihdaId)) {
            return new JSONObject().put("ihda", ihdas.get(ihdaId));
        }
        ihda.put("creatorId", id(user)).put("ihdaStateId", IHDA_SENT).put("paid", paid)
                .put("ihdaCode", Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8).toUpperCase(Locale.ENGLISH));
        ihdas.put(ihdaId, ihda);
        addAll(ihdaItems, info.optJSONArray("ihdaItems"));
        addAll(ihdaCampaigns, info.optJSONArray("ihdaCampaigns"));
        JSONArray entries = info.optJSONArray("userIhdas");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            entry.remove("userId");
            entry.put("userDecisionId", 0);
            userIhdas.add(entry);
        }
        JSONArray images = info.optJSONArray("ihdaImages");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            ihdaImages.put(image.getLong("id"), image);
            byte[] file = r.files.get("ihdaImage-" + image.getLong("id"));
            if (file != null) {
                ihdaImageFiles.put(image.getLong("id"), file);
            }
        }
        return new JSONObject().put("ihda", ihda);
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    /** The user's sent gifts and the gifts addressed to the user (matched by email, phone or Facebook id). */
    private JSONObject fetchIhdas(UserRecord user) throws Exception {
        for (JSONObject entry : userIhdas) {
            if (!entry.has("userId") && addressedTo(entry, user)) {
                entry.put("userId", id(user));
            }
        }
        Map<Long, JSONObject> ihdaList = new LinkedHashMap<>();
        JSONArray entries = new JSONArray();
        JSONArray campaigns = new JSONArray();
        Map<Long, JSONObject> images = new LinkedHashMap<>();
        for (JSONObject ihda : ihdas.values()) {
            if (ihda.optLong("creatorId") == id(user)) {
                ihdaList.put(ihda.getLong("id"), ihda);
            }
        }
        for (JSONObject entry : userIhdas) {
            if (entry.optLong("userId", -1) == id(user) || ihdaList.containsKey(entry.optLong("ihdaId"))) {
                entries.put(entry);
                ihdaList.put(entry.optLong("ihdaId"), ihdas.get(entry.optLong("ihdaId")));
                putImage(images, entry.optLong("ihdaImageId"));
            }
        }
        for (JSONObject campaign : ihdaCampaigns) {
            if (ihdaList.containsKey(campaign.optLong("ihdaId"))
                    && ihdas.get(campaign.optLong("ihdaId")).optLong("creatorId") == id(user)) {
                campaigns.put(campaign);
                putImage(images, campaign.optLong("ihdaImageId"));
            }
        }
        return new JSONObject().put("ihdas", new JSONArray(ihdaList.values())).put("userIhdas", entries)
                .put("ihdaCampaigns", campaigns).put("ihdaImages", new JSONArray(images.values()));
    }

    private void putImage(Map<Long, JSONObject> images, long imageId) {
        if (ihdaImages.containsKey(imageId)) {
            images.put(imageId, ihdaImages.get(imageId));
        }
    }

    private static boolean addressedTo(JSONObject entry, UserRecord user) {
        String[] keys = {"emailAddress", "phoneNumber", "facebookId"};
        for (String key : keys) {
            String mine = str(user.profile, key);
            if (mine != null && mine.equalsIgnoreCase(str(entry, key))) {
                return true;
            }
        }
        return false;
    }

    /** Stores the decision; accepting grants the gift's products (once). */
    private JSONObject decide(UserRecord user, JSONObject entry, long decision) throws Exception {
        boolean accepted = entry.optLong("userDecisionId") == DECISION_ACCEPT;
        entry.put("userDecisionId", decision).put("modifiedDate", now());
        if (decision == DECISION_ACCEPT && !accepted) {
            JSONObject ihda = ihdas.get(entry.optLong("ihdaId"));
            return grantItems(user, ihda, ihda.optBoolean("paid") ? ORIGIN_PAID_IHDA : ORIGIN_FREE_IHDA);
        }
        return null;
    }

    private JSONObject grantItems(UserRecord user, JSONObject ihda, long origin) throws Exception {
        JSONObject sub = null;
        for (JSONObject item : ihdaItems) {
            JSONObject product = products.get(item.optLong("productId"));
            if (item.optLong("ihdaId") == ihda.optLong("id") && product != null
                    && purchaseOf(user, product.getLong("id")) == null) {
                JSONObject purchase = record(user, product, origin, ihda.getLong("id"));
                sub = subscriptionFor(user, purchase) != null ? subscriptionFor(user, purchase) : sub;
            }
        }
        return sub;
    }

    /**
     * A gift's code accepts the user's own undecided place in it (a recipient named by e-mail, phone
     * or Facebook id, as a free gift's are), else gives one of its campaign places (while the
     * campaign runs) to the user.
     */
    private JSONObject redeem(UserRecord user, String code) throws Exception {
        JSONObject ihda = null;
        for (JSONObject candidate : ihdas.values()) {
            if (code != null && code.equalsIgnoreCase(candidate.optString("ihdaCode"))) {
                ihda = candidate;
            }
        }
        if (ihda == null) {
            throw new ApiError(422, "ERROR_IHDA_INVALID_CODE", "No gift has this code");
        }
        if (ihda.optLong("creatorId") == id(user)) {
            throw new ApiError(422, "ERROR_IHDA_CANT_SEND_FREE_IHDA_TO_SELF", "This is your own gift");
        }
        JSONObject named = null;
        for (JSONObject entry : userIhdas) {
            boolean mine = entry.optLong("userId", -1) == id(user) || (!entry.has("userId") && addressedTo(entry, user));
            if (entry.optLong("ihdaId") == ihda.getLong("id") && mine && entry.optLong("userDecisionId") != 0) {
                throw new ApiError(422, "ERROR_IHDA_USER_ALREADY_HAS_IHDA", "You have this gift already");
            }
            named = entry.optLong("ihdaId") == ihda.getLong("id") && mine ? entry : named;
        }
        if (named != null) {
            JSONObject sub = decide(user, named.put("userId", id(user)), DECISION_ACCEPT);
            return redeemed(ihda, named, named.optLong("ihdaImageId"), sub);
        }
        long now = now();
        JSONObject campaign = null;
        for (JSONObject c : ihdaCampaigns) {
            boolean running = (!c.has("startDate") || c.optLong("startDate") <= now)
                    && (!c.has("endDate") || now <= c.optLong("endDate"));
            if (c.optLong("ihdaId") == ihda.getLong("id") && running && c.optLong("count") > 0 && campaign == null) {
                campaign = c;
            }
        }
        if (campaign == null) {
            throw new ApiError(422, "ERROR_IHDA_USER_LIMIT_EXCEEDED", "This gift has no places left");
        }
        campaign.put("count", campaign.optLong("count") - 1).put("modifiedDate", now);
        JSONObject entry = new JSONObject().put("id", newId()).put("ihdaId", ihda.getLong("id"))
                .put("ihdaImageId", campaign.optLong("ihdaImageId")).put("userId", id(user))
                .put("userDecisionId", DECISION_ACCEPT).put("createdDate", now).put("modifiedDate", now);
        userIhdas.add(entry);
        return redeemed(ihda, entry, campaign.optLong("ihdaImageId"), grantItems(user, ihda, ORIGIN_CAMPAIGN_IHDA));
    }

    /** The redeemed gift, its items, the user's place, its image and the subscription it started. */
    private JSONObject redeemed(JSONObject ihda, JSONObject entry, long imageId, JSONObject sub) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject item : ihdaItems) {
            if (item.optLong("ihdaId") == ihda.getLong("id")) {
                items.put(item);
            }
        }
        JSONObject response = new JSONObject().put("ihda", ihda).put("ihdaItems", items).put("userIhda", entry);
        if (ihdaImages.containsKey(imageId)) {
            response.put("ihdaImage", ihdaImages.get(imageId));
        }
        if (sub != null) {
            response.put("userSubscription", sub);
        }
        return response;
    }

    // ====== share pages (the links AnnouncementService and IhdaApi build) ====== //

    private String page(String kind, long id) throws Exception {
        JSONObject item = null;
        if (kind.equals("ihdas")) {
            item = ihdas.get(id);
        } else {
            for (JSONObject a : announcements) {
                if (a.optLong("id") == id) {
                    item = a;
                }
            }
        }
        if (item == null) {
            throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", "No " + kind + " " + id);
        }
        String title = str(item, "title");
        String text = kind.equals("ihdas") ? str(item, "muhdiName") : str(item, "summary");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1><p>" + html(text) + "</p></body></html>";
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ====== download host ====== //

    private void download(HttpExchange exchange, String path) throws Exception {
        try {
            Request r = parse(exchange);
            Matcher m;
            byte[] content = null;
            File file = null;
            synchronized (this) {
                if ((m = Pattern.compile("/mushafs/(\\d+)/database").matcher(path)).matches()) {
                    file = new File(filesDir, String.format(Locale.ENGLISH, "mushaf-%03d.dbx", Long.parseLong(m.group(1))));
                } else if ((m = Pattern.compile("/mushafs/(\\d+)/fonts/(\\d+)/font").matcher(path)).matches()) {
                    file = new File(filesDir, String.format(Locale.ENGLISH, "mushaf-%03d-font-%03d.ttf",
                            Long.parseLong(m.group(1)), Long.parseLong(m.group(2))));
                } else if ((m = Pattern.compile("(/user)?/books/(verseBooks|wordBooks)/(\\d+)(/database)?").matcher(path)).matches()
                        && (m.group(1) == null) == (m.group(4) == null)) {
                    long type = m.group(2).equals("verseBooks") ? TYPE_VERSE_BOOK : TYPE_WORD_BOOK;
                    long bookId = Long.parseLong(m.group(3));
                    if (m.group(1) != null) {
                        requireUser(r);
                    }
                    checkBookAccess(r.user, type, bookId);
                    file = bookFile(type, bookId);
                } else if ((m = Pattern.compile("/ihdas/images/(\\d+)/image").matcher(path)).matches()) {
                    content = ihdaImageFiles.get(Long.parseLong(m.group(1)));
                } else if ((m = Pattern.compile("/announcements/(\\d+)/image").matcher(path)).matches()) {
                    content = announcementImages.get(Long.parseLong(m.group(1)));
                } else if ((m = Pattern.compile("/recitations/\\d+/surahs/(\\d+)(/parts/\\d+)?/audio").matcher(path)).matches()) {
                    // a part is the track file itself; a surah comes zipped as its one part
                    content = MediaFiles.sound(30);
                    if (m.group(2) == null) {
                        content = MediaFiles.zip(String.format(Locale.ENGLISH, "%03d-01.mp4", Long.parseLong(m.group(1))), content);
                    }
                } else if ((m = Pattern.compile("/videos/\\d+/sample/video").matcher(path)).matches()) {
                    content = MediaFiles.sound(10);
                } else if ((m = Pattern.compile("/user/videos/(\\d+)/(stream|video)").matcher(path)).matches()) {
                    checkVideoAccess(requireUser(r), Long.parseLong(m.group(1)));
                    content = MediaFiles.sound(30);
                }
            }
            if (file != null && file.isFile()) {
                content = Files.readAllBytes(file.toPath());
            }
            if (content == null) {
                // images: this host has no such files
                throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", "No file for " + path);
            }
            sendBytes(exchange, 200, "application/octet-stream", content);
        } catch (ApiError e) {
            sendError(exchange, e.status, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(exchange, 500, "ERROR_SERVER_INTERNAL", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private File bookFile(long type, long bookId) {
        return new File(filesDir, String.format(Locale.ENGLISH, type == TYPE_VERSE_BOOK ? "verse-book-%03d.dbx"
                : "word-book-%03d.dbx", bookId));
    }

    /** A book is served when its product is free or the user has bought it. */
    private void checkBookAccess(UserRecord user, long type, long bookId) throws ApiError {
        for (JSONObject product : products.values()) {
            if (product.optLong("productItemTypeId") == type && product.optLong("itemId") == bookId) {
                if (isFree(product) || (user != null && purchaseOf(user, product.optLong("id")) != null)) {
                    return;
                }
                throw new ApiError(403, "ERROR_CLIENT_FORBIDDEN", "The book is not purchased");
            }
        }
        throw new ApiError(404, "ERROR_SERVER_RESOURCE_NOT_FOUND", "No product sells this book");
    }

    /** A user's video is served when its product is free or the user has bought it. */
    private void checkVideoAccess(UserRecord user, long videoId) throws ApiError {
        for (JSONObject product : products.values()) {
            if (product.optLong("productItemTypeId") == TYPE_VIDEO && product.optLong("itemId") == videoId
                    && (isFree(product) || purchaseOf(user, product.optLong("id")) != null)) {
                return;
            }
        }
        throw new ApiError(403, "ERROR_CLIENT_FORBIDDEN", "The video is not purchased");
    }

    /** Records the user's purchase of a product, as a store's confirmed payment would (tests only). */
    public synchronized void recordPurchase(long userId, long productId) throws Exception {
        for (UserRecord user : users.values()) {
            if (id(user) == userId) {
                record(user, products.get(productId), ORIGIN_IAP, null);
            }
        }
    }

    /** A sent gift's code, which the real server e-mails to its recipients (tests only). */
    public synchronized String ihdaCode(long ihdaId) {
        return ihdas.get(ihdaId).optString("ihdaCode");
    }

    // ====== helpers ====== //

    private long newId() {
        return nextId++;
    }

    private static long id(UserRecord user) {
        return user.profile.optLong("id");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The string at key, or null when it is missing or JSON null. */
    static String str(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    static long lng(Object value, long fallback) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? fallback : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean bool(Object value) {
        return value instanceof Boolean ? (Boolean) value
                : value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    private static void putIfPresent(JSONObject json, String key, String value) throws Exception {
        if (value != null && !value.isEmpty()) {
            json.put(key, value);
        }
    }

    private static String hash(String salt, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
