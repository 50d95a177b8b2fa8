package com.evderel.ct_android.utils

import org.json.JSONException
import org.json.JSONObject

object CtUtils {

    /**
     * True when the text parses as one JSON object, i.e. a reply has arrived in full.
     */
    fun isJson(content: String): Boolean {
        return try {
            JSONObject(content)
            true
        } catch (e: JSONException) {
            false
        }
    }

    /**
     * Cuts the text into pieces of the given length (the last one may be shorter), e.g.
     * ("AABBCC", 2) gives ["AA", "BB", "CC"]. Null gives an empty list.
     */
    fun getStrList(inputString: String?, length: Int): List<String> {
        val list = ArrayList<String>()
        if (inputString == null) return list
        var start = 0
        while (start < inputString.length) {
            list.add(inputString.substring(start, minOf(start + length, inputString.length)))
            start += length
        }
        return list
    }
}
