/*
 * Null-tolerant getters for org.json objects and arrays. Each getter first calls isNotNull; a null
 * container, a missing key, an out-of-range index or a JSON null value returns the given default.
 * The short overloads supply fixed defaults: 0, null, false, or a new empty JSONArray or
 * JSONObject. A value that is present but of the wrong type still throws JSONException from the
 * underlying getter.
 */
package cn.pelmevia.cardmanager.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static int getInt(JSONObject obj,String key) throws JSONException {
		return getInt(obj, key, 0);
	}

	public static int getInt(JSONObject obj,String key,int defVal) throws JSONException {

		// For example, with {"a":null}, getInt(obj,"a") returns 0, but with {"a":"x"} it throws
		// JSONException.
		return ((isNotNull(obj,key)) ? obj.getInt(key): defVal);
	}

	public static String getString(JSONObject obj,String key) throws JSONException {
		return getString(obj, key, null);
	}

	public static String getString(JSONObject obj,String key, String defVal) throws JSONException {

		return ((isNotNull(obj,key)) ? obj.getString(key): defVal);
	}
	
	public static String getString(JSONArray array,int i, String defVal) throws JSONException {

		// JSONArray.isNull is also true for an index past the end, so index 5 of a 3-element array
		// returns defVal.
		return ((isNotNull(array,i)) ? array.getString(i): defVal);
	}
	public static String getString(JSONArray array,int i) throws JSONException {
		return getString(array, i, null);
	}
	public static double getDouble(JSONObject obj,String key) throws JSONException {
		return getDouble(obj, key, 0);
	}

	public static double getDouble(JSONObject obj,String key, double defVal) throws JSONException {

		return ((isNotNull(obj,key)) ? obj.getDouble(key): defVal);
	}

	public static long getLong(JSONObject obj,String key) throws JSONException {
		return getLong(obj, key, 0);
	}

	public static long getLong(JSONObject obj,String key, long defVal) throws JSONException {

		return ((isNotNull(obj,key)) ? obj.getLong(key): defVal);
	}

	public static Boolean getBoolean(JSONObject obj,String key) throws JSONException {
		return getBoolean(obj, key, false);
	}

	public static Boolean getBoolean(JSONObject obj,String key, Boolean defVal) throws JSONException {

		// Returns a boxed Boolean so a caller can pass null as the default.
		return ((isNotNull(obj,key)) ? Boolean.valueOf(obj.getBoolean(key)): defVal);
	}

	public static JSONArray getJsonArray(JSONObject array,String key) throws JSONException {
		// A new empty array is made on each call, so callers can loop over the result without a
		// null check.
		return getJsonArray(array, key, new JSONArray());
	}

	public static JSONArray getJsonArray(JSONObject array,String key, JSONArray defVal) throws JSONException {

		return ((isNotNull(array,key)) ? array.getJSONArray(key): defVal);
	}

	public static JSONObject getJSONObject(JSONObject array,String key) throws JSONException {
		// Like getJsonArray, a missing object gives a new empty JSONObject, not null.
		return getJSONObject(array, key, new JSONObject());
	}

	public static JSONObject getJSONObject(JSONObject array,String key, JSONObject defVal) throws JSONException {

		return ((isNotNull(array,key)) ? array.getJSONObject(key): defVal);
	}
	
	public static JSONObject getJSONObject(JSONArray array,int i) throws JSONException {
		return getJSONObject(array, i, new JSONObject());
	}

	public static JSONObject getJSONObject(JSONArray array,int i, JSONObject defVal) throws JSONException {

		return ((isNotNull(array,i)) ? array.getJSONObject(i): defVal);
	}
	
	
	
	
	public static boolean isNotNull(JSONObject obj,String key) {
		// A null obj makes this false, so every getter returns its default for a null container.
		return (obj != null && !obj.isNull(key));
	}
	
	public static boolean isNotNull(JSONArray array,int i) {
		return (array != null && !array.isNull(i));
	}
}
