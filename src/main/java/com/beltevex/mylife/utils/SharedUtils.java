/*
 * Stores strings in named private SharedPreferences files and stores lists of maps as JSON text
 * under a key, parsing them back with fastjson.
 */
package com.beltevex.mylife.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地存储：每个 file 是一个 SharedPreferences，列表以 JSON 保存
 */
public class SharedUtils {

    private static SharedPreferences get(String file, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getData(String file, String key, Context context) {
        // A missing key reads as an empty string, which getList treats as having no list.
        return get(file, context).getString(key, "");
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a following getData
     * already sees the value.
     */
    public static void saveData(String file, String key, String value, Context context) {
        get(file, context).edit().putString(key, value).apply();
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getList(String file, String key, Context context) {
        String json = getData(file, key, context);
        if (json.equals("")) {
            return new ArrayList<>();
        }
        // fastjson returns a JSONArray of JSONObjects, which implement List and Map, hence the
        // unchecked cast.
        return (List<Map<String, Object>>) JSON.parse(json);
    }

    public static void saveList(String file, String key, List<Map<String, Object>> list, Context context) {
        saveData(file, key, JSON.toJSONString(list), context);
    }

    public static void clear(String file, Context context) {
        get(file, context).edit().clear().apply();
    }
}
