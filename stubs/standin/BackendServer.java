// Stand-in for the app's REST backend (every MindFulNessAPI call, under /api/) and, through
// Mailchimp.java, for Mailchimp (under /mailchimp/3.0/), plus the media files the content points
// at (under /media/). One JDK HTTP server on 127.0.0.1:18089; state is kept in memory and the
// content comes from stubs/content.json (or the file named by -Dstandin.content).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class BackendServer {
    static final int PORT = 18089;
    static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** Status for a wrong authToken; the app's str_invalid_token must hold this text. */
    static final String INVALID_TOKEN = "invalid_token";
    /** Status for a wrong code at login; the app's str_wrong_otp must hold this text. */
    static final String WRONG_OTP = "wrong_otp";
    static final String FAILED = "failed";
    static final String SUCCESS = "success";

    private static final Object LOCK = new Object();
    private static final List<String> CALLS = new ArrayList<>();
    private static HttpServer server;
    private static JsonObject content;
    private static State state = new State();

    static final class Reply {
        final int code;
        final byte[] bytes;
        final String type;

        Reply(int code, String json) {
            this(code, json == null ? null : json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Reply(int code, byte[] bytes, String type) {
            this.code = code;
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final class User {
        int id;
        String email;
        String token;
        String firstName = "", lastName = "", mobile = "", gender = "", city = "", profilePic = "";
        String country = "", fcmToken = "", deviceType = "", signUp = "", lastLogin = "";
        long facebookId;
        int logins;
        boolean emailPermission, emailEducational, emailOffers, newsletter, notification;
        boolean dataNotifications, personalisedAds, advertisingRemarketing;
        int currentStreak, longestStreak, minuteMeditated, totalSessions, lastPlayed, todayMeditate;
        String userDateTime = "";
        int exports;
        final Set<String> favs = new LinkedHashSet<>();
        final Set<Integer> chapters = new HashSet<>();
        final Set<Integer> coursesDone = new HashSet<>();
        final TreeMap<String, JsonObject> journals = new TreeMap<>();
        final Map<String, List<String>> dropdowns = new HashMap<>();
    }

    static final class State {
        final Map<String, User> users = new LinkedHashMap<>();
        final Map<String, String> codes = new HashMap<>();
        final Map<Integer, Set<Integer>> joins = new HashMap<>();
        final List<JsonObject> purchases = new ArrayList<>();
        final Map<String, byte[]> uploads = new HashMap<>();
        final Mailchimp mailchimp = new Mailchimp();
        int nextUser = 1, nextJournal = 1, nextUpload = 1;
    }

    private BackendServer() {
    }

    // ---------------------------------------------------------------- life cycle and test hooks

    /** Starts the server once; later calls return at once. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        content();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", BackendServer::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it, so a test
            // JVM can still exit while the server runs.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("standin: backend + Mailchimp on " + BASE);
        } catch (BindException e) {
            System.err.println("standin: 127.0.0.1:" + PORT + " is taken, assuming the stand-in already runs there");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /** Forgets every user, code, favourite, journal, join, purchase, upload, Mailchimp member and recorded call. */
    public static void reset() {
        synchronized (LOCK) {
            state = new State();
            CALLS.clear();
        }
    }

    /** The last 4-digit code resendEmail made for this e-mail, or null. */
    public static String lastCode(String email) {
        synchronized (LOCK) {
            return state.codes.get(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** Names of the calls that arrived, in order: API method names, and mailchimp:members/member/batch/tags/delete. */
    public static List<String> calls() {
        synchronized (LOCK) {
            return new ArrayList<>(CALLS);
        }
    }

    /** Puts a member with no tags on the list the app uses, as one already subscribed elsewhere. */
    public static void addMailchimpMember(String email) {
        synchronized (LOCK) {
            Mailchimp.Member m = new Mailchimp.Member();
            m.email = email;
            m.status = "subscribed";
            state.mailchimp.lists.computeIfAbsent("YOUR_LIST_ID", k -> new LinkedHashMap<>())
                    .put(Mailchimp.md5(email.toLowerCase(Locale.ROOT)), m);
        }
    }

    /** The tags of the member with this e-mail on the list the app uses, or null when there is no such member. */
    public static List<String> mailchimpTags(String email) {
        synchronized (LOCK) {
            Mailchimp.Member m = state.mailchimp.lists.getOrDefault("YOUR_LIST_ID", Map.of())
                    .get(Mailchimp.md5(email.toLowerCase(Locale.ROOT)));
            return m == null ? null : new ArrayList<>(m.tags);
        }
    }

    static void record(String name) {
        CALLS.add(name);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (LOCK) {
                if (path.startsWith("/api/")) {
                    r = api(new Req(path.substring(5), q, ex, body, ctype));
                } else if (path.startsWith("/mailchimp/3.0/")) {
                    r = state.mailchimp.handle(ex.getRequestMethod(), path.substring(15),
                            ex.getRequestHeaders().getFirst("Authorization"), json(body));
                } else if (path.startsWith("/media/")) {
                    r = media(path.substring(7));
                } else {
                    r = new Reply(404, status("not found").toString());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, status("error: " + e).toString());
        }
        if (r.bytes == null) {
            ex.sendResponseHeaders(r.code, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.bytes);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject json(byte[] body) {
        if (body.length == 0) {
            return null;
        }
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static final class Req {
        final String method;
        final String arg;
        final Map<String, String> q;
        final String token;
        final byte[] body;
        final String ctype;

        Req(String path, Map<String, String> q, HttpExchange ex, byte[] body, String ctype) {
            int slash = path.indexOf('/');
            this.method = slash < 0 ? path : path.substring(0, slash);
            this.arg = slash < 0 ? "" : path.substring(slash + 1);
            this.q = q;
            this.token = ex.getRequestHeaders().getFirst("authToken");
            this.body = body;
            this.ctype = ctype;
        }

        String q(String key) {
            return q.getOrDefault(key, "");
        }

        JsonObject json() {
            JsonObject o = BackendServer.json(body);
            return o == null ? new JsonObject() : o;
        }
    }

    private static Reply media(String name) {
        byte[] up = state.uploads.get(name);
        if (up != null) {
            return new Reply(200, up, name.endsWith(".png") ? "image/png" : "image/jpeg");
        }
        Object[] made = Media.make(name);
        return made == null ? new Reply(404, status("not found").toString())
                : new Reply(200, (byte[]) made[0], (String) made[1]);
    }

    // ---------------------------------------------------------------- the app's REST API

    private static Reply api(Req r) {
        record(r.method);
        JsonObject o = api(r.method, r);
        return o == null ? new Reply(404, status("unknown method " + r.method).toString()) : new Reply(200, o.toString());
    }

    private static JsonObject api(String method, Req r) {
        User u;
        switch (method) {
            case "resendEmail": {
                String email = r.q("toemail").trim().toLowerCase(Locale.ROOT);
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return status(FAILED);
                }
                String code = String.format("%04d", new java.util.Random().nextInt(10000));
                state.codes.put(email, code);
                System.out.println("standin: code for " + email + " is " + code);
                return status(SUCCESS);
            }
            case "updatedLogin": {
                String email = r.q("toemail").trim().toLowerCase(Locale.ROOT);
                String code = state.codes.get(email);
                if (code == null) {
                    return status(FAILED);
                }
                if (!code.equals(r.q("otp").trim())) {
                    return status(WRONG_OTP);
                }
                u = state.users.get(email);
                if (u == null) {
                    u = new User();
                    u.id = state.nextUser++;
                    u.email = email;
                    u.signUp = now();
                    state.users.put(email, u);
                }
                u.token = UUID.randomUUID().toString();
                u.logins++;
                u.lastLogin = now();
                u.fcmToken = r.q("fcmToken");
                u.deviceType = r.q("deviceType");
                return loginReply(u);
            }
            case "lastUsed":
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                u.country = r.q("current_country");
                u.lastLogin = now();
                return status(SUCCESS);
            case "updateDeviceToken":
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                u.fcmToken = r.q("deviceToken");
                return status(SUCCESS);
            case "subscribeFromPromo":
                // No promo code is valid here.
                return status(user(r.q("customerId")) == null ? FAILED : "invalid promo code");
            case "getMyData":
                if ((u = user(r.q("customerId"))) == null) {
                    return status(FAILED);
                }
                return myData(u);
            case "getProfileUpdated": {
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                JsonObject d = new JsonObject();
                d.addProperty("customerId", u.id);
                d.addProperty("firstName", u.firstName);
                d.addProperty("lastName", u.lastName);
                d.addProperty("customerEmail", u.email);
                d.addProperty("customerMobile", u.mobile);
                d.addProperty("gender", u.gender);
                d.addProperty("profilePic", u.profilePic);
                d.addProperty("city", u.city);
                d.addProperty("loginThrough", "email");
                d.addProperty("facebookId", u.facebookId);
                JsonObject o = status(SUCCESS);
                o.add("data", d);
                return o;
            }
            case "updateProfileUpdated": {
                JsonObject b = r.json();
                u = user(str(b, "customerId"));
                if (u == null || !u.token.equals(r.token)) {
                    return status(INVALID_TOKEN);
                }
                u.firstName = str(b, "firstName");
                u.lastName = str(b, "lastName");
                u.mobile = str(b, "customerMobile");
                u.gender = str(b, "gender");
                u.city = str(b, "city");
                u.profilePic = str(b, "profilePic");
                if (str(b, "facebookId").matches("\\d+")) {
                    u.facebookId = Long.parseLong(str(b, "facebookId"));
                }
                return loginReply(u);
            }
            case "uploadFile":
                return upload(r);
            case "home":
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                return home(u);
            case "updateMeditationState":
                if ((u = user(r.q("customerId"))) == null) {
                    return status(FAILED);
                }
                u.currentStreak = num(r.q("currentStreak"), u.currentStreak);
                u.longestStreak = num(r.q("longestStreak"), u.longestStreak);
                u.minuteMeditated = num(r.q("minuteMeditated"), u.minuteMeditated);
                u.totalSessions = num(r.q("totalSessions"), u.totalSessions);
                u.lastPlayed = num(r.q("lastPlayed"), u.lastPlayed);
                u.todayMeditate = num(r.q("todayMeditate"), u.todayMeditate);
                u.userDateTime = r.q("userDateTime");
                return status(SUCCESS);
            case "cancelSubscription":
                // Nobody is subscribed here, so there is nothing to cancel.
                return status(user(r.q("customerId")) == null ? FAILED : SUCCESS);
            case "updateInAppPurchases": {
                if ((u = user(r.q("customerId"))) == null) {
                    return status(FAILED);
                }
                JsonObject p = new JsonObject();
                for (String k : Arrays.asList("customerId", "subscribeType", "paidAmount", "deviceType", "orderId", "startDate")) {
                    p.addProperty(k, r.q(k));
                }
                state.purchases.add(p);
                return status(SUCCESS);
            }
            case "exportMyData":
                if ((u = user(r.q("customerId"))) == null) {
                    return status(FAILED);
                }
                u.exports++;
                System.out.println("standin: export of " + u.email + "'s data requested: " + myData(u));
                return status(SUCCESS);
            case "emailPermission":
                if ((u = user(r.q("customerId"))) == null) {
                    return status(FAILED);
                }
                u.emailPermission = true;
                return status(SUCCESS);
            case "updateCustomerOptionalData": {
                if ((u = user(r.arg)) == null) {
                    return status(FAILED);
                }
                JsonObject b = r.json();
                u.emailEducational = flag(b, "emailEducational", u.emailEducational);
                u.emailOffers = flag(b, "emailOffers", u.emailOffers);
                u.newsletter = flag(b, "newsletter", u.newsletter);
                u.notification = flag(b, "notification", u.notification);
                u.dataNotifications = flag(b, "dataNotifications", u.dataNotifications);
                u.personalisedAds = flag(b, "personalisedAds", u.personalisedAds);
                u.advertisingRemarketing = flag(b, "advertisingRemarketing", u.advertisingRemarketing);
                return status(SUCCESS);
            }
            case "getSleepTags": {
                JsonObject o = status(SUCCESS);
                o.add("stories", tags("stories"));
                o.add("sounds", tags("sounds"));
                return o;
            }
            case "getCourseTags": {
                JsonObject o = status(SUCCESS);
                o.add("tags", tags("courses"));
                return o;
            }
            case "getChooseMeditationTags": {
                JsonObject o = status(SUCCESS);
                o.add("tags", tags("chooseMeditations"));
                return o;
            }
            case "getChooseMeditation": {
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                JsonObject o = status(SUCCESS);
                o.add("data", pick(u, "chooseMeditations", byKey(r.q("key"))));
                o.add("meditationState", meditationState(u));
                o.addProperty("subscription", "unsubscribed");
                return o;
            }
            case "meditateList": {
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                JsonObject o = status(SUCCESS);
                o.add("meditate", pick(u, "meditations", x -> true));
                o.add("meditationState", meditationState(u));
                o.addProperty("subscription", "unsubscribed");
                return o;
            }
            case "sleepList":
            case "sleepListByKey": {
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                Predicate<JsonObject> p = method.equals("sleepList") ? x -> true : byKey(r.q("keys"));
                JsonObject o = sleep(u, p);
                o.addProperty("status", SUCCESS);
                o.addProperty("subscription", "unsubscribed");
                o.add("stories", o.getAsJsonObject("sleep").get("stories"));
                o.add("sound", o.getAsJsonObject("sleep").get("sound"));
                return o;
            }
            case "getCoursesByKey": {
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                JsonObject o = status(SUCCESS);
                o.add("course", pick(u, "courses", byKey(r.q("keys"))));
                return o;
            }
            case "chapterListWithProgress":
                return chapters(user(r.q("customerId")), r.q("courseId"));
            case "progressCourse":
                return progress(r.json());
            case "join": {
                if ((u = authed(r, "userId")) == null) {
                    return status(INVALID_TOKEN);
                }
                int sid = num(r.q("sessionId"), -1);
                if (find("liveSessions", "sessionId", sid) == null) {
                    return status(FAILED);
                }
                Set<Integer> joined = state.joins.computeIfAbsent(sid, k -> new LinkedHashSet<>());
                boolean nowJoined = !joined.remove(u.id);
                if (nowJoined) {
                    joined.add(u.id);
                }
                JsonObject o = status(nowJoined ? "joined" : "unjoined");
                o.addProperty("totalJoined", String.valueOf(joined.size()));
                return o;
            }
            case "searchContent":
                if ((u = user(r.q("customerId"))) == null) {
                    return status(FAILED);
                }
                return search(u, r.q("keys"));
            case "makeFavorites":
            case "makeUnFavorites": {
                if ((u = user(r.q("customerId"))) == null || favTarget(r.q("tabName"), r.q("contentId")) == null) {
                    return status(FAILED);
                }
                String fav = r.q("tabName") + ":" + r.q("contentId");
                if (method.equals("makeFavorites")) {
                    u.favs.add(fav);
                } else {
                    u.favs.remove(fav);
                }
                return status(SUCCESS);
            }
            case "getAllFavorite": {
                if ((u = user(r.q("customerId"))) == null) {
                    return status(FAILED);
                }
                User me = u;
                JsonObject o = status(SUCCESS);
                o.add("meditationState", meditationState(u));
                o.add("meditation", pick(u, "meditations", x -> isFav(me, "meditations", x)));
                o.add("chooseMeditation", pick(u, "chooseMeditations", x -> isFav(me, "chooseMeditations", x)));
                o.add("sleep", sleep(u, x -> isFav(me, "stories", x)).getAsJsonObject("sleep"));
                o.add("courses", pick(u, "courses", x -> isFav(me, "courses", x)));
                o.add("liveSessions", pick(u, "liveSessions", x -> isFav(me, "liveSessions", x)));
                return o;
            }
            case "deleteEverything":
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                forget(u);
                state.users.remove(u.email);
                state.codes.remove(u.email);
                return status(SUCCESS);
            case "deleteAccountData":
                if ((u = authed(r, "customerId")) == null) {
                    return status(INVALID_TOKEN);
                }
                forget(u);
                return status(SUCCESS);
            case "getJournalDropdowns":
                if ((u = user(r.q("userId"))) == null) {
                    return status(FAILED);
                }
                return dropdowns(u);
            case "addFeelingDropdown":
                return addDropdown(r, "feeling");
            case "addSenseDropdown":
                return addDropdown(r, "sense", "where");
            case "addThoughtsDropdown":
                return addDropdown(r, "how", "time", "situation");
            case "saveUserJournal":
                return saveJournal(r.json());
            case "getUserJournal": {
                if ((u = authed(r, "userId")) == null) {
                    return status(INVALID_TOKEN);
                }
                JsonObject j = u.journals.get(r.q("journalDate"));
                if (j == null) {
                    return status("no journal");
                }
                JsonObject o = status(SUCCESS);
                o.add("userjournal", j.deepCopy());
                return o;
            }
            case "deleteJournal": {
                if ((u = user(r.q("userId"))) == null) {
                    return status(FAILED);
                }
                if (Boolean.parseBoolean(r.q("deleteAll"))) {
                    u.journals.clear();
                    return status(SUCCESS);
                }
                int id = num(r.q("journalId"), -1);
                return status(u.journals.values().removeIf(j -> j.get("journalId").getAsInt() == id) ? SUCCESS : FAILED);
            }
            case "getReportJournal": {
                if ((u = authed(r, "userId")) == null) {
                    return status(INVALID_TOKEN);
                }
                int days = r.q("reportFor").equals("seven") ? 7 : r.q("reportFor").equals("fourteen") ? 14
                        : r.q("reportFor").equals("month") ? 30 : 0;
                if (days == 0) {
                    return status(FAILED);
                }
                return report(u, LocalDate.now().minusDays(days - 1).toString(), LocalDate.now().toString());
            }
            case "getReportBetweenDate": {
                if ((u = authed(r, "userId")) == null) {
                    return status(INVALID_TOKEN);
                }
                if (!r.q("fromDate").matches("\\d{4}-\\d\\d-\\d\\d") || !r.q("toDate").matches("\\d{4}-\\d\\d-\\d\\d")) {
                    return status(FAILED);
                }
                return report(u, r.q("fromDate"), r.q("toDate"));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- users

    private static User user(String id) {
        for (User u : state.users.values()) {
            if (String.valueOf(u.id).equals(id.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user named by the given query key, when the authToken header is that user's token. */
    private static User authed(Req r, String idKey) {
        User u = user(r.q(idKey));
        return u != null && u.token.equals(r.token) ? u : null;
    }

    private static void forget(User u) {
        u.favs.clear();
        u.chapters.clear();
        u.coursesDone.clear();
        u.journals.clear();
        u.dropdowns.clear();
        u.currentStreak = u.longestStreak = u.minuteMeditated = u.totalSessions = u.lastPlayed = u.todayMeditate = 0;
        u.userDateTime = "";
        for (Set<Integer> s : state.joins.values()) {
            s.remove(u.id);
        }
    }

    private static JsonObject loginReply(User u) {
        JsonObject o = status(SUCCESS);
        o.addProperty("customerId", u.id);
        o.addProperty("authToken", u.token);
        o.addProperty("profilePic", u.profilePic);
        o.addProperty("domain", false);
        o.addProperty("emailPermission", u.emailPermission);
        o.addProperty("emailEducational", u.emailEducational);
        o.addProperty("emailOffers", u.emailOffers);
        o.addProperty("notification", u.notification);
        o.addProperty("personaliseAds", u.personalisedAds);
        o.addProperty("userType", userType(u));
        return o;
    }

    private static String userType(User u) {
        return u.logins <= 1 ? "new" : "old";
    }

    private static JsonObject myData(User u) {
        JsonObject o = status(SUCCESS);
        o.addProperty("userId", String.valueOf(u.id));
        o.addProperty("email", u.email);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("gender", u.gender);
        o.addProperty("town", u.city);
        o.addProperty("photo", u.profilePic.isEmpty() ? "no" : "yes");
        o.addProperty("meditationStatistics", u.totalSessions > 0 ? "yes" : "no");
        o.addProperty("journal", u.journals.isEmpty() ? "no" : "yes");
        o.addProperty("signUpDate", u.signUp);
        o.addProperty("lastLogin", u.lastLogin);
        o.addProperty("mobileDevice", u.deviceType);
        o.addProperty("subscription", "unsubscribed");
        o.addProperty("newsletter", String.valueOf(u.newsletter));
        o.addProperty("notification", String.valueOf(u.notification));
        o.addProperty("personaliseAds", String.valueOf(u.personalisedAds));
        o.addProperty("emailEducational", String.valueOf(u.emailEducational));
        o.addProperty("emailOffers", String.valueOf(u.emailOffers));
        o.addProperty("dataNotifications", String.valueOf(u.dataNotifications));
        o.addProperty("advertisingRemarketing", String.valueOf(u.advertisingRemarketing));
        return o;
    }

    private static JsonObject meditationState(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("stateId", u.id);
        o.addProperty("customerId", u.id);
        o.addProperty("currentStreak", u.currentStreak);
        o.addProperty("longestStreak", u.longestStreak);
        o.addProperty("minuteMeditated", u.minuteMeditated);
        o.addProperty("totalSessions", u.totalSessions);
        o.addProperty("lastPlayed", u.lastPlayed);
        o.addProperty("userDateTime", u.userDateTime);
        return o;
    }

    private static JsonObject upload(Req r) {
        String boundary = r.ctype == null || !r.ctype.contains("boundary=") ? null
                : r.ctype.substring(r.ctype.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        if (boundary == null) {
            return status(FAILED);
        }
        String folder = "upload";
        String fileName = null;
        byte[] file = null;
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(r.body, sep, 0);
        while (at >= 0) {
            int headStart = at + sep.length + 2;
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(r.body, sep, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(r.body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(r.body, headEnd + 4, next - 2);
            if (head.contains("name=\"folderName\"")) {
                folder = new String(data, StandardCharsets.UTF_8).trim();
            } else if (head.contains("filename=\"")) {
                int f = head.indexOf("filename=\"") + 10;
                fileName = head.substring(f, head.indexOf('"', f));
                file = data;
            }
            at = next;
        }
        if (file == null || file.length == 0) {
            return status(FAILED);
        }
        String name = folder.replaceAll("[^A-Za-z0-9_-]", "_") + "/" + (state.nextUpload++) + "-"
                + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        state.uploads.put(name, file);
        JsonObject o = status(SUCCESS);
        o.addProperty("url", BASE + "media/" + name);
        return o;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- content

    private static synchronized JsonObject content() {
        if (content == null) {
            Path p = Paths.get(System.getProperty("standin.content", "stubs/content.json"));
            try {
                content = media(JsonParser.parseString(Files.readString(p))).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("standin: cannot read " + p.toAbsolutePath()
                        + " (run from the project root or set -Dstandin.content)", e);
            }
        }
        return content;
    }

    /** Turns every "media/x" string of the content into a URL served by this stand-in. */
    private static JsonElement media(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(media(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, media(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media/")) {
            return new JsonPrimitive(BASE + e.getAsString());
        }
        return e;
    }

    private static JsonArray items(String kind) {
        return content().getAsJsonArray(kind);
    }

    private static final Map<String, String> ID_KEY = Map.of("meditations", "meditateId", "chooseMeditations", "id",
            "stories", "sleepId", "sounds", "sleepId", "courses", "courseId", "liveSessions", "sessionId",
            "lessons", "lessonId");
    private static final Map<String, String> FAV_TAB = Map.of("meditations", "meditation", "chooseMeditations",
            "choose_meditation", "stories", "sleep", "sounds", "sleep", "courses", "courses", "liveSessions", "sessions");

    private static JsonObject find(String kind, String idKey, int id) {
        for (JsonElement e : items(kind)) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject favTarget(String tab, String id) {
        int n = num(id, -1);
        for (Map.Entry<String, String> t : FAV_TAB.entrySet()) {
            if (t.getValue().equals(tab) && find(t.getKey(), ID_KEY.get(t.getKey()), n) != null) {
                return find(t.getKey(), ID_KEY.get(t.getKey()), n);
            }
        }
        return null;
    }

    private static boolean isFav(User u, String kind, JsonObject item) {
        return u.favs.contains(FAV_TAB.get(kind) + ":" + item.get(ID_KEY.get(kind)).getAsInt());
    }

    private static boolean free(JsonObject item) {
        return str(item, "paidFree").equalsIgnoreCase("free") || str(item, "type").equalsIgnoreCase("free");
    }

    /** "All", "Free" or a tag, as the list screens send it. */
    private static Predicate<JsonObject> byKey(String key) {
        String k = key.trim();
        if (k.equalsIgnoreCase("all")) {
            return x -> true;
        }
        if (k.equalsIgnoreCase("free")) {
            return BackendServer::free;
        }
        return x -> {
            for (JsonElement t : x.has("tags") ? x.getAsJsonArray("tags") : new JsonArray()) {
                if (t.getAsString().equalsIgnoreCase(k)) {
                    return true;
                }
            }
            return false;
        };
    }

    private static JsonArray tags(String kind) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonElement e : items(kind)) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tags")) {
                s.add(t.getAsString());
            }
        }
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    /** The items of a kind that pass the filter, as the app's models read them, with this user's state. */
    private static JsonArray pick(User u, String kind, Predicate<JsonObject> p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items(kind)) {
            JsonObject x = e.getAsJsonObject();
            if (p.test(x)) {
                a.add(out(u, kind, x));
            }
        }
        return a;
    }

    private static JsonObject out(User u, String kind, JsonObject x) {
        JsonObject o = x.deepCopy();
        o.remove("tags");
        o.remove("chapters");
        if (!o.has("downloadId")) {
            o.addProperty("downloadId", 0);
        }
        if (FAV_TAB.containsKey(kind)) {
            o.addProperty("fav", isFav(u, kind, x));
        }
        if (kind.equals("stories") || kind.equals("sounds")) {
            if (!o.has("timer")) {
                o.addProperty("timer", false);
            }
        } else if (kind.equals("courses")) {
            int id = x.get("courseId").getAsInt();
            o.addProperty("completed", String.valueOf(u.coursesDone.contains(id)));
            o.addProperty("courseSubscription", "unsubscribed");
        } else if (kind.equals("liveSessions")) {
            LocalDateTime start = LocalDate.now().plusDays(x.get("dayOffset").getAsInt())
                    .atTime(LocalTime.parse(str(x, "time")));
            o.remove("dayOffset");
            o.remove("time");
            o.addProperty("startDateTime", start.atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)));
            o.addProperty("startDate", start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            o.addProperty("startTime", start.format(DateTimeFormatter.ofPattern("HH:mm")));
            Set<Integer> joined = state.joins.getOrDefault(x.get("sessionId").getAsInt(), Set.of());
            o.addProperty("joined", joined.contains(u.id));
            o.addProperty("totalJoined", joined.size());
        }
        return o;
    }

    private static JsonObject sleep(User u, Predicate<JsonObject> p) {
        JsonObject s = new JsonObject();
        s.add("stories", pick(u, "stories", p));
        s.add("sound", pick(u, "sounds", p));
        JsonObject o = new JsonObject();
        o.add("sleep", s);
        return o;
    }

    private static JsonObject home(User u) {
        JsonObject o = status(SUCCESS);
        o.addProperty("userType", userType(u));
        Predicate<JsonObject> onHome = x -> x.has("home") && x.get("home").getAsInt() == 1;
        JsonArray featured = new JsonArray();
        for (JsonElement e : items("featured")) {
            featured.add(featured(e.getAsJsonObject()));
        }
        o.add("featured", featured);
        o.add("lesson", pick(u, "lessons", onHome));
        JsonArray sleep = pick(u, "stories", onHome);
        sleep.addAll(pick(u, "sounds", onHome));
        o.add("sleep", sleep);
        o.add("course", pick(u, "courses", onHome));
        o.add("meditation", pick(u, "meditations", x -> true));
        o.add("meditationState", meditationState(u));
        o.addProperty("subscription", "unsubscribed");
        o.addProperty("subscriptionThrough", "");
        o.addProperty("subscriptionType", "");
        o.addProperty("startDate", "");
        o.addProperty("endDate", "");
        return o;
    }

    /** A featured entry names an item ({fromTable: lesson|sleep|course, id}); the reply carries that item's data. */
    private static JsonObject featured(JsonObject f) {
        String table = str(f, "fromTable");
        int id = f.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("fromTable", table);
        o.addProperty("id", id);
        o.addProperty("displayOnHome", true);
        o.addProperty("timer", false);
        o.addProperty("description", "");
        o.addProperty("previewText", "");
        o.addProperty("fileType", "audio");
        if (table.equals("lesson")) {
            JsonObject x = find("lessons", "lessonId", id);
            o.addProperty("title", str(x, "lessonName"));
            o.addProperty("subTitle", str(x, "lessonNo"));
            o.addProperty("backgroundImage", str(x, "imageFile"));
            o.addProperty("fileUrl", str(x, "audioFile"));
            o.addProperty("paidFree", str(x, "paidFree"));
        } else if (table.equals("sleep")) {
            JsonObject x = find("stories", "sleepId", id);
            x = x != null ? x : find("sounds", "sleepId", id);
            o.addProperty("title", str(x, "title"));
            o.addProperty("subTitle", str(x, "subTitle"));
            o.addProperty("description", str(x, "subTitle"));
            o.addProperty("backgroundImage", str(x, "imageFile"));
            o.addProperty("fileUrl", str(x, "audioFile"));
            o.addProperty("paidFree", str(x, "paidFree"));
            o.addProperty("timer", x.has("timer") && x.get("timer").getAsBoolean());
        } else {
            JsonObject x = find("courses", "courseId", id);
            o.addProperty("title", str(x, "title"));
            o.addProperty("subTitle", str(x, "subTitle"));
            o.addProperty("description", str(x, "courseDescription"));
            o.addProperty("previewText", str(x, "previewText"));
            o.addProperty("backgroundImage", str(x, "backgroundImage"));
            o.addProperty("fileUrl", str(x, "previewFile"));
            o.addProperty("fileType", str(x, "fileType"));
            o.addProperty("paidFree", str(x, "paidFree"));
        }
        return o;
    }

    private static JsonObject chapters(User u, String courseId) {
        JsonObject course = find("courses", "courseId", num(courseId, -1));
        JsonArray list = new JsonArray();
        JsonObject o = status(u == null || course == null ? FAILED : SUCCESS);
        if (u != null && course != null) {
            for (JsonElement e : course.getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("courseId", course.get("courseId").getAsInt());
                c.addProperty("completed", String.valueOf(u.chapters.contains(c.get("chapterId").getAsInt())));
                list.add(c);
            }
        }
        o.add("chapter", list);
        return o;
    }

    private static JsonObject progress(JsonObject b) {
        User u = user(str(b, "userId"));
        JsonObject course = find("courses", "courseId", num(str(b, "courseId"), -1));
        int chapterId = num(str(b, "chapterId"), -1);
        if (u == null || course == null) {
            return status(FAILED);
        }
        boolean all = true;
        boolean inCourse = false;
        for (JsonElement e : course.getAsJsonArray("chapters")) {
            int id = e.getAsJsonObject().get("chapterId").getAsInt();
            if (id == chapterId) {
                inCourse = true;
                if (!b.has("chapterCompleted") || b.get("chapterCompleted").getAsBoolean()) {
                    u.chapters.add(id);
                }
            }
            all &= u.chapters.contains(id);
        }
        if (!inCourse) {
            return status(FAILED);
        }
        if (all || (b.has("courseCompleted") && b.get("courseCompleted").getAsBoolean())) {
            u.coursesDone.add(course.get("courseId").getAsInt());
        }
        return status(SUCCESS);
    }

    /** keys: all / free / joined / today / tomorrow / week, or words matched in titles. */
    private static JsonObject search(User u, String keys) {
        String k = keys.trim().toLowerCase(Locale.ROOT);
        Predicate<JsonObject> items;
        Predicate<JsonObject> live;
        switch (k) {
            case "all":
                items = live = x -> true;
                break;
            case "free":
                items = live = BackendServer::free;
                break;
            case "joined":
                items = x -> false;
                live = x -> state.joins.getOrDefault(x.get("sessionId").getAsInt(), Set.of()).contains(u.id);
                break;
            case "today":
            case "tomorrow":
            case "week": {
                int from = k.equals("tomorrow") ? 1 : 0;
                int to = k.equals("today") ? 0 : k.equals("tomorrow") ? 1 : 6;
                items = x -> false;
                live = x -> x.get("dayOffset").getAsInt() >= from && x.get("dayOffset").getAsInt() <= to;
                break;
            }
            default:
                items = live = x -> str(x, "title").toLowerCase(Locale.ROOT).contains(k)
                        || str(x, "lessonName").toLowerCase(Locale.ROOT).contains(k);
        }
        JsonObject o = status(k.isEmpty() ? FAILED : SUCCESS);
        o.add("meditationState", meditationState(u));
        o.add("meditation", pick(u, "meditations", items));
        o.add("chooseMeditation", pick(u, "chooseMeditations", items));
        o.add("sleep", sleep(u, items).getAsJsonObject("sleep"));
        o.add("courses", pick(u, "courses", items));
        o.add("liveSessions", pick(u, "liveSessions", live));
        return o;
    }

    // ---------------------------------------------------------------- journal

    private static final List<String> DROPDOWNS = List.of("feeling", "how", "time", "situation", "sense", "where");

    private static List<String> dropdown(User u, String kind) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : content().getAsJsonObject("journal").getAsJsonArray(kind)) {
            l.add(e.getAsString());
        }
        l.addAll(u.dropdowns.getOrDefault(kind, List.of()));
        return l;
    }

    private static JsonArray dropdownJson(User u, String kind, String nameKey, String idKey) {
        JsonArray a = new JsonArray();
        List<String> l = dropdown(u, kind);
        for (int i = 0; i < l.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty(idKey, i + 1);
            o.addProperty(nameKey, l.get(i));
            a.add(o);
        }
        return a;
    }

    private static JsonObject dropdowns(User u) {
        JsonObject o = status(SUCCESS);
        o.add("feelings", dropdownJson(u, "feeling", "feeling", "feelingId"));
        JsonObject thoughts = new JsonObject();
        thoughts.add("how", dropdownJson(u, "how", "how", "howId"));
        thoughts.add("time", dropdownJson(u, "time", "time", "timeId"));
        thoughts.add("situation", dropdownJson(u, "situation", "situation", "situationId"));
        o.add("thoughts", thoughts);
        JsonObject sense = new JsonObject();
        sense.add("sense", dropdownJson(u, "sense", "sense", "senseId"));
        sense.add("where", dropdownJson(u, "where", "wh", "whId"));
        o.add("sense", sense);
        return o;
    }

    private static JsonObject addDropdown(Req r, String... kinds) {
        User u = user(r.q("userId"));
        if (u == null) {
            return status(FAILED);
        }
        boolean added = false;
        for (String kind : kinds) {
            String v = r.q(kind).trim();
            if (!v.isEmpty() && dropdown(u, kind).stream().noneMatch(v::equalsIgnoreCase)) {
                u.dropdowns.computeIfAbsent(kind, x -> new ArrayList<>()).add(v);
            }
            added |= !v.isEmpty();
        }
        return status(added ? SUCCESS : FAILED);
    }

    private static JsonObject saveJournal(JsonObject b) {
        User u = user(str(b, "userId"));
        String date = str(b, "journalDate");
        if (u == null || !date.matches("\\d{4}-\\d\\d-\\d\\d")) {
            return status(FAILED);
        }
        JsonObject j = u.journals.get(date);
        if (j == null) {
            j = new JsonObject();
            j.addProperty("journalId", state.nextJournal++);
            u.journals.put(date, j);
        }
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            j.add(e.getKey(), e.getValue());
        }
        j.addProperty("userId", u.id);
        return status(SUCCESS);
    }

    /** For each of how/time/situation/feeling/sense/where: how often each value was written between the dates. */
    private static JsonObject report(User u, String from, String to) {
        Map<String, String> field = Map.of("how", "how", "time", "time", "situation", "situaton", "feeling", "feeling",
                "sense", "sense", "where", "senseWhere");
        JsonObject o = status(SUCCESS);
        for (String kind : DROPDOWNS) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject j : u.journals.subMap(from, true, to, true).values()) {
                String v = str(j, field.get(kind)).trim();
                if (!v.isEmpty()) {
                    counts.merge(v, 1, Integer::sum);
                }
            }
            JsonArray a = new JsonArray();
            counts.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).forEach(en -> {
                JsonObject c = new JsonObject();
                c.addProperty("name", en.getKey());
                c.addProperty("value", en.getValue());
                a.add(c);
            });
            o.add(kind, a);
        }
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject o, String key, boolean old) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBoolean() : old;
    }

    private static int num(String s, int otherwise) {
        return s.trim().matches("-?\\d+") ? Integer.parseInt(s.trim()) : otherwise;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
    }
}
