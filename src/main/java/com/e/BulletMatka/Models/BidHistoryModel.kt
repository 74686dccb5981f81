/*
 * Immutable record of one placed bid, with all fields as Strings and Serializable for Java
 * serialization.
 */
package com.e.BulletMatka.Models

import java.io.Serializable

data class BidHistoryModel(
    val game_name: String,
    val pana: String,
    val session: String,
    val digits: String,
    val closedigits: String,
    val points: String,
    val bid_tx_id: String,
    val bid_date: String
) : Serializable {
}
