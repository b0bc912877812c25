package com.fendevel.app.data

import com.fendevel.app.model.HydrostaticEntry
import com.fendevel.app.model.SoundingEntry
import com.fendevel.app.model.SurveyReport
import com.fendevel.app.model.Tank
import com.fendevel.app.model.Vessel
import com.fendevel.app.model.VesselType

/** The fleet, the tanks, their reference tables and the saved surveys, kept as lines in KeyValueStorage. */
object MasterDataRepository {
    private val storage = KeyValueStorage()

    val fleet = listOf(
        Vessel("101", "BG. PRIMA PERKASA 3001", VesselType.BARGE, "300 Feet", 91.44),
        Vessel("201", "BG. PRIMA PERKASA 3301", VesselType.BARGE, "330 Feet", 100.58),
        Vessel("301", "TB. BINTANG LAUT 07", VesselType.TUGBOAT, "", 0.0)
    )

    val tanks = listOf(
        Tank("T1", "Tangki BBM Kiri (P)"),
        Tank("T2", "Tangki BBM Kanan (S)"),
        Tank("T3", "Tangki Air Tawar")
    )

    fun getHydrostatic(vesselId: String) =
        rows("hydrostatic_$vesselId").map { HydrostaticEntry(it.first, it.second) }.sortedWith(HydrostaticEntryDraftComparator())

    /** Adds rows to the barge's table; a row whose draft is already there replaces it. */
    fun addHydrostatic(vesselId: String, entries: List<HydrostaticEntry>) {
        val merged = (getHydrostatic(vesselId) + entries).associateBy { it.draft }.values.sortedWith(HydrostaticEntryDraftComparator())
        saveRows("hydrostatic_$vesselId", merged.map { it.draft to it.displacement })
    }

    fun getSounding(tankId: String) =
        rows("sounding_$tankId").map { SoundingEntry(it.first, it.second) }.sortedWith(SoundingEntryComparator())

    /** Adds a row to the tank's table; a row whose sounding is already there replaces it. */
    fun addSounding(tankId: String, entry: SoundingEntry) {
        val merged = (getSounding(tankId) + entry).associateBy { it.sounding }.values.sortedWith(SoundingEntryComparator())
        saveRows("sounding_$tankId", merged.map { it.sounding to it.volume })
    }

    /** Displacement at a draft, interpolated in the barge's table; null outside it. */
    fun displacementAt(vesselId: String, draft: Double) = interpolate(getHydrostatic(vesselId).map { it.draft to it.displacement }, draft)

    /** Volume at a sounding, interpolated in the tank's table; null outside it. */
    fun volumeAt(tankId: String, sounding: Double) = interpolate(getSounding(tankId).map { it.sounding to it.volume }, sounding)

    /** Mean draft = (fore mean + 6 × midship mean + aft mean) / 8, from fore, midship and aft drafts, each port then starboard. */
    fun meanDraft(drafts: List<Double>) = ((drafts[0] + drafts[1]) / 2 + 6 * (drafts[2] + drafts[3]) / 2 + (drafts[4] + drafts[5]) / 2) / 8

    /** The barge's displacement at the mean draft, corrected from 1.025 t/m³ to the measured density. */
    fun surveyDisplacement(vesselId: String, drafts: List<Double>, density: Double) =
        displacementAt(vesselId, meanDraft(drafts))?.times(density / 1.025)

    fun getReports() = storage.getString("survey_reports").orEmpty().lines().filter { it.isNotBlank() }.map {
        val f = it.split(";")
        SurveyReport(f[0], f[1], f[2], f[3], f[4].toLong(), f[5].split(",").map(String::toDouble), f[6].toDouble())
    }.sortedByDescending { it.date }

    /** Saves a report; one with the id of a saved report replaces it. */
    fun saveReport(report: SurveyReport) {
        val list = getReports().filter { it.id != report.id } + report
        storage.saveString("survey_reports", list.joinToString("\n") {
            "${it.id};${it.type};${it.vesselId};${it.vesselName};${it.date};${it.readings.joinToString(",")};${it.result}"
        })
    }

    private fun interpolate(points: List<Pair<Double, Double>>, x: Double): Double? {
        val i = points.indexOfFirst { it.first >= x }
        if (i < 0 || points[i].first == x) return points.getOrNull(i)?.second
        if (i == 0) return null
        val (x0, y0) = points[i - 1]
        val (x1, y1) = points[i]
        return y0 + (y1 - y0) * (x - x0) / (x1 - x0)
    }

    private fun rows(key: String) = storage.getString(key).orEmpty().lines().filter { it.isNotBlank() }.map {
        val (x, y) = it.split(";")
        x.toDouble() to y.toDouble()
    }

    private fun saveRows(key: String, rows: List<Pair<Double, Double>>) =
        storage.saveString(key, rows.joinToString("\n") { "${it.first};${it.second}" })
}
