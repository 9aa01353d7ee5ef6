/*
 * Training session model that holds its drills, programme, age level and theme. Sessions sort with
 * the most recently updated first, and a session can export analytics fields.
 */
package com.qualelia.footballsession.model

import android.os.Bundle

import com.google.gson.annotations.SerializedName

import java.util.Date

class Session: Comparable<Session> {
    var pk = -1
    var title: String? = null
    var note: String? = ""
    var programme: Programme? = null
    @SerializedName("age_level")
    var ageLevel: AgeLevel? = null
    var primaryTheme: PrimaryTheme? = null
    /**
     * Built once from the note value at construction, which is "" by default, so later changes to
     * note are not copied into noteObject.
     */
    var noteObject: Note? = Note().apply {
        this.text = note
        this.title = "Session Note"
    }

    /**
     * Date(1) is one millisecond after the epoch, so a session that was never updated sorts after
     * any session with a real date.
     */
    var createdDate = Date(1)
    var updatedDate = Date(1)
    var drills: MutableList<Drill> = ArrayList()
    var delete = false

    fun onCreateAnalyticsBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("programme", programme?.title ?: "")
        bundle.putString("age_level", ageLevel?.title ?: "")

        return bundle
    }

    override fun toString(): String {
        return title ?: ""
    }

    override fun compareTo(other: Session): Int {
        return other.updatedDate.compareTo(this.updatedDate)
    }
}
