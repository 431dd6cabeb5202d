/*
 * Serves every request through one handler on a JDK HttpServer bound to a free loopback port;
 * route matches the raw path, and each JSON answer is built from in-memory maps. Sign-in runs
 * token, then login and verify, or token then OAuth alone, and each path ends in a session whose
 * id goes back as the q cookie. Later feedback and BLE requests are tied to a user through that
 * cookie. Requests are answered under the server's own lock, and pushes to ParkSockets are made
 * only after it is released. Several setters arm counters or flags that the next requests consume.
 */
package com.zalvevo.park.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own server and for the directions service, on 127.0.0.1 only: the HTTP
 * APIs of ISession and IDataEndpoints (tokens, e-mail sign-in with verification codes, OAuth
 * sign-in, the "q" session cookie, feedback, spot types, lots, icons, vacant counts, area
 * prompts and BLE readings), the directions endpoint of ZalveVoDirectionsAPI (a straight-line route), and, through
 * {@link ParkSockets}, the puck-status and blob websockets. Every answer is computed from the state
 * below, which starts from park-data.json on the class path. Codes are printed to System.out as a
 * mail sink would.
 */
public class ParkServer {

    // Type ids the app's code switches on.
    static final String LOGIN_OK = "60a99914-3f5c-4b65-b4c3-272f31ecf534";
    static final String LOGIN_MESSAGE = "530840f9-3303-438e-80b2-20e3ff839672";
    static final String LOGIN_USER_ERROR = "76af4585-914d-4287-b3b1-233ed6168f9e";
    static final String LOGIN_TRY_AGAIN = "97551223-032a-470e-80ef-a8d356d2b091";
    static final String INVALID_TOKEN = "4668db4c-1347-4325-8c63-1a8784e7545d";
    static final String VERIFY_DONE = "6c960f49-7607-48d0-8035-4597bf0dd55b";
    static final String CODE_RESENT = "5bb3a130-0d9f-4a1a-9afa-dff7b50b1657";
    static final String FEEDBACK_OK = "232dfada-f478-4c4c-8700-df149c63ac17";
    static final String CLUSTER = "b25bf42e-c079-11e5-b170-080027b079bd";
    static final String ICON = "c682bf53-8e7c-45c3-9e6a-51fa97f3a58a";
    static final String PROMPT = "b0f52ac9-49e4-4f6c-9c36-026443e2cc26";
    static final String PROMPT_GO_TO_VALET = "6452ed5c-3d84-40cd-bec8-888a76674d7b";
    static final String VACANT = "9d7fb6a7-7d48-412b-8c8e-516e248f75ae";
    static final String OCCUPIED = "8aa6c2c6-bcc0-4c4b-a73e-62e8fd04af69";
    static final String VALET_VACANT = "cc9e5200-f636-41e9-afb6-61df7c156ff3";
    static final String VALET_OCCUPIED = "2b35314a-be22-46c9-b4af-5e3a5c9098cd";

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    private final JsonObject data;
    /** Pucks by HardwareID, in the data file's order; "Vacant" and "Timestamp" change. */
    private final Map<String, JsonObject> pucks = new LinkedHashMap<>();
    /** Issued tokens: the e-mail a login bound to each (null until then). */
    private final Map<String, String> tokens = new HashMap<>();
    /** Codes waiting for verification, by token. */
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** Sessions ("q" cookie values) and the user each belongs to. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Each user's blob (BlobData JSON), by user key (the e-mail, or provider:token). */
    private final Map<String, JsonObject> blobs = new HashMap<>();
    private final Set<String> mustVerify = new HashSet<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> bleReadings = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int mailBusy;
    private int cutShort;
    private int unavailable;
    private boolean refuseSpotTypes;

    private HttpServer http;
    private ParkSockets sockets;
    private static ParkServer shared;

    /**
     * The one server of this JVM, started and pointed at on first use. The app builds its HTTP
     * clients once per process, so every test of a run shares this server and its state.
     */
    public static synchronized ParkServer shared() throws IOException, InterruptedException {
        if (shared == null) {
            shared = new ParkServer();
            shared.start();
            shared.pointAppHere();
        }
        return shared;
    }

    public ParkServer() {
        InputStream in = ParkServer.class.getResourceAsStream("park-data.json");
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("Pucks")) {
            JsonObject puck = copy(p.getAsJsonObject());
            puck.addProperty("Timestamp", now());
            pucks.put(puck.get("HardwareID").getAsString(), puck);
        }
        for (JsonElement u : data.getAsJsonArray("Users")) {
            JsonObject profile = u.getAsJsonObject();
            blobs.put(profile.get("Email").getAsString().toLowerCase(), newBlob(profile));
        }
    }

    /** Binds the HTTP server and the websocket server on free ports of 127.0.0.1. */
    public void start() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "park-server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        sockets = new ParkSockets(this);
        sockets.startAndWait();
        System.out.println("[park-server] HTTP on " + httpUrl() + ", websockets on " + socketUrl());
    }

    public void stop() throws InterruptedException {
        if (http != null) http.stop(0);
        if (sockets != null) sockets.stop(1000);
    }

    /** Closes every open socket, as a restart of the app's process would leave none. */
    public void closeConnections() {
        for (org.java_websocket.WebSocket socket : sockets.getConnections()) {
            socket.close();
        }
    }

    /** Points the app's five server settings (the README's Settings) at this server. */
    public void pointAppHere() {
        System.setProperty("zalvevo.url.api", httpUrl() + "api/");
        System.setProperty("zalvevo.url.data", httpUrl());
        System.setProperty("zalvevo.url.directions", httpUrl() + "maps/api/");
        System.setProperty("zalvevo.url.puck_socket", socketUrl());
        System.setProperty("zalvevo.url.blob_socket", socketUrl());
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + sockets.getPort() + "/data/ws";
    }

    // ---- What tests observe or change ----

    /** The last verification code mailed to this address, or null. */
    public synchronized String lastCodeFor(String email) {
        return lastCodes.get(email.toLowerCase());
    }

    /** Feedback received so far: FeedbackType, Details and User (the sender's user key, or ""). */
    public synchronized List<JsonObject> feedbackReceived() {
        return new ArrayList<>(feedback);
    }

    /** BLE readings received so far: Point, RSSI, Raw and User (the sender's user key, or ""). */
    public synchronized List<JsonObject> bleReceived() {
        return new ArrayList<>(bleReadings);
    }

    /** A user's stored blob (BlobData JSON), or null for an unknown user. */
    public synchronized JsonObject blobOf(String userKey) {
        JsonObject blob = blobs.get(userKey.toLowerCase());
        return blob == null ? null : copy(blob);
    }

    /** Opens a session for a known user as a verified sign-in would; returns its "q" cookie. */
    public synchronized String signIn(String email) {
        String user = email.toLowerCase();
        if (!blobs.containsKey(user)) throw new IllegalArgumentException("unknown user " + email);
        mustVerify.remove(user);
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        return session;
    }

    /** The next logins are answered "try again", as if the mail sink were busy. */
    public synchronized void mailBusyFor(int logins) {
        mailBusy = logins;
    }

    /** The next HTTP answers are cut to their first byte, which the app cannot read: a failed call. */
    public synchronized void cutShortNext(int answers) {
        cutShort = answers;
    }

    /** The next HTTP answers are 503 Service Unavailable. */
    public synchronized void unavailableNext(int answers) {
        unavailable = answers;
    }

    /** How many sockets of the kind ("puck" or "blob") are open. */
    public int openSockets(String kind) {
        return sockets.openSockets(kind);
    }

    /** While set, requests for the spot types are refused: the connection closes with no answer. */
    public synchronized void refuseSpotTypes(boolean refuse) {
        refuseSpotTypes = refuse;
    }

    /** Changes a puck's status and sends it to the puck sockets whose area holds it. */
    public void setPuckVacant(String hardwareId, boolean vacant) {
        JsonObject status;
        synchronized (this) {
            JsonObject puck = pucks.get(hardwareId);
            puck.addProperty("Vacant", vacant);
            puck.addProperty("Timestamp", now());
            status = puckStatus(puck);
        }
        sockets.pushPuck(status);
    }

    /** Ends the user's sessions and tells the user's open sockets to sign in again. */
    public void forceSignIn(String userKey) {
        String user = userKey.toLowerCase();
        synchronized (this) {
            sessions.values().removeIf(user::equals);
        }
        sockets.pushToUser(user, ParkSockets.FORCE_AUTH);
    }

    /** Makes the user verify again and tells the user's open sockets so. */
    public void forceVerification(String userKey) {
        String user = userKey.toLowerCase();
        synchronized (this) {
            mustVerify.add(user);
        }
        sockets.pushToUser(user, ParkSockets.FORCE_VERIFICATION);
    }

    // ---- State used by the sockets ----

    synchronized String userOfSession(String session) {
        return session == null ? null : sessions.get(session);
    }

    synchronized boolean mustVerify(String user) {
        return mustVerify.contains(user);
    }

    /** Deep-merges an update from the app into the user's blob and returns the stored blob. */
    synchronized JsonObject updateBlob(String user, JsonObject update) {
        JsonObject blob = blobs.get(user);
        if (update.size() > 0) {
            merge(blob, update);
            blob.addProperty("TimeStamp", now());
        }
        return copy(blob);
    }

    synchronized List<JsonObject> pucksNear(double lat, double lng, double radiusKm, boolean vacantOnly) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject puck : pucks.values()) {
            JsonObject p = puck.getAsJsonObject("Point");
            if (metres(lat, lng, p.get("Lat").getAsDouble(), p.get("Long").getAsDouble()) <= radiusKm * 1000
                    && (!vacantOnly || puck.get("Vacant").getAsBoolean())) {
                found.add(puckStatus(puck));
            }
        }
        return found;
    }

    /** A puck's status in the PuckStatus shape, its Attributes built from its spot type. */
    private JsonObject puckStatus(JsonObject puck) {
        String typeId = puck.get("SpotTypeID").getAsString();
        JsonObject type = data.getAsJsonObject("SpotTypes").getAsJsonObject(typeId);
        boolean valet = "Valet".equals(type.get("Attribute").getAsString());
        boolean vacant = puck.get("Vacant").getAsBoolean();
        JsonObject attributes = new JsonObject();
        attributes.addProperty("SpotTypeID", typeId);
        attributes.add("VacantIconID", type.get("VacantIconID"));
        attributes.add("OccupiedIconID", type.get("OccupiedIconID"));
        attributes.add("TooltipTitle", type.get("Name"));
        attributes.add("TooltipSubtitle", puck.get("Description"));
        for (String flag : List.of("Valet", "ExpectantMother", "EV", "ADA", "Vanpool")) {
            attributes.addProperty(flag, flag.equals(type.get("Attribute").getAsString()));
        }
        JsonObject status = new JsonObject();
        status.add("ID", puck.get("ID"));
        status.add("HardwareID", puck.get("HardwareID"));
        status.addProperty("CurrentStatusTypeID", valet ? (vacant ? VALET_VACANT : VALET_OCCUPIED) : (vacant ? VACANT : OCCUPIED));
        status.add("Description", puck.get("Description"));
        status.add("ClusterInfo", puck.get("ClusterInfo"));
        status.add("Point", puck.get("Point"));
        status.add("Timestamp", puck.get("Timestamp"));
        status.add("Attributes", attributes);
        return status;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        JsonObject body = parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        Answer answer;
        boolean cut;
        synchronized (this) {
            if (refuseSpotTypes && path.equals("/asset/data/spots.json")) {
                ex.close();
                return;
            }
            String cookie = cookieQ(ex.getRequestHeaders().getFirst("Cookie"));
            // A session the server no longer knows is cleared in the app by a blank "q" cookie.
            if (cookie != null && !cookie.isEmpty() && !sessions.containsKey(cookie)) {
                ex.getResponseHeaders().add("Set-Cookie", "q=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
            if (unavailable > 0) {
                unavailable--;
                answer = result(503, "Unavailable", null, false);
            } else {
                try {
                    answer = route(path, ex.getRequestURI().getRawQuery(), body, cookie);
                } catch (RuntimeException e) {
                    answer = result(400, e.toString(), null, false);
                }
            }
            if (answer.session != null) ex.getResponseHeaders().add("Set-Cookie", "q=" + answer.session + "; Path=/; HttpOnly");
            cut = cutShort > 0;
            if (cut) cutShort--;
        }
        byte[] out = answer.json.toString().getBytes(StandardCharsets.UTF_8);
        if (cut) out = Arrays.copyOf(out, 1);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Answer route(String path, String query, JsonObject body, String cookie) {
        if (path.equals("/api/session/token")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, null);
            JsonObject j = new JsonObject();
            j.addProperty("Token", token);
            return new Answer(200, j);
        }
        if (path.equals("/api/v2/user/login")) return login(body);
        if (path.equals("/api/session/verify")) return verify(body);
        if (path.equals("/api/v2/session/verification")) return resend(body);
        if (path.equals("/api/user/login/oauth")) return oauthLogin(body);
        if (path.equals("/api/feedback")) return feedback(body, cookie);
        if (path.startsWith("/api/cluster/groupid/")) {
            JsonObject lot = findLot(data.getAsJsonArray("Lots"), decode(path.substring(21)));
            if (lot == null) return result(404, "Unknown cluster", null, false);
            JsonObject j = new JsonObject();
            j.addProperty("TypeID", CLUSTER);
            j.add("Content", withSpotCounts(copy(lot)));
            return new Answer(200, j);
        }
        if (path.startsWith("/api/icon/id/")) {
            String id = decode(path.substring(13));
            JsonElement image = data.getAsJsonObject("Icons").get(id);
            if (image == null) return result(404, "Unknown icon", null, false);
            JsonObject j = new JsonObject();
            j.addProperty("TypeID", ICON);
            j.addProperty("ID", id);
            j.add("Image", image);
            return new Answer(200, j);
        }
        if (path.equals("/asset/data/spots.json")) return new Answer(200, data.getAsJsonObject("SpotTypes"));
        if (path.equals("/data/row/vacant/count")) {
            JsonObject j = new JsonObject();
            j.addProperty("Count", vacantCount(text(body, "ClusterInfo"), text(body, "Row"), text(body, "Type"), null, null, null));
            return new Answer(200, j);
        }
        if (path.equals("/data/area/prompt")) return areaPrompt(body);
        if (path.equals("/data/ble/update")) return bleUpdate(body, cookie);
        if (path.equals("/maps/api/directions/json")) return directions(query);
        return result(404, "No such path: " + path, null, false);
    }

    private Answer login(JsonObject body) {
        String token = text(body, "Token");
        String email = text(body, "UserID").trim().toLowerCase();
        if (!tokens.containsKey(token)) return result(200, "Unknown token", INVALID_TOKEN, false);
        if (!EMAIL.matcher(email).matches()) return result(200, "That e-mail address is not valid", LOGIN_MESSAGE, false);
        if (mailBusy > 0) {
            mailBusy--;
            return result(200, "Busy, try again", LOGIN_TRY_AGAIN, false);
        }
        if (!blobs.containsKey(email)) return result(200, "No user with that address", LOGIN_USER_ERROR, false);
        tokens.put(token, email);
        mailCode(token, email);
        return result(200, "Code sent", LOGIN_OK, true);
    }

    private Answer verify(JsonObject body) {
        String token = text(body, "Token");
        String email = tokens.get(token);
        if (email == null || !pendingCodes.containsKey(token)) return result(200, "Unknown token", INVALID_TOKEN, false);
        if (!pendingCodes.get(token).equals(text(body, "VerifyCode"))) return result(200, "Invalid code", VERIFY_DONE, false);
        pendingCodes.remove(token);
        Answer answer = result(200, "Verified", VERIFY_DONE, true);
        answer.session = signIn(email);
        return answer;
    }

    private Answer resend(JsonObject body) {
        String token = text(body, "Token");
        String email = tokens.get(token);
        if (email == null) return result(200, "Unknown token", INVALID_TOKEN, false);
        mailCode(token, email);
        return result(200, "Code sent again", CODE_RESENT, true);
    }

    private Answer oauthLogin(JsonObject body) {
        String token = text(body, "Token");
        String provider = text(body, "Provider");
        String oauthToken = text(body, "OAuthToken");
        if (!tokens.containsKey(token)) return result(200, "Unknown token", INVALID_TOKEN, false);
        if (oauthToken.isEmpty() || !(provider.equals("facebook") || provider.equals("google"))) {
            return result(200, "Sign-in refused", LOGIN_USER_ERROR, false);
        }
        // Who signed in: the Graph response's fields, else the claims of a JWT id token.
        JsonObject who = parseObject(text(body, "Content"));
        String[] jwt = oauthToken.split("\\.");
        if (!who.has("email") && jwt.length == 3) {
            who = parseObject(jwt[1], true);
        }
        String email = text(who, "email").toLowerCase();
        String user = email.isEmpty() ? provider + ":" + oauthToken : email;
        if (!blobs.containsKey(user)) {
            String[] name = text(who, "name").split(" ", 2);
            JsonObject profile = new JsonObject();
            profile.addProperty("FirstName", name[0]);
            profile.addProperty("LastName", name.length > 1 ? name[1] : "");
            profile.addProperty("Email", email);
            profile.addProperty("PhoneNumber", "");
            blobs.put(user, newBlob(profile));
        }
        tokens.put(token, user);
        Answer answer = result(200, "Signed in", LOGIN_OK, true);
        answer.session = signIn(user);
        return answer;
    }

    private Answer feedback(JsonObject body, String cookie) {
        if (text(body, "FeedbackType").isEmpty() || text(body, "Details").isEmpty()) {
            return result(400, "Type and details are required", LOGIN_MESSAGE, false);
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("FeedbackType", text(body, "FeedbackType"));
        kept.addProperty("Details", text(body, "Details"));
        String user = sessions.get(cookie);
        kept.addProperty("User", user == null ? "" : user);
        feedback.add(kept);
        return result(200, "Thank you", FEEDBACK_OK, true);
    }

    private Answer bleUpdate(JsonObject body, String cookie) {
        if (!body.has("Point") || text(body, "RSSI").isEmpty()) return result(400, "Point and RSSI are required", null, false);
        JsonObject kept = new JsonObject();
        kept.add("Point", body.get("Point"));
        kept.addProperty("RSSI", text(body, "RSSI"));
        kept.addProperty("Raw", text(body, "Raw"));
        String user = sessions.get(cookie);
        kept.addProperty("User", user == null ? "" : user);
        bleReadings.add(kept);
        return result(200, "Reading kept", null, true);
    }

    /**
     * The area prompt for a lot (its ClusterInfo path): the vacant spots of the asked types in it,
     * and the row of the nearest; at or below the lot's ValetSuggestionSpotCount, the lot's valet
     * suggestion instead.
     */
    private Answer areaPrompt(JsonObject body) {
        String path = text(body, "Cluster");
        String[] ids = path.split(",");
        JsonObject lot = findLot(data.getAsJsonArray("Lots"), ids[ids.length - 1]);
        if (lot == null) return result(404, "Unknown cluster", null, false);
        List<String> types = new ArrayList<>();
        if (body.has("SpotTypes") && body.get("SpotTypes").isJsonArray()) {
            for (JsonElement t : body.getAsJsonArray("SpotTypes")) types.add(t.getAsString());
        }
        JsonObject point = body.has("Point") && body.get("Point").isJsonObject() ? body.getAsJsonObject("Point") : null;
        String[] nearestRow = new String[1];
        int vacant = vacantCount(path, "", "", types, point == null ? null : new double[] {
                point.get("Lat").getAsDouble(), point.get("Long").getAsDouble()}, nearestRow);
        JsonObject j = new JsonObject();
        if (lot.has("ValetSuggestionPrompt") && vacant <= lot.get("ValetSuggestionSpotCount").getAsInt()) {
            j.addProperty("TypeID", PROMPT_GO_TO_VALET);
            j.add("Prompt", lot.get("ValetSuggestionPrompt"));
        } else {
            j.addProperty("TypeID", PROMPT);
            String prompt = vacant == 0 ? "no vacant spots" : vacant + (vacant == 1 ? " vacant spot" : " vacant spots");
            j.addProperty("Prompt", nearestRow[0] == null ? prompt : prompt + ", the nearest in row " + nearestRow[0]);
        }
        return new Answer(200, j);
    }

    private int vacantCount(String clusterInfo, String row, String type, List<String> types, double[] from, String[] nearestRow) {
        String[] ids = clusterInfo.split(",");
        String lotId = ids[ids.length - 1];
        int count = 0;
        double best = Double.MAX_VALUE;
        for (JsonObject puck : pucks.values()) {
            List<String> path = List.of(puck.get("ClusterInfo").getAsString().split(","));
            String spotType = puck.get("SpotTypeID").getAsString();
            if (!puck.get("Vacant").getAsBoolean() || !path.contains(lotId)
                    || (!row.isEmpty() && !row.equals(puck.get("Row").getAsString()))
                    || (!type.isEmpty() && !type.equals(spotType))
                    || (types != null && !types.isEmpty() && !types.contains(spotType))) {
                continue;
            }
            count++;
            if (from != null) {
                JsonObject p = puck.getAsJsonObject("Point");
                double d = metres(from[0], from[1], p.get("Lat").getAsDouble(), p.get("Long").getAsDouble());
                if (d < best) {
                    best = d;
                    nearestRow[0] = puck.get("Row").getAsString();
                }
            }
        }
        return count;
    }

    /** A straight-line route from origin to destination ("lat,lng" each), as an encoded polyline. */
    private Answer directions(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        JsonObject j = new JsonObject();
        JsonArray routes = new JsonArray();
        try {
            // Only "lat,lng" pairs parse, and every other parameter, including an API key, is
            // ignored. An address or place name, which the Directions service would geocode, lands
            // in the catch as INVALID_REQUEST, and so does a missing origin or destination,
            // through the null split.
            String[] o = params.get("origin").split(",");
            String[] d = params.get("destination").split(",");
            StringBuilder points = new StringBuilder();
            long[] last = {0, 0};
            encode(points, last, Double.parseDouble(o[0].trim()), Double.parseDouble(o[1].trim()));
            encode(points, last, Double.parseDouble(d[0].trim()), Double.parseDouble(d[1].trim()));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", points.toString());
            JsonObject route = new JsonObject();
            // Each answer holds at most one route carrying only overview_polyline, made of the two
            // end points, where the Directions service gives a road route with legs, steps and
            // bounds.
            route.add("overview_polyline", polyline);
            routes.add(route);
            j.addProperty("status", "OK");
        } catch (RuntimeException e) {
            j.addProperty("status", "INVALID_REQUEST");
        }
        j.add("routes", routes);
        return new Answer(200, j);
    }

    /** Appends one point to an encoded polyline (1e-5 degree steps, deltas from the last point). */
    private static void encode(StringBuilder out, long[] last, double lat, double lng) {
        long[] now = {Math.round(lat * 1e5), Math.round(lng * 1e5)};
        for (int i = 0; i < 2; i++) {
            long v = now[i] - last[i];
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
            last[i] = now[i];
        }
    }

    // ---- Helpers ----

    private void mailCode(String token, String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(token, code);
        lastCodes.put(email, code);
        System.out.println("[park-server mail] To: " + email + " - your sign-in code is " + code);
    }

    private JsonObject newBlob(JsonObject profile) {
        JsonObject main = new JsonObject();
        main.add("UserProfile", copy(profile));
        main.add("Wallet", new JsonObject());
        main.add("DriverFavoriteAreas", new JsonArray());
        JsonObject blob = new JsonObject();
        blob.addProperty("TimeStamp", now());
        blob.add("Main", main);
        return blob;
    }

    private static void merge(JsonObject into, JsonObject update) {
        for (Map.Entry<String, JsonElement> e : update.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    private static JsonObject findLot(JsonArray lots, String id) {
        for (JsonElement e : lots) {
            JsonObject lot = e.getAsJsonObject();
            if (lot.get("Id").getAsString().equals(id)) return lot;
            JsonObject child = lot.has("Children") ? findLot(lot.getAsJsonArray("Children"), id) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Sets each lot's SpotCount to the pucks it holds, its children's included. */
    private JsonObject withSpotCounts(JsonObject lot) {
        int count = 0;
        for (JsonObject puck : pucks.values()) {
            if (List.of(puck.get("ClusterInfo").getAsString().split(",")).contains(lot.get("Id").getAsString())) count++;
        }
        lot.addProperty("SpotCount", count);
        if (lot.has("Children")) {
            for (JsonElement child : lot.getAsJsonArray("Children")) withSpotCounts(child.getAsJsonObject());
        }
        return lot;
    }

    private static Answer result(int status, String message, String typeId, boolean success) {
        JsonObject j = new JsonObject();
        if (typeId != null) j.addProperty("TypeID", typeId);
        j.addProperty("Success", success);
        j.addProperty("Content", message);
        return new Answer(status, j);
    }

    static String cookieQ(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            if (part.trim().startsWith("q=")) return part.trim().substring(2);
        }
        return null;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static JsonObject parseObject(String s) {
        return parseObject(s, false);
    }

    /** The JSON object in s (base64url-encoded when asked), or an empty one. */
    static JsonObject parseObject(String s, boolean base64) {
        try {
            JsonElement e = new JsonParser().parse(base64 ? new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8) : s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static String now() {
        return java.time.Instant.now().toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static class Answer {
        final int status;
        final JsonObject json;
        String session;

        Answer(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }
    }
}
