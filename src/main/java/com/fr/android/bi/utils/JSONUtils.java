/*
 * Hashes and compares JSON values by content. Arrays hash in order, objects hash as a sum so key
 * order does not matter, and leaf values hash and compare by their text. Lookup and removal use an
 * equality where nested arrays and objects must match in type and structure. A hash check rejects
 * mismatches cheaply before the full walk.
 */
package com.fr.android.bi.utils;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI 控件和组件配置用到的 JSON 小工具: 按内容取哈希、查找、删除和拼接数组
 */
public final class JSONUtils {

    private static final int PRIME = 31;

    private JSONUtils() {
    }

    /**
     * 按内容(顺序有关)取数组的哈希, 内容相同的两个数组哈希相同
     */
    public static int hashOfArray(JSONArray array) {
        if (array == null) {
            return 0;
        }
        // For ["a","b"] the hash is 31*(31*1 + h("a")) + h("b"); reversing the items changes the
        // result.
        int hash = 1;
        for (int i = 0; i < array.length(); i++) {
            hash = PRIME * hash + hashOfValue(array.opt(i));
        }
        return hash;
    }

    /**
     * 按内容取对象的哈希, 与键的顺序无关
     */
    public static int hashOfDictionary(JSONObject dictionary) {
        if (dictionary == null) {
            return 0;
        }
        int hash = 0;
        Iterator<?> keys = dictionary.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            // Each entry contributes key hash XOR value hash, and because addition is commutative
            // the result does not depend on the order the keys are iterated.
            hash += key.hashCode() ^ hashOfValue(dictionary.opt(key));
        }
        return hash;
    }

    private static int hashOfValue(Object value) {
        if (value instanceof JSONArray) {
            return hashOfArray((JSONArray) value);
        }
        if (value instanceof JSONObject) {
            return hashOfDictionary((JSONObject) value);
        }
        // null and JSONObject.NULL both hash to 0. Other leaves hash by their text, so 1 and "1"
        // hash the same, while 1 and 1.0 differ because their texts differ.
        return value == null || value == JSONObject.NULL ? 0 : value.toString().hashCode();
    }

    /**
     * 值在数组中的位置, 没有时为 -1. 数字和文字按文字比较 (服务器给的 1 与控件里的 "1" 相同)
     */
    public static int jsonArrayIndexOf(JSONArray array, Object value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length(); i++) {
            if (sameValue(array.opt(i), value)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof JSONArray || a instanceof JSONObject || b instanceof JSONArray || b instanceof JSONObject) {
            // Both sides must be non-null and of the same class, so an array never equals an
            // object or a plain value. Equal hashes can still collide, so the full content check
            // follows.
            return a != null && b != null && a.getClass() == b.getClass() && hashOfValue(a) == hashOfValue(b)
                    && sameContent(a, b);
        }
        // A Java null equals only another null.
        if (a == null || b == null) {
            return a == b;
        }
        return IFComparatorUtils.equals(a.toString(), b.toString());
    }

    private static boolean sameContent(Object a, Object b) {
        if (a instanceof JSONArray) {
            JSONArray x = (JSONArray) a;
            JSONArray y = (JSONArray) b;
            // The caller has already checked that both are arrays; here the lengths must match and
            // the items are compared position by position.
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!sameValue(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        JSONObject x = (JSONObject) a;
        JSONObject y = (JSONObject) b;
        // Equal sizes, plus every key of x present in y with an equal value, mean both objects
        // have the same key set.
        if (x.length() != y.length()) {
            return false;
        }
        Iterator<?> keys = x.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (!y.has(key) || !sameValue(x.opt(key), y.opt(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 去掉数组中所有等于 value 的项, 返回新的数组
     */
    public static JSONArray removeFromJSONArray(JSONArray array, Object value) {
        JSONArray result = new JSONArray();
        // A null array gives an empty result; the input array is never modified.
        for (int i = 0; array != null && i < array.length(); i++) {
            Object item = array.opt(i);
            if (!sameValue(item, value)) {
                result.put(item);
            }
        }
        return result;
    }

    /**
     * 把 src 的各项依次加到 dest 后面, src 为空时什么也不做
     */
    public static void jsonArrayConcat(JSONArray dest, JSONArray src) {
        // dest is changed in place. Items are added by reference, so nested arrays or objects end
        // up shared between src and dest.
        if (dest == null || src == null) {
            return;
        }
        for (int i = 0; i < src.length(); i++) {
            try {
                dest.put(src.get(i));
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }
}
