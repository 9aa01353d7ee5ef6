/*
 * Holds a list of variations, each an optional title with optional content.
 */
package com.qualelia.footballsession.model

class DrillContent{
    var variations:List<DrillSubContent>? = null


    data class DrillSubContent(var title:String? = null,var content:String? = null)
}
