/*
 * Static helpers that serialize objects to JSON and parse JSON back through one shared Gson
 * instance.
 */
package unnamed;

import com.google.gson.Gson;

public abstract class JsonUtils {
	public static final Gson GSON = new Gson();

	public static String toJson(Object o) {
		return GSON.toJson(o);
	}

	public static Object fromJson(String json, Class clazz) {
		return GSON.fromJson(json, clazz);
	}
}
