// Stand-in for the medical portal server, for runs and tests only: it is not the real portal and serves only the fictional data in stubs/host/portal-data.json.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small working replacement for the portal (see ../shared/portal.md). It serves HTTPS on
 * 127.0.0.1 with the self-signed key in stubs/host/portal-server.jks and answers from the data in
 * stubs/host/portal-data.json: installations, users, per-method list data keyed by request
 * params, and the documents and images under stubs/host/files.
 *
 * <ul>
 *   <li>{@code POST /api/ping}: {"pong":[{"pong":"pong"}]}.</li>
 *   <li>{@code POST /api/token}: checks login, installation and password; issues a random
 *       bearer token or answers 400 invalid_grant.</li>
 *   <li>{@code POST /api/runanonymous}: only spzIBWAnonymous…, getApplicationInstallation and
 *       spzIBWApplicationDetails; every other method gets 400.</li>
 *   <li>{@code POST /api/run}: needs an issued token (401 otherwise); spi… calls are recorded.</li>
 *   <li>{@code GET /agreement.html} (and the other pages of the data file).</li>
 * </ul>
 * Every request, served or refused, is logged.
 */
public final class PortalServer {

    /** One logged request. */
    public static final class Served {
        /** "/ping", "/token", "/run", "/runanonymous" (relative to /api), or a page path such as "/agreement.html". */
        public final String path;
        /** The "name" of the JSON body exactly as sent; null for ping, token, pages and unreadable bodies. */
        public final String method;
        /** The request's params in order (name to value); empty when there are none. */
        public final Map<String, String> params;
        /** The installation the request named; null when it named none. */
        public final String installationId;
        /** The HTTP status that was answered. */
        public final int status;

        Served(String path, String method, Map<String, String> params, String installationId, int status) {
            this.path = path;
            this.method = method;
            this.params = params;
            this.installationId = installationId;
            this.status = status;
        }

        @Override
        public String toString() {
            return "Served{" + path + " " + status + ", method=" + method + ", params=" + params
                    + ", installationId=" + installationId + "}";
        }
    }

    private static final String STUB_DIR = "stubs/host";
    private static final String DATA_FILE = "portal-data.json";
    private static final String KEY_STORE = "portal-server.jks";
    private static final char[] KEY_PASSWORD = "portalstub".toCharArray();
    private static final String KEY_ALIAS = "portal";

    private static final String PONG = "{\"pong\":[{\"pong\":\"pong\"}]}";
    private static final String SPI_OK = "{\"result\":[{\"ok\":1}]}";
    private static final long TOKEN_LIFETIME_SECONDS = 86400;
    private static final String WRONG_CREDENTIALS = "The user name or password is incorrect.";
    private static final DateTimeFormatter STAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);

    private static PortalServer sShared;

    /** The one server of this class loader, started on a free port on the first call. */
    public static synchronized PortalServer shared() {
        if (sShared == null) {
            PortalServer server = new PortalServer(new File(STUB_DIR));
            server.start();
            sShared = server;
        }
        return sShared;
    }

    // ---------------------------------------------------------------- data

    private static final class User {
        final String login;
        final String password;
        final String name;
        final Integer menuExpanded;

        User(String login, String password, String name, Integer menuExpanded) {
            this.login = login;
            this.password = password;
            this.name = name;
            this.menuExpanded = menuExpanded;
        }
    }

    private static final class Installation {
        final String applicationGuid;
        final String name;
        final String guid;
        final List<User> users = new ArrayList<>();

        Installation(String applicationGuid, String name, String guid) {
            this.applicationGuid = applicationGuid;
            this.name = name;
            this.guid = guid;
        }
    }

    private static final class StoredFile {
        /** documentID for documents, the image name for images. */
        final String key;
        /** The name served in the answer's "name". */
        final String name;
        final File file;
        final boolean image;

        StoredFile(String key, String name, File file, boolean image) {
            this.key = key;
            this.name = name;
            this.file = file;
            this.image = image;
        }
    }

    private static final class Entry {
        final Map<String, String> params;
        final JsonElement answer;

        Entry(Map<String, String> params, JsonElement answer) {
            this.params = params;
            this.answer = answer;
        }
    }

    private static final class Session {
        final User user;
        final Installation installation;
        final long issuedAtMillis;

        Session(User user, Installation installation, long issuedAtMillis) {
            this.user = user;
            this.installation = installation;
            this.issuedAtMillis = issuedAtMillis;
        }
    }

    /** An answer with its status, before it is sent. */
    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final File mDir;
    private final List<Installation> mInstallations = new ArrayList<>();
    private final Map<String, String> mPages = new LinkedHashMap<>();
    private final List<StoredFile> mDocuments = new ArrayList<>();
    private final List<StoredFile> mImages = new ArrayList<>();
    /** Current stamp ("dlc") per stored file. */
    private final Map<StoredFile, String> mStamps = new LinkedHashMap<>();
    private JsonObject mUserMenu;
    private JsonObject mGuestMenu;
    /** Method name (trimmed, lower case) to its entries in file order. */
    private final Map<String, List<Entry>> mMethods = new LinkedHashMap<>();

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Session> mTokens = new ConcurrentHashMap<>();
    private final List<Served> mLog = new ArrayList<>();
    private final SSLContext mSslContext;
    private final ExecutorService mExecutor;

    private HttpsServer mServer;
    private int mPort;

    private PortalServer(File dir) {
        mDir = dir;
        loadData(new File(dir, DATA_FILE));
        mSslContext = createSslContext(new File(dir, KEY_STORE));
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "portal-stub-" + mCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    // ---------------------------------------------------------------- public API

    /** "https://localhost:PORT/api". */
    public String baseUrl() {
        return rootUrl() + "/api";
    }

    /** Absolute URL of the agreement page the server serves itself. */
    public String agreementUrl() {
        return rootUrl() + "/agreement.html";
    }

    /** Starts serving again on the same port; does nothing while it is running. */
    public synchronized void start() {
        if (mServer != null) {
            return;
        }
        IOException last = null;
        for (int attempt = 0; attempt < 40; attempt++) {
            try {
                HttpsServer server = HttpsServer.create(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(mSslContext));
                server.createContext("/api", this::handleApi);
                server.createContext("/", this::handlePage);
                server.setExecutor(mExecutor);
                startOnDaemonThread(server);
                mPort = server.getAddress().getPort();
                mServer = server;
                return;
            } catch (BindException e) {
                // the port of a just stopped server can take a moment to become free again
                last = e;
                pause(50);
            } catch (IOException e) {
                throw new IllegalStateException("portal stand-in could not start", e);
            }
        }
        throw new IllegalStateException("portal stand-in could not bind port " + mPort, last);
    }

    /** Stops serving (connections are refused) until {@link #start()}; issued tokens stay valid. */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** A copy of the request log, oldest first. */
    public List<Served> requests() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    public void clearLog() {
        synchronized (mLog) {
            mLog.clear();
        }
    }

    /** The spi… calls that /run served, oldest first. */
    public List<Served> recordedActions() {
        List<Served> result = new ArrayList<>();
        for (Served served : requests()) {
            if ("/run".equals(served.path) && served.status == 200 && isSpi(served.method)) {
                result.add(served);
            }
        }
        return result;
    }

    /**
     * Gives a served document or image a new, later stamp ("dlc"). The name is a documentID, a
     * document's file name or an image name.
     */
    public void touchFile(String name) {
        boolean found = false;
        synchronized (mStamps) {
            for (StoredFile file : mStamps.keySet()) {
                if (file.key.equalsIgnoreCase(name) || file.name.equalsIgnoreCase(name)) {
                    mStamps.put(file, laterStamp(mStamps.get(file)));
                    found = true;
                }
            }
        }
        if (!found) {
            throw new IllegalArgumentException("no served document or image named " + name);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private String rootUrl() {
        return "https://localhost:" + mPort;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        if (path.isEmpty()) {
            path = "/";
        }
        String method = null;
        Map<String, String> params = new LinkedHashMap<>();
        String installationId = null;
        Reply reply;
        try {
            String route = path.toLowerCase(Locale.ROOT);
            boolean known = route.equals("/ping") || route.equals("/token") || route.equals("/run")
                    || route.equals("/runanonymous");
            if (!known) {
                reply = error(404, "not_found", "No such API: " + path);
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                reply = error(405, "method_not_allowed", "Use POST.");
            } else {
                String body = readBody(exchange);
                if (route.equals("/ping")) {
                    installationId = pingInstallation(body);
                    reply = new Reply(200, PONG);
                } else if (route.equals("/token")) {
                    Map<String, String> form = parseTokenBody(body);
                    String userName = form.get("UserName");
                    if (userName != null) {
                        params.put("UserName", userName);
                        int at = userName.lastIndexOf("@@@");
                        if (at >= 0) {
                            installationId = userName.substring(at + 3);
                        }
                    }
                    if (form.containsKey("grant_type")) {
                        params.put("grant_type", form.get("grant_type"));
                    }
                    reply = token(form);
                } else {
                    JsonObject request = parseObject(body);
                    if (request == null) {
                        reply = error(400, "invalid_request", "The body is not a JSON request.");
                    } else {
                        method = string(request, "name");
                        installationId = string(request, "installationId");
                        readParams(request, params);
                        if (route.equals("/run")) {
                            reply = run(exchange.getRequestHeaders().getFirst("Authorization"),
                                    method, params, installationId);
                        } else {
                            reply = runAnonymous(method, params, installationId);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            reply = error(500, "server_error", String.valueOf(e));
        }
        log(path, method, params, installationId, reply.status);
        send(exchange, reply.status, "application/json; charset=utf-8", reply.body);
    }

    private void handlePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/") ? path.substring(1) : path;
        String page = mPages.get(name);
        int status;
        String body;
        String type = "text/html; charset=utf-8";
        if (page == null) {
            status = 404;
            body = "<!DOCTYPE html><html><body><h1>404</h1><p>Not found.</p></body></html>";
        } else if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            status = 405;
            body = "";
        } else {
            status = 200;
            body = page;
        }
        log(path, null, new LinkedHashMap<String, String>(), null, status);
        send(exchange, status, type, body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
            exchange.close();
        }
    }

    private void log(String path, String method, Map<String, String> params, String installationId, int status) {
        synchronized (mLog) {
            mLog.add(new Served(path, method, params, installationId, status));
        }
    }

    // ---------------------------------------------------------------- ping and token

    private String pingInstallation(String body) {
        JsonObject object = parseObject(body);
        return object == null ? null : string(object, "installationId");
    }

    private Reply token(Map<String, String> form) {
        String userName = form.get("UserName");
        String password = form.get("Password");
        String grantType = form.get("grant_type");
        if (grantType == null || userName == null || password == null) {
            return error(400, "invalid_request", "UserName, Password and grant_type are required.");
        }
        if (!"password".equals(grantType)) {
            return error(400, "unsupported_grant_type", "Only grant_type=password is supported.");
        }
        int at = userName.lastIndexOf("@@@");
        if (at < 0) {
            return error(400, "invalid_grant", WRONG_CREDENTIALS);
        }
        String login = userName.substring(0, at);
        Installation installation = findInstallation(userName.substring(at + 3));
        User user = installation == null ? null : findUser(installation, login);
        if (user == null || !user.password.equals(password)) {
            return error(400, "invalid_grant", WRONG_CREDENTIALS);
        }
        byte[] random = new byte[24];
        mRandom.nextBytes(random);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        mTokens.put(token, new Session(user, installation, System.currentTimeMillis()));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        return new Reply(200, mGson.toJson(answer));
    }

    /**
     * The body is read as a URL-encoded form, as an OAuth token endpoint reads it:
     * UserName=login@@@installation&Password=…&grant_type=…, each value decoded.
     */
    static Map<String, String> parseTokenBody(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        String b = body == null ? "" : body.trim();
        for (String pair : b.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (name.equalsIgnoreCase("username")) {
                name = "UserName";
            } else if (name.equalsIgnoreCase("password")) {
                name = "Password";
            } else if (name.equalsIgnoreCase("grant_type")) {
                name = "grant_type";
            }
            form.put(name, value);
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- run

    private Reply runAnonymous(String method, Map<String, String> params, String installationId) {
        if (method == null || method.trim().isEmpty()) {
            return error(400, "invalid_request", "The request has no method name.");
        }
        String name = method.trim();
        String lower = name.toLowerCase(Locale.ROOT);
        boolean anonymous = lower.startsWith("spzibwanonymous")
                || lower.equals("getapplicationinstallation")
                || lower.equals("spzibwapplicationdetails");
        if (!anonymous) {
            return error(400, "not_anonymous", "The method " + name + " needs a signed-in user.");
        }
        if (!lower.equals("getapplicationinstallation") && findInstallation(installationId) == null) {
            return error(400, "unknown_installation", "The installation '" + installationId + "' is not known.");
        }
        return dispatch(name, params, null);
    }

    private Reply run(String authorization, String method, Map<String, String> params, String installationId) {
        Session session = session(authorization);
        if (session == null) {
            return error(401, "unauthorized", "Authorization has been denied for this request.");
        }
        if (installationId != null && !installationId.trim().isEmpty()
                && !session.installation.guid.equalsIgnoreCase(installationId.trim())) {
            return error(401, "unauthorized", "The token was not issued for installation '" + installationId + "'.");
        }
        if (method == null || method.trim().isEmpty()) {
            return error(400, "invalid_request", "The request has no method name.");
        }
        return dispatch(method.trim(), params, session.user);
    }

    /** The session of an "Authorization: <type> <token>" header, or null. */
    private Session session(String authorization) {
        if (authorization == null) {
            return null;
        }
        String[] parts = authorization.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer")) {
            return null;
        }
        Session session = mTokens.get(parts[1]);
        if (session == null) {
            return null;
        }
        long age = System.currentTimeMillis() - session.issuedAtMillis;
        if (age > TOKEN_LIFETIME_SECONDS * 1000L) {
            mTokens.remove(parts[1]);
            return null;
        }
        return session;
    }

    /** Answers a method; {@code user} is null for anonymous calls. */
    private Reply dispatch(String name, Map<String, String> params, User user) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.equals("getapplicationinstallation")) {
            return installations(param(params, "ApplicationGUID"));
        }
        if (lower.equals("spzibwapplicationdetails")) {
            return userMenu(user);
        }
        if (lower.equals("getdocumentpdf")) {
            return document(param(params, "documentID"), isOne(param(params, "includeBody")));
        }
        if (lower.equals("getimage")) {
            return image(param(params, "imagename"), isOne(param(params, "includeBody")));
        }
        if (isSpi(name)) {
            return new Reply(200, SPI_OK);
        }
        List<Entry> entries = mMethods.get(lower);
        if (entries == null) {
            return error(400, "unknown_method", "The portal has no method " + name + ".");
        }
        Map<String, String> effective = new LinkedHashMap<>(params);
        if (user != null) {
            // the signed-in user is the one of the token, whatever Login the body names
            removeIgnoreCase(effective, "Login");
            effective.put("Login", user.login);
        }
        Entry entry = select(entries, effective);
        if (entry == null) {
            return error(404, "not_found", "No " + name + " data for " + params + ".");
        }
        return new Reply(200, mGson.toJson(absolute(entry.answer.deepCopy())));
    }

    /** The entry whose params all match (the most specific one), else the default entry. */
    private static Entry select(List<Entry> entries, Map<String, String> params) {
        Entry best = null;
        Entry fallback = null;
        for (Entry entry : entries) {
            if (entry.params.isEmpty()) {
                if (fallback == null) {
                    fallback = entry;
                }
                continue;
            }
            boolean all = true;
            for (Map.Entry<String, String> key : entry.params.entrySet()) {
                String value = param(params, key.getKey());
                if (value == null || !value.equalsIgnoreCase(key.getValue())) {
                    all = false;
                    break;
                }
            }
            if (all && (best == null || entry.params.size() > best.params.size())) {
                best = entry;
            }
        }
        return best != null ? best : fallback;
    }

    private Reply installations(String applicationGuid) {
        if (applicationGuid == null || applicationGuid.trim().isEmpty()) {
            return error(400, "invalid_request", "The ApplicationGUID param is required.");
        }
        JsonArray list = new JsonArray();
        for (Installation installation : mInstallations) {
            if (installation.applicationGuid.equalsIgnoreCase(applicationGuid.trim())) {
                JsonObject item = new JsonObject();
                item.addProperty("installationName", installation.name);
                item.addProperty("installationCompanyGUID", installation.guid);
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("applicationInstallation", list);
        return new Reply(200, mGson.toJson(answer));
    }

    private Reply userMenu(User user) {
        JsonObject source = user != null ? mUserMenu : mGuestMenu;
        String userName = user != null ? user.name : string(mGuestMenu, "userName");
        int menuExpanded = source.has("menuExpanded") ? source.get("menuExpanded").getAsInt() : 0;
        if (user != null && user.menuExpanded != null) {
            menuExpanded = user.menuExpanded;
        }
        JsonObject header = new JsonObject();
        header.addProperty("userName", userName);
        JsonArray headers = new JsonArray();
        headers.add(header);
        JsonObject setting = new JsonObject();
        setting.addProperty("menuExpanded", menuExpanded);
        JsonArray settings = new JsonArray();
        settings.add(setting);
        JsonObject answer = new JsonObject();
        answer.add("header", headers);
        answer.add("menu", absolute(source.get("menu").deepCopy()));
        answer.add("setting", settings);
        return new Reply(200, mGson.toJson(answer));
    }

    /**
     * getDocumentPdf. The app also asks it for an image's stamp (documentID = the image name) before
     * it downloads an image again, so images are looked up after documents.
     */
    private Reply document(String documentId, boolean includeBody) {
        if (documentId == null || documentId.isEmpty()) {
            return error(400, "invalid_request", "The documentID param is required.");
        }
        StoredFile file = find(mDocuments, documentId);
        if (file == null) {
            file = find(mImages, baseName(documentId));
        }
        if (file == null) {
            return error(404, "not_found", "No document " + documentId + ".");
        }
        return fileAnswer(file, includeBody);
    }

    private Reply image(String imageName, boolean includeBody) {
        if (imageName == null || imageName.isEmpty()) {
            return error(400, "invalid_request", "The imagename param is required.");
        }
        StoredFile file = find(mImages, baseName(imageName));
        if (file == null) {
            return error(404, "not_found", "No image " + imageName + ".");
        }
        return fileAnswer(file, includeBody);
    }

    private Reply fileAnswer(StoredFile file, boolean includeBody) {
        JsonObject answer = new JsonObject();
        answer.addProperty("name", file.name);
        synchronized (mStamps) {
            answer.addProperty("dlc", mStamps.get(file));
        }
        if (includeBody) {
            try {
                answer.addProperty("body", Base64.getEncoder().encodeToString(Files.readAllBytes(file.file.toPath())));
            } catch (IOException e) {
                return error(500, "server_error", "Cannot read " + file.file + ": " + e);
            }
        }
        return new Reply(200, mGson.toJson(answer));
    }

    private static StoredFile find(List<StoredFile> files, String key) {
        for (StoredFile file : files) {
            if (file.key.equalsIgnoreCase(key)) {
                return file;
            }
        }
        return null;
    }

    /** Replaces every string starting with "./" by an absolute URL on this server. */
    private JsonElement absolute(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                member.setValue(absolute(member.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("./")) {
            return new JsonPrimitive(rootUrl() + element.getAsString().substring(1));
        }
        return element;
    }

    private Reply error(int status, String code, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        answer.addProperty("error_description", description);
        return new Reply(status, mGson.toJson(answer));
    }

    // ---------------------------------------------------------------- helpers

    private Installation findInstallation(String guid) {
        if (guid == null) {
            return null;
        }
        for (Installation installation : mInstallations) {
            if (installation.guid.equalsIgnoreCase(guid.trim())) {
                return installation;
            }
        }
        return null;
    }

    private static User findUser(Installation installation, String login) {
        for (User user : installation.users) {
            if (user.login.equalsIgnoreCase(login)) {
                return user;
            }
        }
        return null;
    }

    private static boolean isSpi(String method) {
        return method != null && method.trim().toLowerCase(Locale.ROOT).startsWith("spi");
    }

    private static boolean isOne(String value) {
        return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
    }

    private static String baseName(String name) {
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** A param by name, ignoring case; null when absent. */
    private static String param(Map<String, String> params, String name) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void removeIgnoreCase(Map<String, String> params, String name) {
        List<String> keys = new ArrayList<>(params.keySet());
        for (String key : keys) {
            if (key.equalsIgnoreCase(name)) {
                params.remove(key);
            }
        }
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static void readParams(JsonObject request, Map<String, String> params) {
        JsonElement list = request.get("params");
        if (list == null || !list.isJsonArray()) {
            return;
        }
        for (JsonElement item : list.getAsJsonArray()) {
            if (item.isJsonObject()) {
                String name = string(item.getAsJsonObject(), "name");
                if (name != null) {
                    params.put(name, string(item.getAsJsonObject(), "value"));
                }
            }
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String laterStamp(String stamp) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        LocalDateTime next;
        try {
            next = LocalDateTime.parse(stamp, STAMP_FORMAT).plusSeconds(1);
        } catch (DateTimeParseException | NullPointerException e) {
            next = now;
        }
        return STAMP_FORMAT.format(next.isAfter(now) ? next : now);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Started from a daemon thread, so the server's dispatcher thread is a daemon and never holds the JVM open. */
    private static void startOnDaemonThread(final HttpsServer server) {
        final RuntimeException[] failure = new RuntimeException[1];
        Thread starter = new Thread(() -> {
            try {
                server.start();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        }, "portal-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static SSLContext createSslContext(File keyStoreFile) {
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, KEY_PASSWORD);
            if (!keyStore.isKeyEntry(KEY_ALIAS)) {
                throw new IllegalStateException(keyStoreFile + " has no key '" + KEY_ALIAS + "'");
            }
            KeyManagerFactory keyManagers;
            SSLContext context;
            // the JDK's own TLS, even when a test runtime has put another provider first
            try {
                keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                context = SSLContext.getInstance("TLS", "SunJSSE");
            } catch (GeneralSecurityException e) {
                keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                context = SSLContext.getInstance("TLS");
            }
            keyManagers.init(keyStore, KEY_PASSWORD);
            context.init(keyManagers.getKeyManagers(), null, null);
            initJdkTlsWithoutConscrypt(context);
            return context;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot load the portal stand-in key from " + keyStoreFile.getAbsolutePath(), e);
        }
    }

    /**
     * Robolectric puts Conscrypt first among the security providers, and the JDK's TLS classes
     * fail to initialise on it (it has no binary-field curves). They are initialised once, for the
     * whole JVM, with Conscrypt set aside, which the JDK server side then uses.
     */
    private static void initJdkTlsWithoutConscrypt(SSLContext context) {
        java.util.List<java.security.Provider> setAside = new ArrayList<>();
        java.security.Provider[] providers = java.security.Security.getProviders();
        for (java.security.Provider provider : providers) {
            if (provider.getClass().getName().toLowerCase(Locale.ROOT).contains("conscrypt")) {
                setAside.add(provider);
                java.security.Security.removeProvider(provider.getName());
            }
        }
        try {
            context.createSSLEngine();
        } finally {
            for (int i = setAside.size() - 1; i >= 0; i--) {
                java.security.Security.insertProviderAt(setAside.get(i), 1);
            }
        }
    }

    // ---------------------------------------------------------------- loading

    private void loadData(File file) {
        JsonObject root;
        try {
            root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read the portal stand-in data " + file.getAbsolutePath(), e);
        }

        for (JsonElement appElement : root.getAsJsonArray("applications")) {
            JsonObject app = appElement.getAsJsonObject();
            String appGuid = required(app, "applicationGUID");
            for (JsonElement installationElement : app.getAsJsonArray("installations")) {
                JsonObject item = installationElement.getAsJsonObject();
                Installation installation = new Installation(appGuid, required(item, "installationName"),
                        required(item, "installationCompanyGUID"));
                for (JsonElement userElement : item.getAsJsonArray("users")) {
                    JsonObject user = userElement.getAsJsonObject();
                    installation.users.add(new User(required(user, "login"), required(user, "password"),
                            required(user, "name"),
                            user.has("menuExpanded") ? Integer.valueOf(user.get("menuExpanded").getAsInt()) : null));
                }
                mInstallations.add(installation);
            }
        }

        if (root.has("pages")) {
            for (Map.Entry<String, JsonElement> page : root.getAsJsonObject("pages").entrySet()) {
                mPages.put(page.getKey(), page.getValue().getAsString());
            }
        }
        if (!mPages.containsKey("agreement.html")) {
            throw new IllegalStateException(file + " has no pages/agreement.html");
        }

        for (JsonElement element : root.getAsJsonArray("documents")) {
            JsonObject item = element.getAsJsonObject();
            addFile(mDocuments, new StoredFile(required(item, "documentID"), required(item, "name"),
                    storedFile(item), false), item);
        }
        for (JsonElement element : root.getAsJsonArray("images")) {
            JsonObject item = element.getAsJsonObject();
            String name = required(item, "name");
            addFile(mImages, new StoredFile(name, name, storedFile(item), true), item);
        }

        mUserMenu = root.getAsJsonObject("userMenu");
        mGuestMenu = root.getAsJsonObject("guestMenu");
        if (mUserMenu == null || mGuestMenu == null || !mUserMenu.has("menu") || !mGuestMenu.has("menu")) {
            throw new IllegalStateException(file + " needs userMenu.menu and guestMenu.menu");
        }

        for (Map.Entry<String, JsonElement> method : root.getAsJsonObject("methods").entrySet()) {
            List<Entry> entries = new ArrayList<>();
            for (JsonElement element : method.getValue().getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                Map<String, String> keys = new LinkedHashMap<>();
                if (item.has("params")) {
                    for (Map.Entry<String, JsonElement> key : item.getAsJsonObject("params").entrySet()) {
                        keys.put(key.getKey(), key.getValue().getAsString());
                    }
                }
                if (!item.has("answer")) {
                    throw new IllegalStateException(file + ": an entry of " + method.getKey() + " has no answer");
                }
                entries.add(new Entry(Collections.unmodifiableMap(keys), item.get("answer")));
            }
            mMethods.put(method.getKey().trim().toLowerCase(Locale.ROOT), entries);
        }
    }

    private void addFile(List<StoredFile> list, StoredFile file, JsonObject item) {
        list.add(file);
        String stamp = item.has("dlc") ? item.get("dlc").getAsString()
                : STAMP_FORMAT.format(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
        mStamps.put(file, stamp);
    }

    private File storedFile(JsonObject item) {
        File file = new File(mDir, required(item, "file"));
        if (!file.isFile()) {
            throw new IllegalStateException("the portal stand-in data names a missing file " + file.getAbsolutePath());
        }
        return file;
    }

    private static String required(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            throw new IllegalStateException("portal stand-in data: '" + name + "' missing in " + object);
        }
        return element.getAsString();
    }
}
