package brivario.project.rentalhouse.app.appapi;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.Bill;

/**
 * Shared plumbing of the *Api clients: builds the form posted through XUtilsService and reads
 * the server's JSON answer. Entities travel under the server's UpperCamel field names; only
 * their plain fields (numbers, text, flags) are sent.
 */
abstract class BaseApi extends AppApi {

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    /** A mutable form of key/value pairs. */
    static Map<String, Object> params(Object... kv) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put(kv[i].toString(), kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return p;
    }

    static AppApiResponse post(String url, Map<String, Object> p) {
        return XUtilsService.getInstance().postSync(url, p);
    }

    static AppApiResponse post(String url, Object... kv) {
        return post(url, params(kv));
    }

    /** The plain fields of an entity (arrays of them included), named as the server names them. */
    static JsonObject json(Object o) {
        JsonObject j = new JsonObject();
        if (o == null) {
            return j;
        }
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                        || !(t.isPrimitive() || t == String.class || t == Boolean.class
                        || Number.class.isAssignableFrom(t) || t.isArray())) {
                    continue;
                }
                String name = Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
                if (j.has(name)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    j.add(name, GSON.toJsonTree(f.get(o)));
                } catch (Exception ignored) {
                }
            }
        }
        return j;
    }

    static JsonArray jsonList(List<?> list) {
        JsonArray a = new JsonArray();
        if (list != null) {
            for (Object o : list) {
                a.add(o instanceof String || o instanceof Number ? GSON.toJsonTree(o) : json(o));
            }
        }
        return a;
    }

    /** Keys the transport adds itself or reads from every answer. */
    private static final List<String> RESERVED = Arrays.asList("Version", "Access_Token", "sign",
            "Result", "ReturnCode", "SyncVersion", "MSG");

    /** Puts the entity's fields at the top level of the form. */
    static Map<String, Object> putAll(Map<String, Object> p, Object entity) {
        for (Map.Entry<String, JsonElement> e : json(entity).entrySet()) {
            if (!p.containsKey(e.getKey()) && !RESERVED.contains(e.getKey())) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonArray() ? e.getValue() : e.getValue().getAsString());
            }
        }
        return p;
    }

    /** Puts every field of a Gson entity, lists included, at the top level of the form. */
    static Map<String, Object> putTree(Map<String, Object> p, Object entity) {
        JsonElement tree = GSON.toJsonTree(entity);
        if (tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                if (!p.containsKey(e.getKey()) && !RESERVED.contains(e.getKey())) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue());
                }
            }
        }
        return p;
    }

    /** Copies the answer's values onto the fields of an existing object, by the server's names. */
    static void fill(JsonObject o, Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String name = Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
                        || !o.has(name) || o.get(name).isJsonNull()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(target, GSON.fromJson(o.get(name), f.getGenericType()));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Gives each bill the TotalMeoney the server stored for it: from the answer's object under key
     * (null: the answer itself), or from its list under key in the bills' order.
     */
    static AppApiResponse totals(AppApiResponse r, String key, List<Bill> bills) {
        if ("SUCCESS".equals(r.resultCode)) {
            JsonObject o = body(r.content);
            JsonElement e = key == null ? o : o.get(key);
            for (int i = 0; e != null && i < bills.size(); i++) {
                JsonElement item = e.isJsonArray() ? (i < e.getAsJsonArray().size() ? e.getAsJsonArray().get(i) : null) : e;
                if (bills.get(i) != null && item != null && item.isJsonObject() && item.getAsJsonObject().has("TotalMeoney")) {
                    bills.get(i).setTotalMeoney(item.getAsJsonObject().get("TotalMeoney").getAsDouble());
                }
            }
        }
        return r;
    }

    static JsonObject body(Object content) {
        try {
            return JsonParser.parseString(content.toString()).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> list(JsonObject o, String key, Type itemType) {
        List<T> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                T t = GSON.fromJson(item, itemType);
                list.add(t);
            }
        }
        return list;
    }

    /** The value under idKey of each item of a list in the answer, in order. */
    static List<String> ids(JsonObject o, String listKey, String idKey) {
        List<String> ids = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(listKey);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                ids.add(item.isJsonObject() ? str(item.getAsJsonObject(), idKey) : item.getAsString());
            }
        }
        return ids;
    }
}
