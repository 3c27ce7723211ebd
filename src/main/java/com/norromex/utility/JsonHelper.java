/*
 * Converts JSON text into plain Java collections using the org.json classes. toMap walks each key
 * of an object and toValue recurses into nested objects and arrays, so callers get Maps, Lists,
 * Strings, Booleans and numbers with no org.json types left.
 */
package com.norromex.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper {
	/**
	 * The map of a JSON object, with nested objects as Maps and arrays as Lists. Whole numbers
	 * that fit an int stay Integer, other numbers become Double. Null when the text is no JSON
	 * object.
	 */
	public static Map<String, Object> toMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// A parse error gives null rather than an empty map, so callers must check for it.
			return null;
		}
	}

	static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	static Object toValue(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			return toMap((JSONObject) v);
		} else if (v instanceof JSONArray) {
			JSONArray array = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		} else if (v == JSONObject.NULL) {
			// JSONObject.NULL becomes a real null, which is still stored under its key.
			return null;
		} else if (v instanceof Number && !(v instanceof Integer)) {
			// Long values and other non-Integer numbers become Double, so 3000000000 comes back as
			// 3.0E9.
			return ((Number) v).doubleValue();
		}
		return v;
	}
}
