/*
 * Holds the report list read from JSON under the "report_list" key and hands it back sorted newest
 * first on each read. Records order themselves by creation date, so the getter's sort needs no
 * separate comparator.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class ReportRecords {
    class ReportRecord : Comparable<ReportRecord> {
        var uuid: String? = null
        /**
         * Starts at the epoch, so a record whose date is never filled in sorts after every dated
         * one.
         */
        var created_date = Date(0)
        var updated_date = Date(0)
        var source_url: String? = null
        var player_name: String? = null
        var player_email: String? = null
        var player_photo: String? = null
        var url: String? = null
        var report_type: String? = null
        var age_group: String? = null
        var position: String? = null
        var report_link: String? = null
        var report_link_pdf: String? = null
        override fun toString(): String {
            // A record without a player name prints as an empty string rather than "null".
            if (player_name==null){
                return ""
            }
            return player_name!!
        }

        override fun compareTo(other: ReportRecord): Int {
            // Compares other against this, which reverses the natural date order: a record from a
            // later day sorts before one from an earlier day.
            return other.created_date.compareTo(this.created_date)
        }
    }

    @SerializedName("report_list")
    var reportRecords: Array<ReportRecord>? = null
        get() {
            if (field != null) {
            // Sorts the stored array in place on every read, so every holder of this array sees
            // the reordered contents.
            field!!.sort()
                }
            return field
        }

}
