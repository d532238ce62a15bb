/*
 * Exercises MainActivity under Robolectric, which neither animates nor draws on its own. Drawer
 * checks therefore go through settle. Intents the activity starts are not run but recorded, and
 * nextStartedActivity reads them back in order. Each test starts a fresh activity, so a permission
 * granted between two starts affects only the second.
 */
package com.telvoria.ethicalhacking

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.setupActivity(MainActivity::class.java)

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawer_layout)

    /**
     * performIdentifierAction runs the item as a user's choice would, through the NavigationView's
     * item listener.
     */
    private fun MainActivity.select(item: Int) =
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)

    /** The drawer slides only while the screen is drawn, which Robolectric leaves to the test. */
    private fun MainActivity.settle() = repeat(10) {
        // Each step advances the clock 100 ms and then draws into a 1x1 bitmap, which lets the
        // drawer's slide move on; ten steps give one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun startsWithTwoTabsThatSwitchThePage() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(listOf("Tutorial", "Free Books"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // The TabLayout's first child holds its tab views, so the click above hits the second tab
        // as a user would, and the pager must follow.
        assertEquals(1, pager.currentItem)
        // The other direction: moving the pager must select the matching tab.
        pager.currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)
    }

    @Test
    fun asksForStorageOnlyWhileItIsMissing() {
        val request = shadowOf(start()).lastRequestedPermission
        assertEquals(123, request.requestCode)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A fresh activity's shadow records only its own requests, so null means the second start
        // asked for nothing.
        assertNull(shadowOf(start()).lastRequestedPermission)
    }

    @Test
    fun toggleOpensDrawerAndBackClosesItBeforeLeaving() {
        val activity = start()
        // The drawer toggle is the toolbar's navigation button, clicked below as the toolbar's
        // first ImageButton child.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        activity.settle()
        assertTrue(activity.drawer().isDrawerOpen(GravityCompat.START))
        // The first back only closes the open drawer; the second, with the drawer closed,
        // finishes.
        activity.onBackPressed()
        activity.settle()
        assertFalse(activity.drawer().isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun drawerItemsOpenTheirPages() {
        val activity = start()
        val started = shadowOf(activity)
        activity.drawer().openDrawer(GravityCompat.START)
        activity.settle()
        activity.select(R.id.nav_home)
        activity.settle()
        // Home closes the drawer and starts nothing; otherwise the next call to
        // nextStartedActivity would return its intent instead.
        assertFalse(activity.drawer().isDrawerOpen(GravityCompat.START))

        // More apps opens a store search through ACTION_VIEW.
        activity.select(R.id.nav_more_apps)
        val moreApps = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        assertEquals("https://play.google.com/store/search?q=exampledeveloper", moreApps.dataString)

        activity.select(R.id.nav_policy)
        assertEquals(PolicyActivity::class.java.name, started.nextStartedActivity.component!!.className)

        // Rate us first tries the store app's market scheme.
        activity.select(R.id.nav_rate_us)
        assertEquals("market://details?id=com.telvoria.ethicalhacking", started.nextStartedActivity.dataString)

        // With no app for market:// links, the store's web page opens instead.
        val web = "https://play.google.com/store/apps/details?id=com.telvoria.ethicalhacking"
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves. Only the web page gets a resolver, so the market intent fails and
        // the app falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        activity.select(R.id.nav_rate_us)
        assertEquals(web, started.nextStartedActivity.dataString)
    }

    @Test
    fun policyShowsTheTextAndUpCloses() {
        val activity = Robolectric.setupActivity(PolicyActivity::class.java)
        // innerText gathers the text of every view on screen, so this shows the policy string is
        // displayed.
        assertTrue(shadowOf(activity.window.decorView).innerText().contains(activity.getString(R.string.policy_text)))
        // Called directly, as a tap on the up arrow would call it.
        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }
}
