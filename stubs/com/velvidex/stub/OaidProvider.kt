// Stand-in for the device's OAID provider (the mobile security alliance identifier SDK), which can't be had here:
// it hands out one random anonymous id per install.
package com.velvidex.stub

import android.content.Context
import java.util.UUID

object OaidProvider {
    fun getOaid(context: Context): String {
        val prefs = context.getSharedPreferences("oaid", Context.MODE_PRIVATE)
        return prefs.getString("oaid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("oaid", it).apply() }
    }
}
