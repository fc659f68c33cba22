/*
 * Switches a single container between the card list and the settings fragment. It also opens
 * EditDeleteActivity with no card, which puts that screen in add mode. Each tab click builds a
 * fresh fragment and replaces whatever the container held.
 */
package com.app.e_wallet.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.app.e_wallet.R
import com.app.e_wallet.fragment.CardListFragment
import com.app.e_wallet.fragment.SettingsFragment

/**
 * Holds the card list or the settings, switched by two tabs, and opens the add-card screen.
 */
class HomeActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<View>(R.id.tabCards).setOnClickListener(this)
        findViewById<View>(R.id.tabSettings).setOnClickListener(this)
        findViewById<View>(R.id.btnAddCard).setOnClickListener(this)
        // After a rebuild the fragment manager restores the fragment already in the container, so
        // the list is added only on first creation.
        if (savedInstanceState == null) {
            show(CardListFragment())
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.homeContainer, fragment).commit()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tabCards -> show(CardListFragment())
            R.id.tabSettings -> show(SettingsFragment())
            R.id.btnAddCard -> startActivity(Intent(this, EditDeleteActivity::class.java))
        }
    }
}
