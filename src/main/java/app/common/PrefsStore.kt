/*
 * Reads and writes single boolean, string and int preferences. Each is addressed by an integer key
 * that PrefsKeys turns into both a preferences file name and an entry name. Every call looks up
 * the file afresh through the application context, so no handle is kept here.
 */
package app.common

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.core.AppContext
import app.server.PrefsKeys

object PrefsStore {

    fun putBoolean(key: Int, value: Boolean) {
        val sp: SharedPreferences = AppContext.get().getSharedPreferences(
            PrefsKeys.fileName(key),
            Context.MODE_PRIVATE
        )
        // commit() writes synchronously and blocks the caller until the file is written. Its
        // success result is ignored.
        sp.edit().putBoolean(PrefsKeys.key(key), value).commit()
    }

    fun getBoolean(key: Int, default: Boolean = false): Boolean {
        val sp: SharedPreferences = AppContext.get().getSharedPreferences(
            PrefsKeys.fileName(key),
            Context.MODE_PRIVATE
        )
        return sp.getBoolean(PrefsKeys.key(key), default)
    }

    fun putString(key: Int, value: String) {
        val sp = AppContext.get().getSharedPreferences(PrefsKeys.fileName(key), MODE_PRIVATE)
        sp.edit().putString(PrefsKeys.key(key), value).commit()
    }

    fun getString(key: Int, default: String = ""): String {
        val sp = AppContext.get()
            .getSharedPreferences(PrefsKeys.fileName(key), MODE_PRIVATE)
        // getString can yield null for a stored null, so the default is returned in that case too.
        return sp.getString(PrefsKeys.key(key), default) ?: default
    }

    fun putInt(key: Int, value: Int) {
        val sp: SharedPreferences = AppContext.get().getSharedPreferences(
            PrefsKeys.fileName(key),
            Context.MODE_PRIVATE
        )
        sp.edit().putInt(PrefsKeys.key(key), value).commit()
    }

    fun getInt(key: Int, defaultValue: Int = 0): Int {
        val sp = AppContext.get().getSharedPreferences(PrefsKeys.fileName(key), MODE_PRIVATE)
        return sp.getInt(PrefsKeys.key(key), defaultValue)
    }

}
