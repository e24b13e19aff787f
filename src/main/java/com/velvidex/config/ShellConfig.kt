package com.velvidex.config

import com.example.zymm.R
import com.velvidex.base.business.base.BaseApp
import org.json.JSONObject

object ShellConfig {
    /**
     * Reads and parses the raw resource on every call; nothing is cached.
     */
    fun shellInfo(): JSONObject =
        JSONObject(BaseApp.instance.resources.openRawResource(R.raw.shell_config).bufferedReader().use { it.readText() })
}
