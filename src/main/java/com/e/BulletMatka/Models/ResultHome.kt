/*
 * Holds one game's open and close results and times, decoded from JSON by Gson, with each
 * snake_case key mapped onto a camelCase property through @SerializedName.
 */
package com.e.BulletMatka.Models

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String except msgStatus, which is an Int, and the web_chart_url key is read
 * into the property named webchart.
 */
data class ResultHome(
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
    @SerializedName("game_name_letter")
    val gameNameLetter: String,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("msg_status")
    val msgStatus: Int,
    @SerializedName("open_result")
    val openResult: String,
    @SerializedName("open_time")
    val openTime: String,
    @SerializedName("open_time_sort")
    val openTimeSort: String,
    @SerializedName("web_chart_url")
    val webchart: String
)
