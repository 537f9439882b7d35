package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the notes cloud: the draberen account server (api-account*, account-api) and the sync
 * servers (api-sync-cloud*, service.example) of the sync client (unnamed/HttpUtils: HTTPS, gzip bodies,
 * a Ticket header). It keeps per user what clients upload: notes, positions ("note-extra", each under
 * its note's sync id) and folders under the sync ids it hands out, each change with a rising version,
 * and images by name; lists
 * answer the changes after the client's Local-Version (or everything for showDiff=0). A Ticket it did
 * not hand out gets errno 1225 (password changed), one signed out ({@link #signOut}) HTTP 401, and a
 * device the user took off the account ({@link #dropDevice}, by its Udid header) errno 1301. Sign-in
 * (POST /v2/tickets/) takes the phone or email and password of a user added with {@link #addUser} and
 * hands out a new ticket; a wrong password gets errno 1107, an unknown account 1106; an SMS sign-in at
 * the passport stand-in gets its ticket from bapi-note.example/tv-base/api/v1/hxy/tickets. Every
 * request is kept in {@link #requests}.
 */
public final class SyncServer {
    static final String[] HOSTS = {"api-account.example", "api-account.vendor.example", "account-api.example",
            "api-sync-cloud.example", "api-sync-cloud.notes.example", "api-sync-cloud.vendor.example", "service.example"};
    static final String[] KINDS = {"note", "note-extra", "notefolder"};
    /** Each request: "METHOD host path" and its (unzipped) body. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, User> data = new ConcurrentHashMap<>();
    private static final java.util.Set<String> signedOut = ConcurrentHashMap.newKeySet();
    private static final java.util.Set<String> notAgreed = ConcurrentHashMap.newKeySet();

    /** One user's cloud: items per kind by sync id, images by name, the version counter. */
    private static final class User {
        final Map<String, Map<String, JSONObject>> items = new ConcurrentHashMap<>();
        final Map<String, byte[]> images = new ConcurrentHashMap<>();
        final Map<String, Long> versions = new ConcurrentHashMap<>();
        final java.util.Set<String> droppedDevices = ConcurrentHashMap.newKeySet();
        long version;
        int ids;
    }

    private SyncServer() {}

    public static void start() throws Exception {
        StubServers.start();
        AndroidCaStore.install();
        for (String host : HOSTS) StubServers.handle(host, "/v2/", SyncServer::handle);
        StubServers.handle("bapi-note.example", "/tv-base/api/v1/hxy/tickets", SyncServer::passportTicket);
    }

    /**
     * The notes ticket for the passport session (bapi-note.example): on a device the session cookie names
     * the user, which the placeholder hosts can't share, so it is the last passport sign-in; code 1 without one.
     */
    private static void passportTicket(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " bapi-note.example" + ex.getRequestURI().getPath());
        String[] user = PassportServer.lastSignIn;
        try {
            if (user == null) {
                ok(ex, new JSONObject().put("code", 1).put("data", JSONObject.NULL));
                return;
            }
            String ticket = users.containsKey(user[0]) ? "ticket-" + user[0] + "-" + (tickets.size() + 1)
                    : addUser(user[0], user[1], java.util.UUID.randomUUID().toString());
            tickets.put(ticket, user[0]);
            ok(ex, new JSONObject().put("code", 0).put("data", new JSONObject().put("ticket", ticket)
                    .put("user", new JSONObject().put("uid", user[0])).put("avatar_url", "")));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A user who signs in with cellphone and password, and a ticket the server accepts; returns the ticket. */
    public static synchronized String addUser(String uid, String cellphone, String password) throws Exception {
        passwords.put(uid, password);
        String ticket = "ticket-" + uid + "-" + (tickets.size() + 1);
        tickets.put(ticket, uid);
        users.put(uid, new JSONObject().put("uid", uid).put("cellphone", cellphone).put("email", "")
                .put("nickname", "user" + uid).put("active", 1).put("avatar_url", "").put("avatar", ""));
        data.putIfAbsent(uid, new User());
        return ticket;
    }

    /** Ends the session of a ticket, as signing out all devices on the web does. */
    public static void signOut(String ticket) {
        signedOut.add(ticket);
    }

    /** uid has not agreed to the cloud service's protocol: first login answers no protocol_time until a device release. */
    public static void notAgreed(String uid) {
        notAgreed.add(uid);
    }

    /** Takes a device (its Udid) off uid's account, as the web's device list does. */
    public static void dropDevice(String uid, String udid) {
        user(uid).droppedDevices.add(udid);
    }

    /** The account info of uid that /v2/w/ answers (change it as another device would). */
    public static JSONObject profile(String uid) {
        return users.get(uid);
    }

    /** The notes the server keeps for uid (deleted ones left out), by sync id. */
    public static Map<String, JSONObject> notes(String uid) {
        Map<String, JSONObject> out = new ConcurrentHashMap<>();
        for (Map.Entry<String, JSONObject> e : user(uid).items.getOrDefault("note", Map.of()).entrySet()) {
            if (!"1".equals(e.getValue().optString("deleted"))) out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    /** What the server keeps for uid of one kind ("note-extra" positions, "notefolder" folders), by sync id. */
    public static Map<String, JSONObject> items(String uid, String kind) {
        return user(uid).items.getOrDefault(kind, Map.of());
    }

    public static Map<String, byte[]> images(String uid) {
        return user(uid).images;
    }

    /** Stores a note as another device of uid uploads it; returns its sync id. */
    public static String putNote(String uid, JSONObject note) throws Exception {
        return store(user(uid), "note", note);
    }

    /** Stores a folder as another device of uid uploads it; returns its sync id. */
    public static String putFolder(String uid, JSONObject folder) throws Exception {
        return store(user(uid), "notefolder", folder);
    }

    private static User user(String uid) {
        return data.computeIfAbsent(uid, k -> new User());
    }

    private static synchronized String store(User u, String kind, JSONObject json) throws Exception {
        String syncId = json.optString("sync_id", "");
        Map<String, JSONObject> items = u.items.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
        // A position ("note-extra") is kept under the sync id of its note.
        boolean known = items.containsKey(syncId) || kind.equals("note-extra") && u.items.getOrDefault("note", Map.of()).containsKey(syncId);
        if (syncId.isEmpty() || "null".equals(syncId) || !known) {
            syncId = kind.charAt(0) + "" + (++u.ids);
        }
        JSONObject kept = new JSONObject(json.toString()).put("sync_id", syncId);
        u.versions.put(kind + "/" + syncId, ++u.version);
        kept.remove("_id");
        items.put(syncId, kept);
        return syncId;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        if (raw.length > 0 && "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
        }
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        requests.add(ex.getRequestMethod() + " " + host + path + " " + (path.contains("/image/") && !path.endsWith("/status/") ? raw.length + " bytes" : new String(raw, StandardCharsets.UTF_8)));
        try {
            if (path.equals("/v2/tickets/") && ex.getRequestMethod().equals("POST")) {
                signIn(ex, new JSONObject(new String(raw, StandardCharsets.UTF_8)));
                return;
            }
            String ticket = String.valueOf(ex.getRequestHeaders().getFirst("Ticket"));
            if (signedOut.contains(ticket)) {
                StubServers.reply(ex, 401, new JSONObject().put("code", 401).toString());
                return;
            }
            String uid = tickets.get(ticket);
            if (uid == null) {
                ok(ex, new JSONObject().put("errno", 1225).put("data", JSONObject.NULL));
                return;
            }
            if (user(uid).droppedDevices.contains(String.valueOf(ex.getRequestHeaders().getFirst("Udid")))) {
                ok(ex, new JSONObject().put("errno", 1301).put("data", JSONObject.NULL));
                return;
            }
            if (path.equals("/v2/w/")) {
                ok(ex, answer(users.get(uid)));
                return;
            }
            Matcher m = Pattern.compile("/v2/([^/]+)/(.*)").matcher(path);
            if (!m.matches() || !m.group(1).equals(uid)) {
                StubServers.reply(ex, 403, new JSONObject().put("code", 1225).toString());
                return;
            }
            String rest = m.group(2);
            User u = user(uid);
            String method = ex.getRequestMethod();
            if (rest.equals("u/first-login/") || rest.equals("u/device-release/")) {
                if (rest.equals("u/device-release/")) notAgreed.remove(uid); // the device releases sync once the user agreed
                ok(ex, answer(new JSONObject().put("protocol_time", notAgreed.contains(uid) ? JSONObject.NULL : "1500000000").put("user_release_check", true)
                        .put("user_android_id", "android-" + uid)));
            } else if (rest.equals("u/version.json")) {
                String v = String.valueOf(u.version);
                ok(ex, answer(new JSONObject().put("contacts", v).put("calendar", v).put("notes", v).put("nodisturb", v)));
            } else if (rest.equals("m/note/list/")) {
                list(ex, u);
            } else if (rest.equals("m/note/")) {
                JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                JSONObject out = new JSONObject();
                for (String kind : KINDS) {
                    JSONObject ids = new JSONObject();
                    JSONArray in = body.optJSONArray(kind);
                    for (int i = 0; in != null && i < in.length(); i++) {
                        JSONObject item = in.getJSONObject(i);
                        if (kind.equals("note-extra") && !item.has("sync_id")) {
                            // A new note's position names the note by its _id in this upload.
                            item.put("sync_id", out.getJSONObject("note").getJSONObject("syncid").optString(item.optString("_id")));
                        }
                        String syncId = store(u, kind, item);
                        if (item.has("_id")) ids.put(item.optString("_id"), syncId); // a deletion names no _id
                    }
                    out.put(kind, new JSONObject().put("syncid", ids));
                }
                ex.getResponseHeaders().add("Cloud-Version", String.valueOf(u.version));
                ok(ex, answer(out));
            } else if (rest.equals("f/note/image/status/")) {
                JSONObject add = new JSONObject(new String(raw, StandardCharsets.UTF_8)).optJSONObject("add");
                JSONArray missing = new JSONArray();
                for (Iterator<String> it = add == null ? List.<String>of().iterator() : add.keys(); it.hasNext(); ) {
                    String name = it.next();
                    if (!u.images.containsKey(name)) missing.put(name);
                }
                ok(ex, answer(new JSONObject().put("missing", missing)));
            } else if (rest.startsWith("f/note/image/") && method.equals("PUT")) {
                u.images.put(rest.substring(13).replace("/", ""), raw);
                ok(ex, answer(new JSONObject()));
            } else if (rest.startsWith("f/note/image/") && method.equals("GET")) {
                byte[] image = u.images.get(rest.substring(13).replace("/", ""));
                if (image == null) {
                    StubServers.reply(ex, 404, new JSONObject().put("code", 404).toString());
                    return;
                }
                ex.sendResponseHeaders(200, image.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(image);
                }
            } else {
                StubServers.reply(ex, 404, new JSONObject().put("code", 404).toString());
            }
        } catch (Exception e) {
            StubServers.reply(ex, 500, "{\"code\":500}");
        }
    }

    private static synchronized void signIn(HttpExchange ex, JSONObject body) throws Exception {
        boolean known = false; // tests' users may share a phone: the password tells which one signs in
        for (JSONObject user : users.values()) {
            String uid = user.getString("uid");
            boolean match = body.has("cellphone") ? user.getString("cellphone").equals(body.getString("cellphone"))
                    : !user.getString("email").isEmpty() && user.getString("email").equals(body.optString("email"));
            if (!match) continue;
            known = true;
            if (!passwords.get(uid).equals(body.optString("password"))) continue;
            String ticket = "ticket-" + uid + "-" + (tickets.size() + 1);
            tickets.put(ticket, uid);
            ok(ex, answer(new JSONObject().put("user", new JSONObject().put("uid", uid)).put("ticket", ticket)));
            return;
        }
        ok(ex, new JSONObject().put("errno", known ? 1107 : 1106).put("data", JSONObject.NULL));
    }

    /** The changes after Local-Version (all kept items for showDiff=0), oldest first, pageSize at most. */
    private static void list(HttpExchange ex, User u) throws Exception {
        String query = String.valueOf(ex.getRequestURI().getRawQuery());
        boolean full = query.contains("showDiff=0");
        Matcher size = Pattern.compile("pageSize=(\\d+)").matcher(query);
        int pageSize = size.find() ? Integer.parseInt(size.group(1)) : 100;
        String local = ex.getRequestHeaders().getFirst("Local-Version");
        long since = full && local == null ? 0 : parse(local);
        List<Object[]> changes = new ArrayList<>();
        for (String kind : KINDS) {
            for (Map.Entry<String, JSONObject> e : u.items.getOrDefault(kind, Map.of()).entrySet()) {
                long v = u.versions.get(kind + "/" + e.getKey());
                boolean deleted = "1".equals(e.getValue().optString("deleted"));
                if (v > since && !(full && deleted)) changes.add(new Object[]{v, kind, e.getKey(), e.getValue()});
            }
        }
        changes.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        boolean finish = changes.size() <= pageSize;
        long version = u.version;
        if (!finish) {
            changes = changes.subList(0, pageSize);
            version = (Long) changes.get(pageSize - 1)[0];
        }
        JSONObject out = new JSONObject();
        for (String kind : KINDS) {
            out.put(kind, new JSONObject().put("delete", new JSONArray()).put("replace", new JSONObject()).put("finish", finish ? 1 : 0));
        }
        for (Object[] c : changes) {
            JSONObject part = out.getJSONObject((String) c[1]);
            JSONObject item = (JSONObject) c[3];
            if ("1".equals(item.optString("deleted"))) {
                part.getJSONArray("delete").put(c[2]);
            } else {
                part.getJSONObject("replace").put((String) c[2], item);
            }
        }
        ex.getResponseHeaders().add("Cloud-Version", String.valueOf(version));
        ok(ex, answer(out));
    }

    private static long parse(String version) {
        try {
            return Long.parseLong(version);
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject answer(JSONObject body) throws Exception {
        return new JSONObject().put("errno", 0).put("data", body);
    }

    private static void ok(HttpExchange ex, JSONObject body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/json");
        StubServers.reply(ex, 200, body.toString());
    }
}
