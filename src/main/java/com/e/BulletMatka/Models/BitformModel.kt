/*
 * Bid entry whose fields other than bit_id are var and can change; Serializable.
 */
package com.e.BulletMatka.Models

import java.io.Serializable

data class BitformModel(
    val bit_id: String,
    var date: String,
    var session: String,
    var digits: String,
    var digitsclose: String,
    var points: String
) : Serializable {
}
