/*
 * Holds one drill parsed from JSON, with its related entities referenced by integer ids. Two
 * drills are equal, and hash alike, when their pk matches, so sets and maps treat them by pk
 * alone. Sorting puts drills with unlocked_ set first, then higher coach rating, then higher
 * primary theme, then lower pk.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.Objects

class Drill : Comparable<Drill>{
    var pk:Int = 0
    var coach_rating:String? = null
    // Numeric value of coach_rating; throws if it is missing or not a number
    val coachRating:Int
    get() = coach_rating!!.toInt()
    var diagram:String? = null
    var title:String? = null
    var equipment:String? = null
    var organization:String? = null
    var summary:String? = null
    var variation_up:String? = null
    var variation_down:String? = null
    var programmes_:MutableList<Programme> = mutableListOf<Programme>()
    var phase:Int? = null
    var secondary_theme:Int? = null
    var primary_theme:Int? = null
    var learning_outcomes:Array<Int>? = null
    var key_factors:Array<Int>? = null
    var focus_areas:Array<Int>? = null
    @SerializedName("four_corners")
    var fourCorners:Array<Int>? = null
    @SerializedName("age_group")
    var age_level:Array<Int>? = null
    @SerializedName("programmes_field")
    var programmes:Array<Int>? = null
    var purpose:Int? = null
    var unlocked:Boolean = false
    var unlocked_:Boolean = false
    override fun equals(other: Any?) = when{
        this === other -> true
        other == null || javaClass != other.javaClass -> false
        else -> {
            this.pk == (other as Drill).pk
        }
    }
    override fun hashCode(): Int {
        return Objects.hashCode(pk)
    }

    override fun toString() = this.title ?: ""
    override fun compareTo(other: Drill): Int {
        if(this.unlocked_ && !other.unlocked_) return -1
        if(!this.unlocked_ && other.unlocked_) return 1
        // The operands are reversed to give descending order: ratings 5 and 3 put the 5 first.
        // Both coach_rating values must parse as numbers, or this throws.
        var result = other.coachRating.compareTo(coachRating)
        if(result == 0) {
            // This is reached only when the ratings are equal, and primary_theme must then be
            // non-null on both sides.
            result = other.primary_theme!!.compareTo(this.primary_theme!!)
            if(result == 0) return this.pk.compareTo(other.pk)
        }
        return result
    }

}
