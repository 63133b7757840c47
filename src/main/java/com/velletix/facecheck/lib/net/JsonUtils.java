/*
 * Converts between Java values and JSON in two styles: Gson for typed serialization, and org.json
 * for building JSONObject and JSONArray trees. toJsonArray, toJsonObject and arrayToJson pass
 * every element through wrapValue, which calls back into them for nested collections, arrays and
 * maps, so nested data becomes a nested tree. Values that wrapValue cannot map become null.
 */
package com.velletix.facecheck.lib.net;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

    /**
     * A new Gson is made per call; T is taken from the call site, so a T that does not match the
     * Type fails with ClassCastException at the caller's assignment.
     */
    public static <T> T fromJson(String json, final Type type) {

        return new Gson().fromJson(json, type);

    }

    public static String toJson(Object obj) {

        return new Gson().toJson(obj);

    }

    public static JSONArray toJsonArray(final Collection<?> coll) {

        final JSONArray result = new JSONArray();

        // A null collection yields an empty array, not an exception.
        if (coll != null) {
            for (final Object obj : coll) {
                result.put(wrapValue(obj));
            }
        }
        return result;
    }

    public static JSONObject parseJsonObject(String jsonString) {

        JSONObject jsonObject = null;

        try {
            // Returns null both when parsing fails and when the top value is not an object, since
            // the failed cast is caught too; for example "[1]" gives null.
            jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Craete a JSONObject from a Map.
     *
     * @param map a {@link java.util.Map} object
     * @throws java.lang.NullPointerException if the argument is null
     */
    public static JSONObject toJsonObject(final Map<?, ?> map) {
        final JSONObject result = new JSONObject();
        for (final Map.Entry<?, ?> e : map.entrySet()) {
            // A non-String key throws ClassCastException and a null key throws
            // NullPointerException; neither is caught here, but when called through wrapValue the
            // whole map becomes null.
            final String key = (String) e.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            try {
                // In org.json, putting a null value removes the key, so entries that wrapValue
                // cannot map are dropped; a JSONException, such as for NaN, skips just that entry.
                result.put(key, wrapValue(e.getValue()));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    public static JSONArray arrayToJson(Object arrayObj) throws JSONException {
        // Any array type is accepted, primitive or object; Array.get boxes primitive elements, so
        // wrapValue sees an Integer for each int.
        if (!arrayObj.getClass().isArray()) {
            throw new JSONException("Not a primitive data: " + arrayObj.getClass());
        }
        final int length = Array.getLength(arrayObj);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; ++i) {
            jsonArray.put(wrapValue(Array.get(arrayObj, i)));
        }
        return jsonArray;
    }

    /**
     * 将对象转换为JSON可接受的值，无法转换时返回null
     */
    private static Object wrapValue(Object obj) {

        if (obj == null) {
            return null;
        }
        if (obj instanceof JSONArray || obj instanceof JSONObject) {
            return obj;
        }
        // Any exception from a nested conversion is swallowed here, turning the whole value into
        // null.
        try {
            if (obj instanceof Collection) {
                return toJsonArray((Collection<?>) obj);
            } else if (obj.getClass().isArray()) {
                return arrayToJson(obj);
            } else if (obj instanceof Map) {
                return toJsonObject((Map<?, ?>) obj);
            } else if (obj instanceof Boolean ||
                    obj instanceof Byte ||
                    obj instanceof Character ||
                    obj instanceof Double ||
                    obj instanceof Float ||
                    obj instanceof Integer ||
                    obj instanceof Long ||
                    obj instanceof Short ||
                    obj instanceof String) {
                return obj;
            } else if (obj.getClass().getPackage().getName().startsWith("java.")) {
                return obj.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }


}
