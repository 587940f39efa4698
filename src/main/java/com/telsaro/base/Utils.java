/*
 * Static helpers that read JSON config from the app assets, convert between flat JSON objects and
 * string maps, and start preparing a MediaPlayer from an asset descriptor. Each project.json
 * getter reloads and reparses the file. Every read or parse failure becomes a RuntimeException
 * instead of a default value, and only getExternalIndexHtml treats its key as optional.
 */
package com.telsaro.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static final String SOURCE_ANDROID = "android";
    public static final String SOURCE_AMAZON = "amazon";

    public static HashMap<String, String> convertJsonToMap(String json) throws JSONException {
        Log.d(TAG, "convertJsonToMap " + json);
        JSONObject jsonObject = new JSONObject(json);
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // getString turns non-string values into text, so {"a":1} gives "a" mapped to "1", and
            // a nested object becomes its JSON text.
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    public static JSONObject convertMapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            try {
                // An entry that cannot be stored is logged and skipped, so the result can have
                // fewer keys than the map.
                jsonObject.put(pair.getKey(), pair.getValue());
            } catch (JSONException e) {
                Log.d(TAG, "convertMapToJson error " + e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    public static String loadConfigFile(Context context, String name) {
        String json;
        try {
            InputStream is = context.getAssets().open(name);
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            // A missing asset fails hard, with the file name in the message.
            throw new RuntimeException("Error loading " + name, ex);
        }
        return json;
    }

    public static String loadSDKBoxConfig(Context context) {
        return loadConfigFile(context, "res/sdkbox_config.json");
    }

    public static String loadProjectJson(Context context) {
        return loadConfigFile(context, "project.json");
    }

    public static String getSource(Context context) {
        String json = loadProjectJson(context);
        String source;
        try {
            JSONObject jsonObject = new JSONObject(json);
            source = jsonObject.getString("source");
        } catch (JSONException ex) {
            throw new RuntimeException("Error parse source", ex);
        }
        return source;
    }

    public static String getVersion(Context context) {
        String json = loadProjectJson(context);
        String version;
        try {
            JSONObject jsonObject = new JSONObject(json);
            version = jsonObject.getString("version");
        } catch (JSONException ex) {
            throw new RuntimeException("Error parse version", ex);
        }
        return version;
    }

    public static Boolean getDebugMode(Context context) {
        String json = loadProjectJson(context);
        boolean debugMode;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // True only for the integer 1, so 0 or 2 give false; a missing or non-numeric value
            // throws.
            debugMode = jsonObject.getInt("debugMode") == 1;
        } catch (JSONException ex) {
            throw new RuntimeException("Error parse version", ex);
        }
        return debugMode;
    }

    public static String getAdjustToken(Context context) {
        String json = loadProjectJson(context);
        String token;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Reads the nested adjust.token value, and throws if either level is missing.
            token = jsonObject.getJSONObject("adjust").getString("token");
        } catch (JSONException ex) {
            throw new RuntimeException("Error parse version", ex);
        }
        return token;
    }

    public static String getExternalIndexHtml(Context context) {
        String json = loadProjectJson(context);
        String externalIndexHtml;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("externalIndexHtml")) {
                externalIndexHtml = jsonObject.getString("externalIndexHtml");
                // A cache-busting timestamp is appended with the right separator: "index.html"
                // becomes "index.html?_t=<millis>", and "index.html?v=2" becomes
                // "index.html?v=2&_t=<millis>".
                externalIndexHtml += externalIndexHtml.contains("?") ? "&" : "?";
                externalIndexHtml += "_t=" + System.currentTimeMillis();
            } else {
                externalIndexHtml = null;
            }
        } catch (JSONException ex) {
            throw new RuntimeException("Error parse source", ex);
        }
        return externalIndexHtml;
    }

    public static void preparePlayer(MediaPlayer player, AssetFileDescriptor afd) {
        try {
            player.setDataSource(afd);
            // prepareAsync returns at once, and readiness arrives through the player's prepared
            // listener, which the caller must set; setup errors are only logged, leaving the
            // player unprepared.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            Log.e(TAG, "prepare player error", ex);
        }
    }
}
