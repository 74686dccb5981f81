/*
 * Holds one game's open and close results and times, decoded from JSON by Gson through
 * @SerializedName key mappings.
 */
package com.e.BulletMatka.Models

import com.google.gson.annotations.SerializedName

/**
 * Carries the same keys as ResultHome but lacks game_name_letter and web_chart_url.
 */
data class Resultstarline(
    @SerializedName("close_result")
    val closeResult: String,
    @SerializedName("close_time")
    val closeTime: String,
    @SerializedName("game_id")
    val gameId: String,
    @SerializedName("game_name")
    val gameName: String,
    @SerializedName("game_name_hindi")
    val gameNameHindi: String,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("msg_status")
    val msgStatus: Int,
    @SerializedName("open_result")
    val openResult: String,
    @SerializedName("open_time")
    val openTime: String,
    @SerializedName("open_time_sort")
    val openTimeSort: String
)
