/*
 * Shows the asset files of one topic as swipeable pages, with arrow buttons and a share action.
 * onCreate reads the topic name from the TITLE extra and lists the files in the asset folder of
 * that name into list. It hands both to PageAdapter, so list order matches page positions. The
 * arrow clicks and the page listener keep the arrows in step with the current page. Sharing reads
 * the file at the current position and sends it as plain text.
 */
package com.telvoria.ethicalhacking

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.telvoria.ethicalhacking.adpter.PageAdapter
import org.jsoup.Jsoup

class PagerDataActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Also serves as the asset folder name, both for listing pages and for opening the shared
     * file.
     */
    lateinit var title: String
    lateinit var list: ArrayList<String>
    lateinit var viewPager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pager_data)

        title = intent.getStringExtra("TITLE")
        supportActionBar!!.title = title
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Fills list, which the adapter below needs, so it has to run first.
        prePareDataSource(title)
        findViewById<ImageView>(R.id.rightButton)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.leftButton)!!.setOnClickListener(this)
        viewPager = findViewById(R.id.viewPager)
        val adapter = PageAdapter(this, title, list)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(position: Int) {}
            override fun onPageSelected(position: Int) {

                // Middle pages show both arrows. Otherwise the right arrow hides, and the left
                // arrow shows only when away from page 0. With five pages, position 4 shows only
                // the left arrow and position 0 only the right.
                if (viewPager.currentItem != 0 && position != viewPager.adapter!!.count - 1) {
                    findViewById<ImageView>(R.id.rightButton)!!.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.leftButton)!!.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.rightButton)!!.visibility = View.GONE
                    if (viewPager.currentItem != 0) {
                        findViewById<ImageView>(R.id.leftButton)!!.visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.leftButton)!!.visibility = View.GONE
                        findViewById<ImageView>(R.id.rightButton)!!.visibility = View.VISIBLE
                    }
                }
            }

        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rightButton -> {
                // Moves one page per tap and ignores taps past the last or before the first page,
                // so currentItem stays within 0..count-1.
                if (viewPager.currentItem < viewPager.adapter!!.count - 1) {
                    viewPager.currentItem = viewPager.currentItem + 1
                }
            }
            R.id.leftButton -> {
                if (viewPager.currentItem != 0) {
                    viewPager.currentItem = viewPager.currentItem - 1
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return super.onCreateOptionsMenu(menu);
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item!!.itemId == R.id.menu_item_share) {
            val data =
                assets.open(title + "/" + list[viewPager.currentItem])
            val appName = getString(R.string.app_name)
            val url =
                "https://play.google.com/store/apps/details?id=$packageName"
            val fullString = "@" + appName + "\n\n" + url
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8.
            // html2text then strips the markup before the text goes into the share body.
            val buffer = ByteArray(data.available())
            data.read(buffer)
            data.close()
            val text = String(buffer)
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            // The shared body is the title, the page's plain text, then the app name and a store
            // link built from packageName.
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                title + " :" + "\n\n" + html2text(text) + "\n\n" + fullString
            )
            startActivity(Intent.createChooser(sharingIntent, "Share via :"))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun html2text(html: String): String {
        // Jsoup parses the markup, and text() returns only its visible text with whitespace
        // collapsed.
        return Jsoup.parse(html).text()
    }

    fun prePareDataSource(name: String) {
        // Reassigned here rather than appended to, so a second call replaces the earlier list.
        list = arrayListOf()
        // The loop adds to this.list in the order assets.list returns.
        for (fileName in assets.list(name)) {
            this.list.add(fileName)
        }
    }



    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
