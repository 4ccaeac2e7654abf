// Stand-in for the platform: reads metadata/<number>.json from the class path; a form naming a
// "parent" inherits its fields, entries, controls, plugins and operations.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            type = new MainEntityType(number, read(number));
            TYPES.put(number, type);
        }
        return type;
    }

    private static JSONObject read(String number) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".json");
        if (in == null) {
            throw new KDException("Metadata not found: " + number);
        }
        try (Scanner sc = new Scanner(in, "UTF-8")) {
            JSONObject meta = JSON.parseObject(sc.useDelimiter("\\A").next(), Feature.OrderedField);
            String parent = meta.getString("parent");
            if (parent == null) {
                return meta;
            }
            JSONObject merged = read(parent);
            merge(merged, meta);
            return merged;
        }
    }

    private static void merge(JSONObject into, JSONObject from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof JSONObject && e.getValue() instanceof JSONObject) {
                merge((JSONObject) old, (JSONObject) e.getValue());
            } else if (old instanceof JSONArray && e.getValue() instanceof JSONArray) {
                ((JSONArray) old).addAll((JSONArray) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }
}
