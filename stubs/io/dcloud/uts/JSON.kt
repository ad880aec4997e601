/*
 * Stand-in for the uni-app runtime's JSON (io.dcloud.uts), which no registry serves: parse hands
 * the text to Android's org.json and turns its objects and arrays into UTSJSONObject and UTSArray.
 */
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
    /** Parses text as JSON; throws JSONException where it is not, and answers null for "null". */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(text: String): T? {
        val tokener = JSONTokener(text)
        val value = tokener.nextValue()
        if (tokener.nextClean() != 0.toChar()) throw JSONException("trailing text in JSON")
        return toUTS(value) as T?
    }

    private fun toUTS(value: Any?): Any? = when (value) {
        is JSONObject -> UTSJSONObject().also { obj ->
            for (key in value.keys()) obj.values[key] = toUTS(value.get(key))
        }
        is JSONArray -> UTSArray<Any?>().also { arr ->
            for (i in 0 until value.length()) arr.add(toUTS(value.get(i)))
        }
        JSONObject.NULL -> null
        else -> value
    }
}
