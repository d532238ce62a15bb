/*
 * Nothing loads at run time: the layout carries the policy_text string, and up only finishes,
 * returning to whichever screen started this one.
 */
package com.telvoria.ethicalhacking

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Shows the app's privacy policy, with an up arrow that closes it.
 */
class PolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        supportActionBar!!.setTitle(R.string.privacy_policy)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
