/*
 * Groups resources, mobile applications and packages into three nullable arrays, each null until
 * assigned.
 */
package com.qualelia.footballsession.model

class ResourcesData {
    var resources: Array<Resource>? = null
    var mobile_applications: Array<MobileApplication>? = null
    var packages: Array<Package>? = null
}
