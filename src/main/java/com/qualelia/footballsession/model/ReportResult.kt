/*
 * Plain data holder for a finished report: free-text sections, a player profile, per-summary
 * segment breakdowns and links to the web and PDF versions. Gson-style annotations map JSON keys
 * onto the fields; Profile and Summary are inner classes, so each instance belongs to an enclosing
 * ReportResult.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class ReportResult {
    var about: String? = null
    var important: String? = null
    var further: String? = null
    var comment: String? = null
    var uuid: String? = null
    var created_at: Date? = null
    var fc_model: String? = null
    var summary: Array<Summary>? = null
    inner class Profile {
        var player_name: String? = null
        /**
         * Defaults to 0 rather than null, so a missing score reads as zero.
         */
        var overall_score = 0f
        var player_email: String? = null
        var age_group: String? = null
        var position: String? = null
        var report_type: String? = null
        var body_shape: String? = null
        var body_height: String? = null
    }

    var profile: Profile? = null
    inner class Summary{
        var text: String? = null
        var body_start_header:String? = null
        var diagram_text:String? = null
        /**
         * The four-corner group this summary block belongs to.
         */
        var fourCorner:FourCorner? = null
        /**
         * Maps the JSON "segments" array onto this field.
         */
        @SerializedName("segments")
        var segments: Array<Segment>? = null
    }

    var report_link_pdf: String? = null
    var report_link: String? = null

    companion object {
        private const val TAG = "--ReportResult"
    }
}
