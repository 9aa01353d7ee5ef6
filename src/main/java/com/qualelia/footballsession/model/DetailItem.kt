/*
 * A titled entry with two text fields, an optional diagram URL and an image flag.
 */
package com.qualelia.footballsession.model

data class DetailItem(
    var title:String? = "",
    var content: String? = "",
    var content2: String? = "",
    var diagramUrl:String? = null,
    var image:Boolean = false
)
