package com.tallanor.helpeach.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dictation (iat) results of the speech engine.
 */
public class JsonParser {

    /**
     * The text of one result {"sn":..,"ws":[{"cw":[{"w":"今天"},..]},..]}: the first candidate word
     * of each segment, joined. "" when the text is not such JSON.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // A JSONException stops the walk, but the text gathered before it is still returned.
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Empty candidate lists are skipped, and optString gives "" when "w" is missing.
                if (candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
