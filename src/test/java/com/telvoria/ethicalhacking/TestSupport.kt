/*
 * Robolectric's main looper moves its clock only when a test idles it. idleUntil steps it with a
 * real 15-second limit, and tap sends touches through the list.
 */
package com.telvoria.ethicalhacking

import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until [done] holds, for the callbacks that network threads post to it. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // The real sleep lets background threads make progress between clock steps.
        Thread.sleep(20)
    }
}

/** Touches a row of the list as a finger does: down then up, inside the row, a second after any earlier tap. */
fun tap(list: RecyclerView, row: Int) {
    // A second of idle puts taps on the same row beyond the double-tap timeout, so each one counts
    // as a single tap.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val view = list.getChildAt(row)
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val time = SystemClock.uptimeMillis()
        // The touch lands 10 px inside the row's corner, in the list's coordinates, so
        // findChildViewUnder finds the row.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.x + 10, view.y + 10, 0))
    }
    shadowOf(Looper.getMainLooper()).idle()
}
