/*
 * Resource model linked to packages and mobile applications by id arrays, with matching object
 * lists that start empty.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Resource: Comparable<Resource> {
    var pk: Int = 0
    var title: String? = null
    var description: String? = null
    var file: String? = null
    var unlocked = false
    var packages: Array<Int?>? = null
    var packages_: MutableList<Package> = ArrayList()
    @SerializedName("mobile_applications")
    var applications: Array<Int?>? = null
    var applications_: MutableList<MobileApplication> = ArrayList()

    /**
     * Unlocked resources sort first. Within the same lock state, titles compare as strings, so a
     * null title compares as the text "null".
     */
    override fun compareTo(other: Resource): Int {
        if (unlocked && !other.unlocked) {
            return -1
        } else if (!unlocked && other.unlocked) {
            return 1
        }

        return title.toString().compareTo(other.title.toString())
    }
}
