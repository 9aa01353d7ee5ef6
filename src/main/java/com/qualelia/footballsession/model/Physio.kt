/*
 * A physical attribute with a code and an array of options, one of which may be selected. Physio
 * objects sort by pk and options sort by order.
 */
package com.qualelia.footballsession.model

class Physio: Comparable<Physio> {
    companion object {
        /**
         * Constant code strings kept on the companion object, so they need no instance.
         */
        val BODY_HEIGHT = "BODY_HEIGHT"
        val BODY_SHAPE = "BODY_SHAPE"
    }
    var pk: Int = 0
    var title: String? = null
    var code: String = ""
    /**
     * Starts empty; selectedOption is held on its own and is not looked up in this array.
     */
    var options: Array<Option> = arrayOf()
    var selectedOption: Option? = null

    override fun compareTo(other: Physio): Int {
        return pk.compareTo(other.pk)
    }

    /**
     * Sorts by order alone, so two options with the same order compare as 0 whatever their code.
     */
    class Option(var order: Int, var title: String?, var code: String): Comparable<Option> {

        override fun toString(): String {
            return title ?: ""
        }

        override fun compareTo(other: Option): Int {
            return order.compareTo(other.order)
        }
    }
}
