/*
 * Reports screen views to Firebase Analytics. logScreen first checks isFirebaseTestDevice, then
 * asks getPageName for a string resource. Only fragments with a mapped resource are sent: the
 * resource text becomes the screen name and the fragment class name becomes the screen class.
 * getPageName is a fixed when-chain over fragment types, so a screen is tracked only if its type
 * is listed there. No state is kept between calls.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.Fragment
import app.auth.screen.AuthStatusFragment
import app.auth.screen.EmailLoginFragment
import app.auth.screen.PinLoginFragment
import app.auth.screen.SignUpFragment
import app.auth.screen.TermsFragment
import app.devices.AboutFragment
import app.devices.DevicesFragment
import app.devices.PdfViewerFragment
import app.devices.ProfileFragment
import app.devices.ResourceListFragment
import app.devices.TermsWebFragment
import app.drill.list.BookmarkFragment
import app.drill.list.DrillDetailFragment
import app.drill.list.DrillSelectFragment
import app.drill.list.PracticeFilterFragment
import app.drill.list.PracticeListFragment
import app.drill.list.ProgrammeFilterFragment
import app.home.HomeFragment
import app.home.WebFragment
import app.purchase.ui.PurchaseDetailFragment
import app.purchase.ui.PurchaseListFragment
import app.report.ui.AssignPlayerFragment
import app.report.ui.DuplicateReportFragment
import app.report.ui.NewReportFragment
import app.report.ui.PdfPreviewFragment
import app.report.ui.PlayerReportFragment
import app.report.ui.ReportDetailFragment
import app.report.ui.ReportRecordFragment
import app.report.ui.ReportEditorFragment
import app.report.ui.ReportListFragment
import app.report.ui.SubmittedReportListFragment
import app.report.ui.ReportMainFragment
import app.report.ui.ReportSummaryFragment
import app.report.ui.ReportTypeInfoFragment
import app.report.ui.ReportTypeSelectFragment
import app.report.ui.SearchableReportListFragment
import app.report.ui.SubmitConfirmFragment
import app.report.ui.WebReportFragment
import app.session.detail.PhaseDrillsFragment
import app.session.detail.PhaseSelectFragment
import app.session.detail.ProgrammeInfoFragment
import app.session.detail.ProgrammeDescriptionsFragment
import app.session.detail.ProgrammePickerFragment
import app.session.detail.SessionDetailFragment
import app.session.detail.SessionFormFragment
import app.session.detail.SessionListFragment
import app.session.detail.SessionSearchFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.R

/**
 * Maps a fragment to its analytics screen-name string resource, or -1 when it has none. Checks run
 * top to bottom and the first match wins, so a subclass must sit above any parent class it
 * extends.
 */
fun getPageName(fragment: Fragment): Int = when {
    // Each branch is an is-check, so it matches the named type and any subclass of it.
    fragment is EmailLoginFragment -> R.string.a_auth_signin
    fragment is AuthStatusFragment -> R.string.a_auth_status
    fragment is TermsFragment -> R.string.a_auth_terms
    fragment is SignUpFragment -> R.string.a_auth_signup
    fragment is PinLoginFragment -> R.string.a_auth_pin

    fragment is HomeFragment -> R.string.a_home

    fragment is ReportMainFragment -> R.string.a_report_main
    fragment is ReportListFragment -> R.string.a_pending_report
    fragment is SubmittedReportListFragment -> R.string.a_submitted_report
    fragment is WebReportFragment -> R.string.a_submitted_report_view
    // ReportRecordFragment gets the submitted-report PDF resource; a_report_pdf goes to
    // PdfPreviewFragment further down.
    fragment is ReportRecordFragment -> R.string.a_submitted_report_pdf
    fragment is DuplicateReportFragment -> R.string.a_report_clone

    fragment is AssignPlayerFragment -> R.string.a_report_player_assign

    // NewReportFragment is declared open, so any subclass of it stops here unless that subclass
    // has its own branch above.
    fragment is NewReportFragment -> R.string.a_new_report
    fragment is ReportTypeSelectFragment -> R.string.a_report_type_select
    fragment is ReportTypeInfoFragment -> R.string.a_report_type_help
    fragment is ReportDetailFragment -> R.string.a_report_status
    fragment is ReportEditorFragment -> R.string.a_question_listing
    fragment is ReportSummaryFragment -> R.string.a_report_loading
    fragment is PlayerReportFragment -> R.string.a_report_view
    fragment is PdfPreviewFragment -> R.string.a_report_pdf
    fragment is SubmitConfirmFragment -> R.string.a_report_confirm
    fragment is SearchableReportListFragment -> R.string.a_report_search

    fragment is ProfileFragment -> R.string.a_profile

    fragment is ResourceListFragment -> R.string.a_resources
    fragment is PdfViewerFragment -> R.string.a_resources_pdf

    fragment is TermsWebFragment -> R.string.a_terms
    fragment is AboutFragment -> R.string.a_about
    fragment is DevicesFragment -> R.string.a_device

    fragment is PurchaseListFragment -> R.string.a_subscription_main

    fragment is PurchaseDetailFragment -> R.string.a_subscription_detail

    fragment is WebFragment -> R.string.a_guidance_main

    fragment is SessionListFragment -> R.string.a_session_main

    // ProgrammeFilterFragment is reported under a practice resource, unlike
    // ProgrammePickerFragment on the next line, which gets a programme one.
    fragment is ProgrammeFilterFragment -> R.string.a_practice_programme_select
    fragment is ProgrammePickerFragment -> R.string.a_programme_select

    fragment is ProgrammeDescriptionsFragment -> R.string.a_programme_info

    fragment is SessionFormFragment -> R.string.a_new_session

    fragment is SessionDetailFragment -> R.string.a_session_detail
    fragment is PhaseSelectFragment -> R.string.a_session_filter
    fragment is ProgrammeInfoFragment -> R.string.a_session_phase_info
    // Shares a_practice_listing with PracticeListFragment, so both are reported as the same
    // screen.
    fragment is PhaseDrillsFragment -> R.string.a_practice_listing
    fragment is SessionSearchFragment -> R.string.a_session_search

    fragment is DrillDetailFragment -> R.string.a_practice_detail

    fragment is BookmarkFragment -> R.string.a_practice_main
    fragment is PracticeFilterFragment -> R.string.a_practice_filter
    fragment is PracticeListFragment -> R.string.a_practice_listing
    // Any fragment not matched by this point falls to else and yields -1, which logScreen skips.
    fragment is DrillSelectFragment -> R.string.a_practice_search

    else -> -1
}

/**
 * Firebase Test Lab devices set the system setting "firebase.test.lab" to "true". Any other value,
 * or no value, counts as a normal device.
 */
fun isFirebaseTestDevice(context: Context): Boolean {
    // Settings.System.getString returns null when the setting is absent, and the comparisons below
    // then give false.
    val testLabSetting = Settings.System.getString(context.contentResolver, "firebase.test.lab")
    // Logs the result on every call, so every logScreen call logs it too.
    Log.d("isFirebaseTestDevice", (("true" == testLabSetting).toString()))
    // The constant is on the left of the comparison, so a null setting needs no separate check.
    return "true" == testLabSetting
}

/**
 * Skips test-lab runs and fragments with no mapped name, so automated runs add no screen views.
 * The fragment's class name is sent as the screen class.
 */
fun logScreen(activity: Activity, f: Fragment) {
    // Returns before any other work, so a test-lab run reaches neither the debug log nor Firebase.
    if (isFirebaseTestDevice(activity)) return
    // The -1 marker must be filtered out first, because getString(-1) throws
    // Resources.NotFoundException.
    if (getPageName(f) != -1) {
        // getPageName runs once for the check and again for each use. It keeps no state, so every
        // call returns the same id for the same fragment.
        Log.d("ANALYTIC-byFragment", activity.getString(getPageName(f)))
        // Passes the activity, the resolved screen name and a screen class override. The override
        // is the fragment's fully qualified class name, for example app.home.HomeFragment.
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(
            activity,
            activity.getString(getPageName(f)),
            f.javaClass.name
        )
    }
}
