package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName as b_2

class ClubListing {
    /**
     * Stays null until assigned; the annotation maps it to club_list.
     */
    @b_2("club_list")
	var clubs:Array<Club>? = null
}
