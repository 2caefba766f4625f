package com.bellevan.dionline.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's small settings (login data, role, token, last car position, pushed alarms)
 * in one SharedPreferences file. The type stored and read is chosen by the value / default.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "dionline_data";
    // A list is kept as JSON; the name of its element class is kept beside it under key + this suffix
    private static final String LIST_CLASS_SUFFIX = "_elementClass";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, Object data) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (data == null) {
            editor.remove(key);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            // String, and double (SharedPreferences has no double: it is kept as its text)
            editor.putString(key, data.toString());
        }
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(key)) {
            return defValue;
        }
        try {
            if (defValue instanceof Integer) {
                return sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Float) {
                return sp.getFloat(key, (Float) defValue);
            } else if (defValue instanceof Long) {
                return sp.getLong(key, (Long) defValue);
            } else if (defValue instanceof Double) {
                return Double.parseDouble(sp.getString(key, defValue.toString()));
            }
            return sp.getString(key, defValue == null ? null : defValue.toString());
        } catch (ClassCastException | NumberFormatException e) {
            // stored under another type than the one asked for
            return defValue;
        }
    }

    /** Stores the list as JSON; the first element's class is remembered so the list reads back typed. */
    public static void setDataList(Context context, String key, List list) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (list == null || list.isEmpty()) {
            editor.remove(key).remove(key + LIST_CLASS_SUFFIX);
        } else {
            editor.putString(key, new Gson().toJson(list));
            editor.putString(key + LIST_CLASS_SUFFIX, list.get(0).getClass().getName());
        }
        editor.apply();
    }

    /** Gives back the list stored by setDataList (an ArrayList of its element class); empty when none. */
    public static List getDataList(Context context, String key) {
        SharedPreferences sp = prefs(context);
        String json = sp.getString(key, null);
        String className = sp.getString(key + LIST_CLASS_SUFFIX, null);
        if (json == null || className == null) {
            return new ArrayList<>();
        }
        try {
            Class<?> elementClass = Class.forName(className);
            return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, elementClass).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
