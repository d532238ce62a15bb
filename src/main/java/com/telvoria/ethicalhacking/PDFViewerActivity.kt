/*
 * All pages are rendered in onCreate, before the screen first shows. Each page goes into an ARGB
 * bitmap of its own size in points, so memory grows with the number and size of pages. Only one
 * page may be open at a time, which is why each page is closed before the next one opens. The
 * renderer closes after the loop, while the bitmaps live on in their ImageViews.
 */
package com.telvoria.ethicalhacking

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File

/**
 * Shows every page of the PDF file at the FilePath extra, one under the other, titled by the
 * TITLE extra.
 */
class PDFViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        supportActionBar!!.title = intent.getStringExtra("TITLE")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val pages = findViewById<LinearLayout>(R.id.pages)!!
        val file = ParcelFileDescriptor.open(File(intent.getStringExtra("FilePath")), ParcelFileDescriptor.MODE_READ_ONLY)
        val renderer = PdfRenderer(file)
        for (i in 0 until renderer.pageCount) {
            val page = renderer.openPage(i)
            val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
            // Without this white fill, areas that the page leaves undrawn would stay transparent.
            bitmap.eraseColor(Color.WHITE)
            // A null clip and transform fit the whole page to the bitmap, which here is 1:1: a 612
            // x 792 page fills 612 x 792 pixels.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            page.close()
            val image = ImageView(this)
            image.adjustViewBounds = true
            image.setImageBitmap(bitmap)
            pages.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        renderer.close()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
