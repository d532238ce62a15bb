/*
 * Runs the Free Books tab end to end. DriveStandIn answers the app's https requests from a
 * TemporaryFolder, and each test decides what the listing and downloads return by copying the
 * sample folder in or deleting from it. Answers come back on other threads and are posted to the
 * main looper, so checks wait in idleUntil. Taps go through tap so that they pass the list's touch
 * listener. A book counts as downloaded when its file exists in
 * SharedConstent.getFilesDirectory().
 */
package com.telvoria.ethicalhacking

import android.Manifest
import android.os.Parcel
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.telvoria.ethicalhacking.dto.ContentDto
import com.telvoria.ethicalhacking.util.SharedConstent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.DriveStandIn
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import android.support.design.R as DesignR

@RunWith(RobolectricTestRunner::class)
class FreeBooksTest {
    @get:Rule
    val drive = TemporaryFolder()

    /** The sample folder that ContentFragment's driveId names. */
    private val sample = File("stubs/drive/1wkMl-zp3lyHFdKCnJNzFPMweovfPpfpC")

    private lateinit var activity: MainActivity

    @Before
    fun route() {
        DriveStandIn.route()
        // The server reads drive.root on each request, so setting it after route() gives every
        // test its own empty folder even though the server outlives the test.
        System.setProperty("drive.root", drive.root.path)
    }

    /** Starts the app and opens the Free Books tab. */
    private fun books(): View {
        activity = Robolectric.setupActivity(MainActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // getChildAt(1) relies on the pager having added page 0 before page 1 when it first laid
        // out at page 0.
        pager.currentItem = 1
        return pager.getChildAt(1)
    }

    private fun grid(): RecyclerView {
        val grid = books().findViewById<RecyclerView>(R.id.recyclerView)
        // The sample folder lists two books, so two rows mean the listing has arrived and been
        // bound.
        idleUntil { grid.childCount == 2 }
        return grid
    }

    private fun RecyclerView.button(row: Int) = getChildAt(row).findViewById<View>(R.id.DowloadimageView).visibility

    private fun snackbar(): TextView? = activity.findViewById(DesignR.id.snackbar_text)

    @Test
    fun listsTheFolderAndOpensDownloadedBooks() {
        sample.copyRecursively(File(drive.root, sample.name))
        // The stored name is the title with .pdf appended again, so Web Security.pdf becomes Web
        // Security.pdf.pdf. Placing the file before the list loads makes row 1 show as downloaded.
        val stored = File(SharedConstent.getFilesDirectory(), "Web Security.pdf.pdf")
        File(sample, "Web Security.pdf").copyTo(stored)
        val grid = grid()
        assertEquals(listOf("Network Basics.pdf", "Web Security.pdf"),
            (0..1).map { grid.getChildAt(it).findViewById<TextView>(R.id.titleText).text })
        assertEquals(View.VISIBLE to View.GONE, grid.button(0) to grid.button(1))

        tap(grid, 1)
        val read = shadowOf(activity).nextStartedActivity
        assertEquals(PDFViewerActivity::class.java.name, read.component!!.className)
        assertEquals(stored.absolutePath, read.getStringExtra("FilePath"))
        assertEquals("Web Security.pdf", read.getStringExtra("TITLE"))

        // Running the recorded intent renders the stored copy of the sample book, whose two pages
        // become two ImageViews.
        val viewer = Robolectric.buildActivity(PDFViewerActivity::class.java, read).setup().get()
        assertEquals("Web Security.pdf", viewer.supportActionBar!!.title)
        assertEquals(2, viewer.findViewById<LinearLayout>(R.id.pages).childCount)
    }

    @Test
    fun missingFolderShowsBadConnection() {
        val progress = books().findViewById<View>(R.id.progressBar)
        // Nothing was copied into the folder, so DriveStandIn answers the listing with 404, and
        // the app reports that as a bad connection.
        idleUntil { snackbar() != null }
        assertEquals("Bad internet Connection", snackbar()!!.text)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun anAnswerAfterTheUserLeftIsDropped() {
        // The first try reaches a server that never answers; the retry, two seconds later, gets
        // the listing or a 404 from the stand-in after the screen is gone.
        val served = System.getProperty("drive.address")
        // The socket is bound but never accepts, so a connection waits in the backlog and no reply
        // ever comes.
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { silent ->
            for (listed in listOf(true, false)) {
                if (listed) sample.copyRecursively(File(drive.root, sample.name))
                else File(drive.root, sample.name).deleteRecursively()
                // The https handler reads drive.address at each connection, so only requests
                // opened inside this window go to the silent socket; the finally block points
                // later requests back at DriveStandIn's server.
                System.setProperty("drive.address", "http://127.0.0.1:${silent.localPort}")
                try {
                    Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
                } finally {
                    System.setProperty("drive.address", served)
                }
                val end = System.currentTimeMillis() + 3000
                // Idling through three real seconds lets the retry and its answer run. An
                // exception from a late callback surfaces from the looper and fails the test.
                idleUntil { System.currentTimeMillis() > end }
            }
        }
    }

    @Test
    fun downloadsABookWithThePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val served = File(drive.root, sample.name)
        sample.copyRecursively(served)
        val grid = grid()
        tap(grid, 0)
        val saved = File(SharedConstent.getFilesDirectory(), "Network Basics.pdf.pdf")
        idleUntil { grid.button(0) == View.GONE && saved.exists() }
        assertArrayEquals(File(sample, "Network Basics.pdf").readBytes(), saved.readBytes())

        // A downloaded book opens without being downloaded again.
        tap(grid, 0)
        assertEquals(saved.absolutePath, shadowOf(activity).nextStartedActivity.getStringExtra("FilePath"))
        // A click straight on the row skips the touch listener; on a downloaded row it must not
        // start a download, so the progress bar stays hidden.
        grid.getChildAt(0).performClick()
        assertEquals(View.GONE, grid.getChildAt(0).findViewById<View>(R.id.downloadProgressBar).visibility)

        // With the served file gone, DriveStandIn answers 404, and the download manager fails at
        // once on any code other than 200, without retrying.
        File(served, "Web Security.pdf").delete()
        tap(grid, 1)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Downloading Failed." }
        assertEquals(View.VISIBLE, grid.button(1))
    }

    @Test
    fun withoutPermissionSendsTheUserToSettings() {
        sample.copyRecursively(File(drive.root, sample.name))
        tap(grid(), 0)
        idleUntil { snackbar() != null }
        assertEquals("Please Enable Permission To Read File.", snackbar()!!.text)
        activity.findViewById<View>(DesignR.id.snackbar_action).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.telvoria.ethicalhacking", settings.dataString)
    }

    @Test
    fun contentDtoSurvivesAParcel() {
        val parcel = Parcel.obtain()
        ContentDto("Web Security.pdf", "/books/Web Security.pdf.pdf", true).writeToParcel(parcel, 0)
        // Rewinding is needed because writing leaves the position at the end, where reading would
        // find nothing.
        parcel.setDataPosition(0)
        val copy = ContentDto.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("Web Security.pdf", "/books/Web Security.pdf.pdf", true), listOf(copy.title, copy.path, copy.isDownload))
    }
}
