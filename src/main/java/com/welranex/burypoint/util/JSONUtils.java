package com.welranex.burypoint.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 格式化输出
 */
public class JSONUtils {

    private static final int INDENT_SPACES = 2;

    /**
     * The JSON text indented for reading in a log; text that is not a JSON object or array is
     * returned as it is.
     */
    public static String formatJson(String json) {
        if (json == null) {
            return "";
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(INDENT_SPACES);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(INDENT_SPACES);
            }
        } catch (JSONException e) {
            // not JSON: shown unformatted
        }
        return json;
    }
}
