/*
 * Stand-in for the marketplace's backend: its data store and business rules. Rows are plain maps
 * loaded from a seed JSON file; every answer is computed from them and from earlier changes.
 */
package fennorix.server;

import com.google.gson.Gson;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

/** In-memory tables (name -> rows); each row carries its table name under "_t". */
final class Store {
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** Bearer token -> user id. */
    final Map<String, Long> tokens = new HashMap<>();

    @SuppressWarnings("unchecked")
    Store(Reader seed) {
        Map<String, Object> root = (Map<String, Object>) norm(null, new Gson().fromJson(seed, Map.class));
        root.forEach((name, value) -> {
            if (name.startsWith("_")) return;
            if (name.equals("tokens")) ((Map<String, Object>) value).forEach((k, v) -> tokens.put(k, (Long) v));
            else for (Object row : (List<Object>) value) insert(name, (Map<String, Object>) row);
        });
    }

    /** Turns Gson's doubles into longs where whole (prices stay doubles), recursively. */
    @SuppressWarnings("unchecked")
    static Object norm(String key, Object v) {
        if (v instanceof Double && !"price".equals(key)) {
            double d = (Double) v;
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : v;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) v).forEach((k, x) -> m.put(k, norm(k, x)));
            return m;
        }
        if (v instanceof List) return ((List<Object>) v).stream().map(x -> norm(key, x)).collect(Collectors.toList());
        return v;
    }

    // ---- table helpers ----

    List<Map<String, Object>> storedRows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Map<String, Object> insert(String table, Map<String, Object> row) {
        row.put("_t", table);
        if (!row.containsKey("id") && !table.equals("favorites"))
            row.put("id", storedRows(table).stream().mapToLong(r -> num(r.get("id"))).max().orElse(0) + 1);
        storedRows(table).add(row);
        return row;
    }

    Map<String, Object> byId(String table, Object id) {
        return id == null ? null : storedRows(table).stream().filter(r -> eq(r.get("id"), id)).findFirst().orElse(null);
    }

    List<Map<String, Object>> where(String table, String col, Object value) {
        return storedRows(table).stream().filter(r -> eq(r.get(col), value)).collect(Collectors.toList());
    }

    static boolean eq(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static Long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? null : Long.valueOf(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean empty(Object v) {
        return v == null || v.toString().trim().isEmpty();
    }

    static Map<String, Object> payload(String status, String message, List<String> errors, Object response) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("status", status);
        p.put("message", message);
        p.put("errors", errors);
        p.put("response", response);
        return p;
    }

    static Map<String, Object> fail(String status, String error) {
        return payload(status, error, List.of(error), null);
    }

    /** Shops and workshops are the users flagged as such; a shop's id is its owner's user id. */
    List<Map<String, Object>> rows(String table) {
        if (!table.equals("shops") && !table.equals("workshops")) return storedRows(table);
        String flag = table.equals("shops") ? "shop" : "workshop";
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : storedRows("users")) {
            if (!Boolean.TRUE.equals(u.get(flag))) continue;
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("_t", "shop");
            s.put("id", u.get("id"));
            s.put("user_id", u.get("id"));
            s.put("name", u.get("first_name") + " " + u.get("last_name"));
            s.put("city_id", u.get("city_id"));
            s.put("latitude", u.get("latitude"));
            s.put("longitude", u.get("longitude"));
            s.put("photos", u.getOrDefault("shop_photos", List.of()));
            out.add(s);
        }
        return out;
    }

    // ---- reading ----

    /** Which column an argument filters: the same name, name_id, snake_case of it, else the id. */
    private static String col(List<Map<String, Object>> rows, String arg) {
        Map<String, Object> r = rows.isEmpty() ? Map.of() : rows.get(0);
        String snake = arg.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
        for (String c : Arrays.asList(arg, arg + "_id", snake)) if (r.containsKey(c)) return c;
        return "id";
    }

    /** Get / Search: every non-null argument filters; a pagination object (or page/limit) cuts pages. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> get(String table, Map<String, Object> args) {
        List<Map<String, Object>> rows = rows(table);
        Long page = null, limit = null;
        for (Map.Entry<String, Object> a : args.entrySet()) {
            Object v = a.getValue();
            if (v == null) continue;
            if (v instanceof Map) {
                page = num(((Map<String, Object>) v).get("page"));
                limit = num(((Map<String, Object>) v).get("limit"));
            } else if (a.getKey().equals("page")) page = num(v);
            else if (a.getKey().equals("limit")) limit = num(v);
            else {
                String c = col(rows, a.getKey());
                rows = rows.stream().filter(r -> eq(r.get(c), v)).collect(Collectors.toList());
            }
        }
        if (limit != null && limit > 0) {
            long from = Math.max(0, ((page == null ? 1 : page) - 1) * limit);
            rows = rows.subList((int) Math.min(from, rows.size()), (int) Math.min(from + limit, rows.size()));
        }
        return new ArrayList<>(rows);
    }

    private static final Map<String, String> REF = Map.of("user", "users", "sender", "users", "receiver", "users",
            "owner", "users", "country", "countries", "year", "years", "service", "services", "city", "cities",
            "conversation", "conversations", "product", "products");

    /** A field of a row: its own value, its photos, or a related row or list computed from the store. */
    Object field(Map<String, Object> e, String f, Long caller) {
        String t = String.valueOf(e.get("_t")), k = f.toLowerCase();
        if (k.equals("password")) return null;
        if (k.equals("commentable_id")) return e.get("product_id");
        if (k.equals("carmodels") || k.equals("car_models") || k.equals("models"))
            return e.containsKey("_model") ? e.get("_model") : where("car_models", "brand_id", e.get("id"));
        if (e.containsKey(f)) return e.get(f);
        switch (k) {
            case "photo": case "photos": case "images":
                return e.getOrDefault("photos", List.of());
            case "favoriteproducts": case "favorites":
                if (!eq(caller, e.get("id"))) return List.of();
                return where("favorites", "user_id", e.get("id")).stream()
                        .map(x -> byId("products", x.get("product_id"))).filter(Objects::nonNull).collect(Collectors.toList());
            case "products":
                if (t.equals("users") || t.equals("shop")) return where("products", "user_id", e.get("user_id") != null ? e.get("user_id") : e.get("id"));
                return where("products", t.replaceAll("ies$", "y").replaceAll("s$", "") + "_id", e.get("id"));
            case "comments":
                return where("comments", "product_id", e.get("id"));
            case "messages":
                return where("messages", "conversation_id", e.get("id"));
            case "brand": case "brands":
                Map<String, Object> b = byId("brands", e.get("brand_id"));
                if (b == null) return null;
                b = new LinkedHashMap<>(b);
                Map<String, Object> m = byId("car_models", e.get("car_model_id"));
                b.put("_model", m == null ? List.of() : List.of(m));
                return b;
            default:
                String table = REF.get(k);
                return table == null ? null : byId(table, e.get(k + "_id"));
        }
    }

    // ---- operations: <Namespace>.<Operation> ----

    @SuppressWarnings("unchecked")
    Object op(String ns, String op, Map<String, Object> a, Long me, String upload) {
        Long id = null;
        String text = null;
        Map<String, Object> in = null;
        for (Object v : a.values()) {
            if (v instanceof Map && in == null) in = (Map<String, Object>) v;
            else if (num(v) != null && id == null) id = num(v);
            else if (v instanceof String && text == null) text = (String) v;
        }
        switch ((ns + "." + op).toLowerCase()) {
            case "users.login": return login((String) a.get("email"), (String) a.get("password"));
            case "users.create": return createUser(in);
            case "users.update": return updateUser(me, in, (String) a.get("old_password"));
            case "users.getmessages": return conversations(me, id);
            case "users.createconversation": return createConversation(me, id);
            case "users.createmessage": return createMessage(me, id, text);
            case "products.create": return createProduct(me, in, a, upload);
            case "products.update": return updateProduct(me, id, in, a);
            case "products.delete": return deleteProduct(me, id);
            case "products.addcomment": return addComment(me, id, in);
            case "products.addfavorite": return addFavorite(me, id);
            case "contacts.send": return contact(a);
            case "users.get": return payload("200", null, null, id == null ? null : get("users", a));
            default:
                String table = ns.toLowerCase().equals("carmodels") ? "car_models" : ns.toLowerCase();
                return payload("200", null, null, get(table, a));
        }
    }

    private Map<String, Object> login(String email, String password) {
        Map<String, Object> u = storedRows("users").stream().filter(r -> email != null && email.equalsIgnoreCase((String) r.get("email"))
                && eq(r.get("password"), password)).findFirst().orElse(null);
        if (u == null) return fail("401", "Invalid email or password");
        String token = UUID.randomUUID().toString();
        tokens.put(token, num(u.get("id")));
        Map<String, Object> r = new LinkedHashMap<>(u);
        r.put("token", token);
        return payload("200", "Logged in successfully", null, r);
    }

    private static final List<String> USER_FIELDS = List.of("first_name", "last_name", "email", "phone", "address",
            "about", "gender", "password", "city_id", "shop", "workshop", "latitude", "longitude");

    private Map<String, Object> createUser(Map<String, Object> in) {
        if (in == null) return fail("422", "The user is required");
        List<String> errors = new ArrayList<>();
        if (!empty(in.get("email")) && storedRows("users").stream().anyMatch(u -> String.valueOf(u.get("email")).equalsIgnoreCase(in.get("email").toString())))
            errors.add("The email has already been taken.");
        if (!empty(in.get("phone")) && !where("users", "phone", in.get("phone")).isEmpty())
            errors.add("The phone has already been taken.");
        if (!errors.isEmpty()) return payload("422", null, errors, null);
        Map<String, Object> u = new LinkedHashMap<>();
        for (String f : USER_FIELDS) if (in.get(f) != null) u.put(f, in.get(f));
        u.putIfAbsent("shop", false);
        u.putIfAbsent("workshop", false);
        u.put("admin", false);
        u.put("active", true);
        Map<String, Object> city = byId("cities", u.get("city_id"));
        if (city != null) {
            u.putIfAbsent("latitude", city.get("latitude"));
            u.putIfAbsent("longitude", city.get("longitude"));
        }
        u.put("photos", new ArrayList<>());
        insert("users", u);
        u.put("remember_token", "remember-" + u.get("id"));
        return payload("200", "User created successfully", null, u);
    }

    private Map<String, Object> updateUser(Long me, Map<String, Object> in, String oldPassword) {
        Map<String, Object> u = byId("users", me);
        if (u == null) return fail("401", "Unauthenticated");
        if (in != null && in.get("password") != null && !eq(u.get("password"), oldPassword))
            return fail("422", "The current password is incorrect.");
        if (in != null) for (String f : USER_FIELDS) if (in.get(f) != null) u.put(f, in.get(f));
        return payload("200", "Profile updated successfully", null, u);
    }

    private Object other(Map<String, Object> c, Long me) {
        return eq(c.get("sender_id"), me) ? c.get("receiver_id") : c.get("sender_id");
    }

    private Map<String, Object> conversations(Long me, Long with) {
        if (byId("users", me) == null) return fail("401", "Unauthenticated");
        return payload("200", null, null, storedRows("conversations").stream()
                .filter(c -> (eq(c.get("sender_id"), me) || eq(c.get("receiver_id"), me)) && (with == null || eq(other(c, me), with)))
                .collect(Collectors.toList()));
    }

    private Map<String, Object> createConversation(Long me, Long receiver) {
        if (byId("users", me) == null) return fail("401", "Unauthenticated");
        if (byId("users", receiver) == null) return fail("404", "User not found");
        for (Map<String, Object> c : storedRows("conversations"))
            if ((eq(c.get("sender_id"), me) || eq(c.get("receiver_id"), me)) && eq(other(c, me), receiver))
                return payload("200", "Conversation already exists", null, c);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("sender_id", me);
        c.put("receiver_id", receiver);
        return payload("200", "Conversation created", null, insert("conversations", c));
    }

    private Map<String, Object> createMessage(Long me, Long convId, String text) {
        if (byId("users", me) == null) return fail("401", "Unauthenticated");
        Map<String, Object> c = byId("conversations", convId);
        if (c == null || !(eq(c.get("sender_id"), me) || eq(c.get("receiver_id"), me))) return fail("404", "Conversation not found");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("conversation_id", c.get("id"));
        m.put("user_id", me);
        m.put("message", text == null ? "" : text);
        return payload("200", "Message processed successfully", null, insert("messages", m));
    }

    private static final List<String> PRODUCT_FIELDS = List.of("name", "slug", "description", "phone", "price", "latitude",
            "longitude", "service_id", "brand_id", "car_model_id", "country_id", "year_id", "delivery", "pay_on_delivery",
            "display_chat", "disable", "disable_reason");

    /** Ids that name no row, as errors ("The brand is invalid."). */
    private List<String> badRefs(Map<String, Object> p) {
        List<String> errors = new ArrayList<>();
        for (String[] r : new String[][]{{"service", "services"}, {"brand", "brands"}, {"car_model", "car_models"},
                {"country", "countries"}, {"year", "years"}})
            if (byId(r[1], p.get(r[0] + "_id")) == null) errors.add("The " + r[0].replace('_', ' ') + " is invalid.");
        Map<String, Object> m = byId("car_models", p.get("car_model_id"));
        if (m != null && !eq(m.get("brand_id"), p.get("brand_id"))) errors.add("The car model is not of this brand.");
        return errors;
    }

    private Map<String, Object> createProduct(Long me, Map<String, Object> in, Map<String, Object> a, String upload) {
        if (byId("users", me) == null) return fail("401", "Unauthenticated");
        if (in == null) return fail("422", "The product is required");
        Map<String, Object> p = new LinkedHashMap<>();
        for (String f : PRODUCT_FIELDS) if (in.get(f) != null) p.put(f, in.get(f));
        List<String> errors = badRefs(p);
        if (empty(p.get("name"))) errors.add("The name is required.");
        if (!errors.isEmpty()) return payload("422", "Invalid product data", errors, null);
        p.put("user_id", me);
        p.put("name_en", a.get("name_en"));
        p.put("description_en", a.get("description_en"));
        p.put("photos", upload == null ? new ArrayList<>() : new ArrayList<>(List.of(upload)));
        return payload("200", "Product created successfully", null, insert("products", p));
    }

    private Map<String, Object> updateProduct(Long me, Long id, Map<String, Object> in, Map<String, Object> a) {
        Map<String, Object> p = byId("products", id);
        if (p == null || me == null || !eq(p.get("user_id"), me)) return null;
        Map<String, Object> next = new LinkedHashMap<>(p);
        if (in != null) for (String f : PRODUCT_FIELDS) if (in.get(f) != null) next.put(f, in.get(f));
        if (a.get("name_en") != null) next.put("name_en", a.get("name_en"));
        List<String> errors = badRefs(next);
        if (!errors.isEmpty()) return payload("422", "Invalid product data", errors, null);
        p.putAll(next);
        return payload("200", "Product updated successfully", null, p);
    }

    private Map<String, Object> deleteProduct(Long me, Long id) {
        Map<String, Object> p = byId("products", id);
        if (p == null) return fail("404", "Product not found");
        if (me == null || !eq(p.get("user_id"), me)) return fail("403", "Only the owner can delete this product");
        storedRows("products").remove(p);
        storedRows("comments").removeIf(c -> eq(c.get("product_id"), id));
        storedRows("favorites").removeIf(f -> eq(f.get("product_id"), id));
        return payload("200", "successfully", null, p);
    }

    private Map<String, Object> addComment(Long me, Long productId, Map<String, Object> in) {
        if (byId("users", me) == null) return fail("401", "Unauthenticated");
        if (byId("products", productId) == null) return fail("404", "Product not found");
        if (in == null || empty(in.get("body"))) return fail("422", "The body is required.");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("product_id", productId);
        c.put("user_id", me);
        c.put("body", in.get("body"));
        return payload("200", "Comment added successfully", null, insert("comments", c));
    }

    private Map<String, Object> addFavorite(Long me, Long productId) {
        if (byId("users", me) == null) return fail("401", "Unauthenticated");
        Map<String, Object> p = byId("products", productId);
        if (p == null) return fail("404", "Product not found");
        if (storedRows("favorites").stream().noneMatch(f -> eq(f.get("user_id"), me) && eq(f.get("product_id"), productId))) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("user_id", me);
            f.put("product_id", productId);
            insert("favorites", f);
        }
        return payload("200", "Product added to favorites", null, p);
    }

    private Map<String, Object> contact(Map<String, Object> a) {
        List<String> errors = new ArrayList<>();
        for (String f : List.of("name", "email", "phone", "message"))
            if (empty(a.get(f))) errors.add("The " + f + " field is required.");
        if (!errors.isEmpty()) return payload("422", "Your message could not be delivered", errors, null);
        insert("contacts", new LinkedHashMap<>(a));
        return payload("200", "Your message has been sent successfully", null, null);
    }
}
