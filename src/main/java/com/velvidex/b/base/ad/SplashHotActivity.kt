package com.velvidex.b.base.ad

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.example.zymm.R

/**
 * 热启动开屏：展示开屏广告位后关闭
 */
class SplashHotActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.splash_ad)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x33, 0x66, 0x99))
        })
        // Closes itself 3000 ms after creation.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 3000)
    }

    companion object {
        /**
         * With a null activity nothing starts. A real activity is needed because no new-task flag
         * is set.
         */
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, SplashHotActivity::class.java))
        }
    }
}
