/*
 * Holds an optional choice for each of five session criteria. newFilter makes a separate Filter
 * with the same choices, and onCreateAnalyticsBundle turns four of them into string values for
 * analytics.
 */
package com.qualelia.footballsession.model

import android.os.Bundle

data class Filter(var ageGroup: AgeGroup? = null
                  , var programme: Programme? = null
                  , var ageLevel: AgeLevel? = null
                  , var theme: PrimaryTheme? = null
                  , var phase: Phase? = null) {

    /**
     * Assigns each field to the new instance, so changing a field on one filter later leaves the
     * other alone, though both refer to the same objects.
     */
    fun newFilter(): Filter {
        val filter = Filter()
        filter.ageGroup = ageGroup
        filter.programme = programme
        filter.ageLevel = ageLevel
        filter.theme = theme
        filter.phase = phase
        return filter
    }

    fun onCreateAnalyticsBundle(): Bundle {
        val bundle = Bundle()
        // An unset criterion is sent as an empty string, so every key is always present.
        bundle.putString("programme", programme?.title ?: "")
        bundle.putString("age_level", ageLevel?.title ?: "")
        bundle.putString("primary_theme", theme?.title ?: "")
        bundle.putString("method_of_practice", phase?.title ?: "")
        return bundle
    }

}
