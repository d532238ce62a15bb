/*
 * NATIVE graphics mode makes Robolectric draw real pixels. For each tab, the test waits until that
 * page's list is visible, then draws the whole decor view at the window's size into a bitmap.
 */
package com.telvoria.ethicalhacking

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.DriveStandIn
import java.io.File
import java.io.FileOutputStream

/**
 * The start: opens the app at its launcher as a user does, with the Drive stand-in serving the
 * sample books, and saves each tab's screen as a PNG under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        DriveStandIn.route()
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        for (tab in 0..1) {
            pager.currentItem = tab
            // The safe calls give null until the page and its list exist, and null never equals
            // VISIBLE, so the wait goes on.
            idleUntil { pager.getChildAt(tab)?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility == View.VISIBLE }
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            // target/ is relative to the working directory and must already exist.
            val file = File("target/start-tab$tab.png")
            // PNG is lossless, so the quality of 100 is ignored.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved: " + file.absolutePath)
        }
    }
}
