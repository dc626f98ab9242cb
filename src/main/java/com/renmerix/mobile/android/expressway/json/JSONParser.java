package com.renmerix.mobile.android.expressway.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns a JSON object into HashMaps (objects), ArrayLists (arrays) and Strings (other values; a
 * JSON null becomes null). The top-level map also gets "res-code" "200", the mark of a parsed body.
 */
public class JSONParser {
	private String json;

	public JSONParser(String json) {
		this.json = json;
	}

	public HashMap<String, Object> convertJson2HashMap() throws JSONException {
		HashMap<String, Object> map = toMap(new JSONObject(json));
		map.put("res-code", "200");
		return map;
	}

	private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, convert(obj.get(key)));
		}
		return map;
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) return toMap((JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) list.add(convert(array.get(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : String.valueOf(value);
	}
}
