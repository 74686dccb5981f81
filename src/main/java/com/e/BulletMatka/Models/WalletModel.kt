/*
 * Describes one wallet transaction with every field, amount included, kept as a String;
 * implementing Serializable lets instances go through Java serialization.
 */
package com.e.BulletMatka.Models

import java.io.Serializable

data class WalletModel(
    val transaction_id:String,
    val amount:String,
    val transaction_type:String,
    val transaction_note:String,
    val transfer_note:String,
    val amount_status:String,
    val insert_date:String,
    val tx_request_number:String
):Serializable
