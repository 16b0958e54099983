package com.tordato.countryradios.screens.splash

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.tordato.countryradios.screens.main.MainActivity

/**
 * The launcher: hands on to MainActivity, passing on a deep link or push data it was opened with.
 */
class SplashActivity : AppCompatActivity() {

    /** Handed on once started, so that the app's first started activity is the splash. */
    override fun onStart() {
        super.onStart()
        startActivity(Intent(this, MainActivity::class.java).apply {
            data = intent.data
            intent.extras?.let { putExtras(it) }
        })
        finish()
    }

    companion object {
        fun launchIntent(context: Context): Intent = Intent(context, SplashActivity::class.java)
    }
}
