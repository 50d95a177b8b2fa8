package com.nx.kv.commonutils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Values are stored by their type; lists (of Strings) are stored as JSON and come back as a
 * mutable ArrayList. get returns the default when the key is absent, and put(key, null) removes it.
 */
object PrefUtils {

    private lateinit var sp: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        sp = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T {
        if (!sp.contains(key)) {
            return default
        }
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is List<*> -> gson.fromJson<ArrayList<String>>(sp.getString(key, "[]"), object : TypeToken<ArrayList<String>>() {}.type)
            else -> default
        } as T
    }

    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is List<*> -> editor.putString(key, gson.toJson(value))
        }
        editor.apply()
    }
}
