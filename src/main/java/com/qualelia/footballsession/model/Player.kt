/*
 * A Serializable player whose name, email and description Gson maps from the player_name,
 * player_email and player_desc JSON keys. pk starts at -1, not 0.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Objects

class Player: Serializable {
    var pk: Int = -1
    @SerializedName("player_name")
    var name: String? = null
    @SerializedName("player_email")
    var email: String? = null
    @SerializedName("player_desc")
    var description: String? = null

    override fun toString(): String {
        return name ?: ""
    }

    /**
     * Compares by name, not pk, so players with different pk but the same name are equal, and two
     * players with null names are equal too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        else if (other is Player) {
            return name == other.name
        }
        return false
    }

    /**
     * Hashes only the name, to stay in line with equals.
     */
    override fun hashCode(): Int {
        return Objects.hash(name)
    }
}
