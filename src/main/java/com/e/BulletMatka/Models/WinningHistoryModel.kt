package com.e.BulletMatka.Models

import java.io.Serializable

/**
 * One win_data entry of apiwininghistorydata; property names are its JSON keys.
 */
data class WinningHistoryModel(
    val amount: String,
    val transaction_type: String,
    val transaction_note: String,
    val amount_status: String,
    val tx_request_number: String,
    val wining_date: String,
    val game_name: String,
    val pana: String,
    val session: String,
    val digits: String,
    val closedigits: String
) : Serializable
