package com.fendevel.app.model

/** A saved survey: the readings it was made from and its result (displacement in t, or total volume in litres). */
data class SurveyReport(
    val id: String,
    val type: String,
    val vesselId: String,
    val vesselName: String,
    val date: Long,
    val readings: List<Double>,
    val result: Double
)
