// Stand-in for the askey Android HTTP helper library (crop.computer.askey.androidlib): a small replacement written from this app's calls.
package crop.computer.askey.androidlib.util;

import com.google.gson.Gson;

public class JSONParserUtil {

    private static final Gson GSON = new Gson();

    /**
     * Throws Gson's JsonSyntaxException on malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
