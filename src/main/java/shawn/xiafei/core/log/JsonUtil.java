/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package shawn.xiafei.core.log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json工具类，将字符串转为json对象，或者将json对象转为json字符串<p/>
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
