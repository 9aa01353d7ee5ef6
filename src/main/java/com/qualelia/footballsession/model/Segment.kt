/*
 * Ordered segment model whose four_corner JSON id sits beside an optional FourCorner object.
 * Equality and hashing use pk only.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import app.media.FieldAnnotation

import java.util.Objects

class Segment : Comparable<Segment> {
    var pk: Int = 0
    var title: String? = null
    var definition: String? = null
    var order = 0

    @SerializedName("four_corner")
    var four_corner: Int? = null

    @FieldAnnotation
    var fourCorner_: FourCorner? = null

    var score = 0f
    var highscore_text: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as Segment
        return pk == that.pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    /**
     * Ascending by order and independent of pk, so two equal segments can still compare nonzero,
     * and two unequal ones can compare as 0.
     */
    override fun compareTo(other: Segment): Int {
        return order.compareTo(other.order)
    }
}
