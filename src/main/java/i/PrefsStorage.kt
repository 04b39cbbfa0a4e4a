/*
 * Reads and writes string entries of the SharedPreferences it wraps.
 */
package i

import android.content.SharedPreferences

class PrefsStorage(private val prefs: SharedPreferences) {
    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun clear() = prefs.edit().clear().apply()
}
