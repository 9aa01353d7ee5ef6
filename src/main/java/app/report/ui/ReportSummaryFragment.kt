/*
 * Shows the summary of the report held in ReportManager.currentSource, lists its four-corner items
 * and a comment in a loading list, and submits the report as soon as the view is created. Two
 * things run at once: the submission, whose outcome lands in the public flags and fields, and the
 * list adapter's animations, which end in onAllAnimationsFinished. That method acts only when
 * reportReady is set, and it sets resumed so that a result arriving later can call it again. A
 * success is downloaded as a PDF with progress shown and opened after the rewarded-ad step; a
 * failure pops this screen and shows a dialog.
 */
package app.report.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import ads.consent.AdManager
import ads.consent.PurchaseManager
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.football.data.ReportManager
import app.form.BaseListFragment
import app.media.DownloadListener
import app.media.PdfDownloadTask
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.Calendar

class ReportSummaryFragment : BaseListFragment<ReportLoadingAdapter.ReportItem>(),
    ReportLoadingAdapter.ReportLoadingListener {
  /**
   * True once the adapter's animations have finished; a result that arrives later checks it to
   * decide whether to finish the flow itself.
   */
  var resumed = false
  /**
   * Set when the submission has an outcome, success or not; until then onAllAnimationsFinished
   * does nothing.
   */
  var reportReady = false
  var reportSucceeded = false
  /**
   * On a failed outcome, this picks the subscribe dialog over the connection error.
   */
  var limitReached = false
  var errorMessage = ""
  var reportResult: ReportResult? = null
  lateinit var reportSource: ReportSource
  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)
    // Reads the shared current source once; every later step uses this reference.
    reportSource = ReportManager.currentSource
    header.visibility = View.VISIBLE
    nameText.text = reportSource.player?.name

    detailOneText.text = reportSource.ageGroup?.title
    detailTwoText.text = reportSource.position?.title
    detailThreeText.text = reportSource.reportType?.title

    // Uses one decimal place, so a total of 72.46 shows as "72.5%".
    scoreBox.text = "${String.format("%.1f", reportSource.getTotalScore())}%"
    scoreBox.visibility = View.VISIBLE
    // View type ZERO keeps no recycled views, so each row of that type is inflated fresh.
    recycler.recycledViewPool.setMaxRecycledViews(ZERO, ZERO)
    fab.visibility = View.GONE
    waveLoadingView.visibility = View.GONE
    progressBar.visibility = View.VISIBLE
    progressLayout.visibility = View.VISIBLE
    progressText.text = "Generating report... 0%"
    activity?.let {
      (it as MainActivity).setTitle(getString(R.string.report_summary))
      val items: ArrayList<ReportLoadingAdapter.ReportItem> = ArrayList()
      val fourCorners = FootballManager.fourCorners.values.toMutableList()
      // Sorted in the corners' natural order, so the list does not follow the map's iteration
      // order.
      fourCorners.sort()
      for (corner in fourCorners) {
        items.add(ReportLoadingAdapter.ReportItem(corner, null, 2))
      }
      val comment = Note(getString(R.string.comment))
      items.add(
        ReportLoadingAdapter.ReportItem(
          null,
          comment,
          1,
        ),
      )
      setupRecycler(
        it,
        ReportLoadingAdapter(
          activity, items, reportSource, this,
        ),
        swipeEnabled = false,
      )
    }
    // The submission time is stamped and the submitted flag cleared before sending, so the sent
    // source carries both.
    reportSource.submittedDate = Calendar.getInstance().time
    reportSource.submitted = false
    // The callback is given the fragment itself and reports through its fields.
    ApiClient.reportRepository.submitReport(
      reportSource,
      ReportSubmitCallback(this),
    )
    // Not used: the retrofit form of ReportSubmitCallback's handling, which submitReport does not take.
    @Suppress("UNUSED_VARIABLE")
    val retrofitCallback =
      object : Callback<ReportResult> {
        override fun onResponse(
          call: Call<ReportResult>,
          response: Response<ReportResult>,
        ) {
          reportReady = true
          if (response.isSuccessful) {
            reportSucceeded = true
            // A non-empty Report-Warning header turns a successful response into a limit case,
            // with the header as the message, and the body is not read.
            if (!response.headers()["Report-Warning"].isNullOrEmpty()) {
              limitReached = true
              errorMessage = response.headers()["Report-Warning"]!!
            } else {
              reportResult = response.body()
            }
          } else {
            // The error body is read once, since string() consumes it, and the text is reused for
            // both the log and the message.
            val errorBody = response.errorBody()?.string()
            Log.e("onResponse", errorBody ?: "No Error Message")
            reportSucceeded = false
            errorMessage = errorBody ?: "General error"
          }
          // Acts only if the animations have already ended; otherwise onAllAnimationsFinished will
          // find reportReady set when they do.
          if (resumed) {
            onAllAnimationsFinished()
          }
        }

        override fun onFailure(
          call: Call<ReportResult>,
          t: Throwable,
        ) {
          // Connection failures set their own message. Every other failure also hides the progress
          // views.
          if (t is UnknownHostException || t is ConnectException) {
            errorMessage = "No Internet Connection"
            reportReady = true
          } else {
            errorMessage = "General error"
            reportReady = true
            progressText.visibility = View.GONE
            progressBar.visibility = View.GONE
            reportSucceeded = false
          }
          Log.e("onResponse", t.message ?: "No Error Messsage")
          if (resumed) {
            onAllAnimationsFinished()
          }
        }
      }
  }

  override fun onAllAnimationsFinished() {
    resumed = true
    // If it is called before any outcome, it only records resumed and waits.
    if (reportReady) {
      if (reportSucceeded) {
        activity?.let {
          showReport(reportResult)
        }
      } else {
        activity?.let {
          // The summary is removed before the dialog opens; the dialog is built on the activity,
          // so it still shows.
          it.supportFragmentManager.popBackStack()
          if (limitReached) {
            showSubscribeDialog(errorMessage)
          } else {
            showConnectionError(errorMessage)
          }
        }
      }
    }
  }

  fun showConnectionError(message: String) {
    activity?.let {
      val builder =
        AlertDialog.Builder(
          it,
        )
      builder.setTitle("Connection error")
      builder.setMessage(message)
      builder.setPositiveButton(R.string.okay) { _, _ ->
      }
      builder.setCancelable(true)
      builder.create().show()
    }
  }

  fun showSubscribeDialog(message: String) {
    activity?.let {
      val builder =
        AlertDialog.Builder(
          it,
        )
      builder.setTitle("Maximum reports reached")
      builder.setMessage(message)
      // Subscribe hands off to OpenReportDialogListener with no dialog and index 0.
      builder.setPositiveButton(R.string.subscribe) { _, _ ->
        OpenReportDialogListener(it).onClick(null, 0)
      }
      builder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
      }
      builder.setCancelable(true)
      builder.create().show()
    }
  }

  fun showReport(result: ReportResult?) {
    // Marks the submission as done even when result is null; with a null result or no activity,
    // nothing is downloaded.
    progressBar.progress = 100
    progressText.text = "Report submitted... 100%"
    if (activity != null && result != null) {
      // The file name comes from the result's uuid, and forceDownload is set below before execute.
      val task = PdfDownloadTask(filename = "player_report_${result.uuid}.pdf")
      task.listener = object : DownloadListener {
        override fun onDownloadComplete(cacheFile: File) {
          val pdfFragment = PdfPreviewFragment()
          pdfFragment.pdfFile = cacheFile
          // Nothing further happens if the fragment has left its activity by the time the download
          // ends; otherwise the cache file is stored in ReportManager.
          if (isAdded) {
            ReportManager.cacheDir = cacheFile
            val mainActivity = activity as MainActivity?
            if (mainActivity != null) {
              val purhcaseManager = PurchaseManager
              val donationManager = AdManager
              // The PDF preview opens only from the ad callback, through runWhenResumed, once the
              // rewarded-ad step reports back.
              purhcaseManager.showRewardedAd(
                  requireActivity() as MainActivity,
                  "ca-app-pub-0000000000000000/0000000000",
                  true,
                  showLoading = true,
              ) { showAds ->
                runWhenResumed(
                    showAds,
                    ReportPdfOpener(
                        mainActivity,
                        pdfFragment,
                    ),
                )
              }
            }
          }
        }

        override fun onProgress(
          state: Int,
          progress: Long,
        ) {
          // The bar is set directly, while the text update is posted to the main looper through
          // ProgressTextUpdater.
          progressBar.progress = progress.toInt()
          Handler(Looper.getMainLooper()).post(
            ProgressTextUpdater(state, this@ReportSummaryFragment, progress),
          )
        }
      }
      task.forceDownload = true
      task.execute(ApiClient.buildUrl(result.report_link_pdf))
    }
  }

  companion object {
    /**
     * Passed to setMaxRecycledViews as both the view type and the count.
     */
    const val ZERO = 0
  }
}
