/*
 * A plain holder for one entry of ResourcesData.mobile_applications: pk starts at 0 and title at
 * null.
 */
package com.qualelia.footballsession.model

class MobileApplication {
    var pk: Int = 0
    var title: String? = null
}
