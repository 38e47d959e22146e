/*
 * Stores string lists as JSON arrays under keys of the "listdata" preferences file, converting
 * with Gson on write and on read.
 */
package com.norravo.yunxinet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 JSON 数组字符串的形式在 SharedPreferences 中保存字符串列表
 */
public class ListSharepreference {
    private SharedPreferences sp;

    public ListSharepreference(Context context) {
        sp = context.getSharedPreferences("listdata", Context.MODE_PRIVATE);
    }

    public void setSharedPreference(String key, List<String> list) {
        // commit writes synchronously before returning.
        sp.edit().putString(key, new Gson().toJson(list)).commit();
    }

    // 没有保存过时返回空列表
    public List<String> getSharedPreference(String key) {
        String json = sp.getString(key, "");
        // A key that was never saved reads as the empty default and gives a new empty list.
        if (json.length() == 0) {
            return new ArrayList<String>();
        }
        List<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        // Gson can return null, for example for the JSON "null", so an empty list is returned
        // instead.
        return list == null ? new ArrayList<String>() : list;
    }
}
