/*
 * Covers the Tutorial tab and the reader it opens, PagerDataActivity, against the titles, HTML
 * files and page text bundled as assets. Tapping a title opens the reader with the title as the
 * TITLE extra. Prev and Next step through that title's files, and share sends the current page.
 * reader starts the activity directly with that extra, as the list does.
 */
package com.telvoria.ethicalhacking

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    private fun reader(title: String) = Robolectric.buildActivity(PagerDataActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PagerDataActivity::class.java).putExtra("TITLE", title)).setup().get()

    @Test
    fun titlesListOpensTheReader() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val list = activity.findViewById<ViewPager>(R.id.viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.childCount == 3 }
        // The rows are plain TextViews holding the titles in order.
        assertEquals(listOf("Footprinting", "Scanning", "Sniffing"), (0 until 3).map { (list.getChildAt(it) as TextView).text })

        tap(list, 1)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PagerDataActivity::class.java.name, started.component!!.className)
        assertEquals("Scanning", started.getStringExtra("TITLE"))
    }

    @Test
    fun readerPagesThroughTheTitlesFiles() {
        val activity = reader("Footprinting")
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val prev = activity.findViewById<View>(R.id.leftButton)
        val next = activity.findViewById<View>(R.id.rightButton)
        val files = listOf("1_intro.html", "2_passive.html", "3_active.html")
        assertEquals(3, pager.adapter!!.count)
        // Visibility of Prev and Next on pages 0, 1, 2, 1 and 0.
        val shown = listOf(View.GONE to View.VISIBLE, View.VISIBLE to View.VISIBLE, View.VISIBLE to View.GONE,
            View.VISIBLE to View.VISIBLE, View.GONE to View.VISIBLE)
        // Step 0 presses nothing, steps 1 and 2 press Next, and steps 3 and 4 press Prev, so the
        // pages run 0, 1, 2, 1, 0.
        for ((step, page) in listOf(0, 1, 2, 1, 0).withIndex()) {
            if (step in 1..2) next.performClick() else if (step > 2) prev.performClick()
            assertEquals(page, pager.currentItem)
            // Prev is hidden only on page 0, and Next only on the last page, index 2 of 3.
            assertEquals(shown[step], prev.visibility to next.visibility)
            // The pager also keeps the neighbouring pages as children, in no fixed order, so the
            // current file is looked for among all loaded URLs.
            val urls = (0 until pager.childCount).map { shadowOf(pager.getChildAt(it) as WebView).lastLoadedUrl }
            assertTrue("file:///android_asset/Footprinting/" + files[page] in urls)
        }
    }

    @Test
    fun shareSendsThePageAsText() {
        val activity = reader("Scanning")
        // Moving to page 1 first shows that share takes the current page, not the first one.
        activity.findViewById<View>(R.id.rightButton).performClick()
        shadowOf(activity).clickMenuItem(R.id.menu_item_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share wraps its ACTION_SEND intent in a chooser, under EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Scanning", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text is the title followed by " :", a blank line, the page's visible text with the
        // heading and paragraph run together, and then the app's signature and store link.
        assertEquals("Scanning :\n\nPort states A port scan reports each port as open, closed or filtered; " +
                "filtered means a firewall dropped the probe.\n\n@Ethical Hacking\n\n" +
                "https://play.google.com/store/apps/details?id=com.telvoria.ethicalhacking",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
