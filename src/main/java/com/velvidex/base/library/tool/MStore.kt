package com.velvidex.base.library.tool

import android.content.Context
import com.velvidex.base.business.base.BaseApp

object MStore {
    private fun prefs() = BaseApp.instance.getSharedPreferences("app_store", Context.MODE_PRIVATE)

    /**
     * Missing keys read as def; a key stored with another type throws ClassCastException.
     */
    fun getInt(key: String, def: Int = 0): Int = prefs().getInt(key, def)

    /**
     * apply() writes asynchronously, but the value is readable at once in this process.
     */
    fun putInt(key: String, value: Int) = prefs().edit().putInt(key, value).apply()

    fun getString(key: String, def: String = ""): String = prefs().getString(key, def) ?: def
}
