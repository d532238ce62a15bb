/*
 * Shows one of two lists in a RecyclerView, chosen by the "Position" argument that newInstance
 * stores. Position 0 fills the list from the main_hacking_title string array, and a tap opens
 * PagerDataActivity with that title. Any other position hides the list behind a progress bar and
 * fetches a Drive folder listing with Volley. It then marks the entries already stored locally and
 * shows them in a two-column grid, where only marked entries open PDFViewerActivity. filesList is
 * shared by the response callbacks, click listeners and adapters, and is recreated in
 * onCreateView, so callbacks only see entries added after that call.
 */
package com.telvoria.ethicalhacking.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.telvoria.ethicalhacking.PDFViewerActivity
import com.telvoria.ethicalhacking.PagerDataActivity
import com.telvoria.ethicalhacking.R
import com.telvoria.ethicalhacking.adpter.RecyclerViewAdapter
import com.telvoria.ethicalhacking.dto.ContentDto
import com.telvoria.ethicalhacking.util.RecyclerItemClickListener
import com.telvoria.ethicalhacking.util.SharedConstent

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class ContentFragment : Fragment() {

  private val TAG = "DataFragment"

  var driveId: String = "1wkMl-zp3lyHFdKCnJNzFPMweovfPpfpC"

  // Lists the files of the Drive folder, built once from the initial driveId
  private var url: String =
    "https://www.googleapis.com/drive/v3/files?orderBy=name&q='$driveId'+in+parents&fields=files(id%2Cname)&key=YOUR_API_KEY"

  /**
   * Read from the arguments in onCreate; null or any value other than 0 selects the Drive listing
   * branch.
   */
  private var position: Int? = null
  /**
   * The same list object is handed to RecyclerViewAdapter, and the click handlers index it by
   * adapter position, so it must be filled before the adapter is set.
   */
  private var filesList: ArrayList<ContentDto>? = null
  private var imagePath: String? = null
  /**
   * Taken from onCreate and used as the Context for Volley, layout managers and intents, and to
   * find the activity's content view for the Snackbar.
   */
  private var mContext: FragmentActivity? = null
  /**
   * Holds the queue created by the latest sendRequest so onDestroyView can stop it.
   */
  private var queue: RequestQueue? = null

  @SuppressLint("JavascriptInterface")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    mContext = activity as FragmentActivity
    position = arguments!!.getInt("Position")

  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The last two arguments ensure LayoutParams are inflated
    // properly.

    val rootView = inflater.inflate(
      R.layout.content_main, container, false
    )

    val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
    recyclerView.itemAnimator = DefaultItemAnimator()
    filesList = ArrayList()

    // Example: newInstance(0) takes the else branch with the local list; newInstance(3) takes this
    // branch and starts the network request.
    if (null == position || position != 0) {
      val mProgressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
      mProgressBar.visibility = View.VISIBLE
      rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
      // The list gets no adapter or layout manager here; setUPRecyclerViewData attaches both once
      // the response has been parsed.
      sendRequest()
      rootView.findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(
        RecyclerItemClickListener(
          mContext,
          object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
              // Entries not marked by getDownloadedFiles still carry a Drive file id as their
              // path, so taps on them do nothing.
              if (filesList!![position].isDownload) {
                val intent = Intent(mContext, PDFViewerActivity::class.java)
                intent.putExtra("FilePath", filesList!![position].path)
                intent.putExtra("TITLE", filesList!![position].title)
                startActivity(intent)
              }
            }
          })
      )
    } else {
      // Filled before the adapter is built, so the adapter sees every title from the start.
      prePareDataSource()
      rootView.findViewById<RecyclerView>(R.id.recyclerView)
        .layoutManager = LinearLayoutManager(mContext)
      rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerViewAdapter(filesList, mContext, false)
      rootView.findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(
        RecyclerItemClickListener(
          mContext,
          object : RecyclerItemClickListener.OnItemClickListener {
            // The position parameter here is the tapped row and shadows the fragment's position
            // field.
            override fun onItemClick(view: View, position: Int) {
              val intent = Intent(mContext, PagerDataActivity::class.java)
              intent.putExtra("TITLE", filesList!![position].title)
              startActivity(intent)
            }
          })
      )

    }

    return rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Each view sends its own request, so its queue's threads stop with it
    queue?.stop()
  }

  companion object {
    @JvmStatic
    fun newInstance(position: Int): Fragment {
      val fragment = ContentFragment()

      val bundle = Bundle()
      bundle.putInt("Position", position)
      fragment.arguments = bundle
      return fragment
    }
  }

  /**
   * Send Request
   *
   */
  private fun sendRequest() {
    // A new queue is made on each call; storing it in the field lets onDestroyView stop it.
    val queue = Volley.newRequestQueue(mContext)
    this.queue = queue
    // Together with setShouldCache(false) below, each view gets a freshly fetched listing rather
    // than a stored answer.
    queue.getCache().clear()

    val jsonObjReq = object : JsonObjectRequest(Request.Method.GET,
      url, null, Response.Listener { response ->
        Log.d("Response", "Response $response")
        // Success path: parseJSONAndPrepareList fills filesList and, if the JSON parses, hands off
        // to setUPRecyclerViewData.
        if (null != response) {
          parseJSONAndPrepareList(response)
        }
      }, Response.ErrorListener { error ->
        // Dropped when the view is already destroyed
        val mProgressBar = view?.findViewById<ProgressBar>(R.id.progressBar) ?: return@ErrorListener
        mProgressBar.visibility = View.GONE
        openSnackBar("Bad internet Connection")
      }) {
    }
    // 2 sec timeout, one retry
    jsonObjReq.setRetryPolicy(
      DefaultRetryPolicy(
        2000,
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
      )
    )
    //No Caching the Data
    jsonObjReq.setShouldCache(false)
    queue.add(jsonObjReq)
  }

  /*Set pre Data to FileList*/
  private fun prePareDataSource() {
    // Each title becomes an entry with an empty path and isDownload false, so none of them count
    // as downloaded.
    for (nextFile in resources.getStringArray(R.array.main_hacking_title)) {
      filesList!!.add(ContentDto(nextFile, "", false))
    }
  }

  /**
   * parse Json array data
   *
   * @param response Json
   */
  private fun parseJSONAndPrepareList(response: JSONObject) {
    try {
      // Expects an object with a "files" array of id/name pairs, the shape requested by
      // fields=files(id,name) in url. A missing key throws JSONException, which is only printed,
      // so the progress bar stays visible.
      val jsonArray = response.getJSONArray("files")
      val filesSize = jsonArray.length()

      var i = 0
      while (i < filesSize) {
        val jsonObject = jsonArray.getJSONObject(i)
        // The path holds the Drive id until getDownloadedFiles replaces it with a local absolute
        // path.
        val contentDto = ContentDto(
          jsonObject.getString("name"),
          jsonObject.getString("id"),
          false
        )
        filesList!!.add(contentDto)
        i++
      }

      /*check already Downloaded*/
      getDownloadedFiles(filesList!!)

      setUPRecyclerViewData()
    } catch (e: JSONException) {
      e.printStackTrace()
    }

  }

  /* Set UP Recycler View Data*/
  private fun setUPRecyclerViewData() {
    // An empty listing leaves the progress bar showing and the list hidden; an answer that comes
    // after the view is destroyed is dropped.
    if (filesList!!.size != 0 && view != null) {
      val mProgressBar = view!!.findViewById<ProgressBar>(R.id.progressBar)
      mProgressBar.visibility = View.GONE
      view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
      // Two columns for the Drive listing, against the single-column LinearLayoutManager used for
      // position 0; the last argument passed to RecyclerViewAdapter differs between the two
      // branches as well.
      view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(mContext, 2)
      view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerViewAdapter(filesList, mContext, true)
    }

  }

  /**
   * Open Snack Bar
   *
   * @param msg string
   */
  private fun openSnackBar(msg: String) {
    // Attached to the activity's root content view with LENGTH_INDEFINITE, so it stays until OK is
    // tapped.
    val snackbar = Snackbar.make(
      mContext!!.findViewById<View>(android.R.id.content), msg,
      Snackbar.LENGTH_INDEFINITE
    )
    snackbar.setAction("OK") { snackbar.dismiss() }
    snackbar.show()
  }

  // Marks the entries whose title occurs in the name of a file already stored locally
  private fun getDownloadedFiles(contentList: ArrayList<ContentDto>) {
    // The directory comes from SharedConstent; if it is null or does not exist, every entry stays
    // unmarked.
    val appPath = SharedConstent.getFilesDirectory()
    if (null != appPath && appPath.exists()) {
      // listFiles returns null on an I/O error, which ends the method without marking anything.
      for (file in appPath.listFiles() ?: return) {
        for (index in contentList.indices) {
          // A case-insensitive substring test: a file named "Intro to Networking.pdf" marks an
          // entry titled "networking". One file can mark several entries, and a later matching
          // file overwrites the path set by an earlier one.
          if (file.name.contains(contentList[index].title!!, ignoreCase = true)) {
            contentList[index].isDownload = true
            contentList[index].path = file.absolutePath
          }
        }
      }
    }
  }
}
