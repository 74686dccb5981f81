/*
 * Holds one fund request record, with every field kept as a String, including the amount and
 * dates.
 */
package com.e.BulletMatka.Models

data class AddfundsModel(
    val id: String,
    val user_id: String,
    val amount: String,
    val tx_request_number: String,
    val txn_id: String,
    val txn_ref: String,
    val insert_date: String,
    val fund_status: String,
    val deposit_type: String,
    val reject_remark: String
)
