/*
 * A plain holder for one entry of ResourcesData.packages: pk starts at 0 and title at null.
 */
package com.qualelia.footballsession.model

class Package {
    var pk: Int = 0
    var title: String? = null
}
