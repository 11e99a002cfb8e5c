// Stand-in for the Mailchimp marketing API (3.0) the app calls: list members, batch subscribe /
// unsubscribe, member lookup, member tags and member removal, kept in memory per list and keyed
// like Mailchimp by the MD5 of the lower-cased e-mail.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes each request by splitting the path and matching the segment count and method, records the
 * matched route name with BackendServer, and answers with JSON built from the in-memory members or
 * with a title/status/detail problem body.
 */
final class Mailchimp {
    static final class Member {
        String email;
        String status;
        final Set<String> tags = new LinkedHashSet<>();
    }

    /** list id → subscriber hash → member */
    final Map<String, Map<String, Member>> lists = new LinkedHashMap<>();

    /** Handles a request below /mailchimp/3.0/ ; rest is the path after it, e.g. lists/ID/members. */
    BackendServer.Reply handle(String method, String rest, String authorization, JsonObject body) {
        // Only the Basic prefix is checked, so any key is accepted here, whereas Mailchimp answers
        // an invalid key with 401.
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return problem(401, "API Key Missing", "Your request did not include an API key.");
        }
        String[] p = rest.split("/");
        if (p.length < 2 || !p[0].equals("lists")) {
            return problem(404, "Resource Not Found", "The requested resource could not be found.");
        }
        // An unknown list id is created on first use here instead of giving 404 as Mailchimp does.
        Map<String, Member> list = lists.computeIfAbsent(p[1], k -> new LinkedHashMap<>());
        if (p.length == 2 && method.equals("POST")) {
            BackendServer.record("mailchimp:batch");
            return batch(p[1], list, body);
        }
        if (p.length == 3 && p[2].equals("members") && method.equals("POST")) {
            BackendServer.record("mailchimp:members");
            return add(p[1], list, body);
        }
        if (p.length == 5 && p[2].equals("members") && p[4].equals("tags") && method.equals("POST")) {
            BackendServer.record("mailchimp:tags");
            Member m = list.get(p[3]);
            if (m == null) {
                return problem(404, "Resource Not Found", "The requested resource could not be found.");
            }
            for (JsonElement e : arr(body, "tags")) {
                JsonObject t = e.getAsJsonObject();
                String name = t.get("name").getAsString();
                if (t.has("status") && t.get("status").getAsString().equals("inactive")) {
                    m.tags.remove(name);
                } else {
                    m.tags.add(name);
                }
            }
            return new BackendServer.Reply(204, null);
        }
        if (p.length == 4 && p[2].equals("members") && method.equals("GET")) {
            BackendServer.record("mailchimp:member");
            Member m = list.get(p[3]);
            if (m == null) {
                return problem(404, "Resource Not Found", "The requested resource could not be found.");
            }
            JsonObject o = new JsonObject();
            o.addProperty("email_address", m.email);
            o.addProperty("status", m.status);
            return new BackendServer.Reply(200, o.toString());
        }
        if (p.length == 4 && p[2].equals("members") && method.equals("DELETE")) {
            BackendServer.record("mailchimp:delete");
            if (list.remove(p[3]) == null) {
                return problem(404, "Resource Not Found", "The requested resource could not be found.");
            }
            return new BackendServer.Reply(204, null);
        }
        return problem(405, "Method Not Allowed", "The requested method and resource are not compatible.");
    }

    private BackendServer.Reply add(String listId, Map<String, Member> list, JsonObject body) {
        String email = str(body, "email_address");
        if (email.isEmpty() || !email.contains("@")) {
            return problem(400, "Invalid Resource", "Please provide a valid email address.");
        }
        String hash = md5(email.toLowerCase());
        if (list.containsKey(hash)) {
            return problem(400, "Member Exists", email + " is already a list member.");
        }
        Member m = new Member();
        m.email = email;
        // A missing status defaults to subscribed here, while Mailchimp's add-member call requires
        // a status.
        m.status = str(body, "status").isEmpty() ? "subscribed" : str(body, "status");
        for (JsonElement e : arr(body, "tags")) {
            m.tags.add(e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString());
        }
        list.put(hash, m);
        return new BackendServer.Reply(200, json(listId, hash, m).toString());
    }

    private BackendServer.Reply batch(String listId, Map<String, Member> list, JsonObject body) {
        boolean update = body != null && body.has("update_existing") && body.get("update_existing").getAsBoolean();
        JsonArray created = new JsonArray();
        JsonArray updated = new JsonArray();
        JsonArray errors = new JsonArray();
        // No cap on batch size is applied here, whereas Mailchimp takes at most 500 members per
        // call.
        for (JsonElement e : arr(body, "members")) {
            JsonObject o = e.getAsJsonObject();
            String email = str(o, "email_address");
            String hash = md5(email.toLowerCase());
            Member m = list.get(hash);
            if (!email.contains("@") || (m != null && !update)) {
                JsonObject err = new JsonObject();
                err.addProperty("email_address", email);
                err.addProperty("error", m != null ? email + " is already a list member" : "Invalid email address");
                errors.add(err);
                continue;
            }
            boolean isNew = m == null;
            if (isNew) {
                m = new Member();
                m.email = email;
                list.put(hash, m);
            }
            m.status = str(o, "status").isEmpty() ? "subscribed" : str(o, "status");
            (isNew ? created : updated).add(json(listId, hash, m));
        }
        JsonObject r = new JsonObject();
        r.add("new_members", created);
        r.add("updated_members", updated);
        r.add("errors", errors);
        r.addProperty("total_created", created.size());
        r.addProperty("total_updated", updated.size());
        r.addProperty("error_count", errors.size());
        return new BackendServer.Reply(200, r.toString());
    }

    private static JsonObject json(String listId, String hash, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", hash);
        o.addProperty("email_address", m.email);
        o.addProperty("status", m.status);
        o.addProperty("list_id", listId);
        JsonArray tags = new JsonArray();
        for (String t : m.tags) {
            JsonObject to = new JsonObject();
            to.addProperty("name", t);
            tags.add(to);
        }
        o.add("tags", tags);
        o.addProperty("tags_count", m.tags.size());
        return o;
    }

    private static BackendServer.Reply problem(int code, String title, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("status", code);
        o.addProperty("detail", detail);
        return new BackendServer.Reply(code, o.toString());
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
