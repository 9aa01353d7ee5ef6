/*
 * Gson wrapper reading the club_list JSON array into clubs.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class ClubListing {
    @SerializedName("club_list")
	var clubs:Array<Club>? = null
}
