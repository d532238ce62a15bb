/*
 * Hosts the main screen: a toolbar with a navigation drawer, and a two-tab strip bound to a
 * ViewPager whose pages come from ContentPagerAdapter. onCreate sets the toolbar first, because
 * the drawer toggle and the supportActionBar calls need an action bar. It fills tab_layout before
 * the pager is built, because the adapter takes the tab count. Each launch asks for write access
 * to external storage if it is not yet granted, and the result goes to EasyPermissions. Drawer
 * items open other screens or store pages, then close the drawer.
 */
package com.telvoria.ethicalhacking

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.telvoria.ethicalhacking.adpter.ContentPagerAdapter
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate before setupViewPager reads it; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var tab_layout: TabLayout


    /**
     * request code of the storage permission request
     */

    val RC_STORAGE_PERM = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupToolbar()
        tab_layout = findViewById(R.id.tab_layout)
        tab_layout.addTab(tab_layout.newTab().setText("Colors"))
        tab_layout.addTab(tab_layout.newTab().setText("Style"))
        tab_layout.tabGravity = TabLayout.GRAVITY_FILL
        // At this point tabCount is 2, from the two tabs added above, and the adapter is built
        // with that count.
        setupViewPager()
        storagePermissionTask()
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
    }


    private fun setupViewPager() {
        val adapter = ContentPagerAdapter(supportFragmentManager, tab_layout.tabCount, this)
        val pager = findViewById<ViewPager>(R.id.viewpager)
        pager.adapter = adapter
        // The link works both ways: this listener moves the tab indicator on a swipe, and the tab
        // listener below moves the pager when a tab is tapped.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_layout))
        // setupWithViewPager clears the tabs added in onCreate and recreates them from the
        // adapter's pages and titles.
        tab_layout.setupWithViewPager(pager)
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

    }

    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun storagePermissionTask() {
        // Asks only when the permission is missing, so launches after a grant show no request.
        if (!hasStoragePermission()) {
            // Request one permission
            EasyPermissions.requestPermissions(
                this,
                "This app needs access to your storage prmissions so you can read free books.",
                RC_STORAGE_PERM,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The non-null assertion relies on setSupportActionBar having just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it fall through to
        // the default behaviour.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {

                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title

            }

            R.id.nav_more_apps -> {
                val url = "https://play.google.com/store/search?q=exampledeveloper"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)

                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title

            }

            R.id.nav_policy -> {

                startActivity(Intent(this, PolicyActivity::class.java))

                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title
            }
            R.id.nav_rate_us -> {
                val uri = Uri.parse("market://details?id=com.telvoria.ethicalhacking")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // and MULTIPLE_TASK lets it open in a separate task.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                // If no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException, and the catch opens the same listing over https
                // instead.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    // No store app installed, open the store page in a browser
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.telvoria.ethicalhacking")
                        )
                    )
                }

                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title
            }
        }

        // Runs for every item, including ids not matched above; returning true marks the item as
        // selected in the drawer.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

}
