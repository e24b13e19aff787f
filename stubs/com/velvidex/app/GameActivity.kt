// Stand-in for the game screen (the launcher activity that hosts the game's JS runtime): a plain placeholder.
package com.velvidex.app

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.example.zymm.R

class GameActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
    }
}
