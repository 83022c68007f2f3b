package com.norvotia.bbc.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * App settings and state in one preferences file. It is kept apart from the default preferences
 * that the settings screen's list preferences write, because those store strings under keys
 * (SORT_TYPE, QUIZ_NUMBER) that are ints here.
 */
public class StorageUtil {

    private static final String STORAGE = "com.norvotia.bbc.STORAGE";

    /**
     * NIGHT_MODE as it was when the settings screen opened; compared on return to see whether
     * the screen must be rebuilt.
     */
    public static boolean nightModeChange;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public static void storeBool(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBool(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void storeInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int loadInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    /**
     * -1 when nothing is stored, which callers read as "no position".
     */
    public static int loadInt(Context context, String key) {
        return loadInt(context, key, -1);
    }

    public static void storeString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String loadString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void clearKey(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    /**
     * Saves a playlist as one JSON array string.
     */
    public static void storeAudio(Context context, ArrayList<JSONObject> list, String key) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (JSONObject object : list) {
                array.put(object);
            }
        }
        storeString(context, key, array.toString());
    }

    /**
     * The playlist saved under key, or null when none was saved or it cannot be read.
     */
    public static ArrayList<JSONObject> loadAudio(Context context, String key) {
        String json = loadString(context, key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
