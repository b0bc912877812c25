/*
 * Screens for a barge draft survey, a tank sounding survey and the saved-report history. Each
 * survey starts from either a new id or an opened report, keeps its readings as editable strings
 * and recomputes its result on each composition. Both save through save, which stamps the current
 * time, so saving a reopened report replaces it under the same id with a new date. The history
 * lists getReports, newest first.
 */
package com.fendevel.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.fendevel.app.data.MasterDataRepository
import com.fendevel.app.data.MemberRepository
import com.fendevel.app.model.SurveyReport
import com.fendevel.app.model.Tank
import com.fendevel.app.model.Vessel
import com.fendevel.app.model.VesselType
import com.fendevel.app.util.currentTimeMillis
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * With no report, the id is compared with null and nothing matches. The same happens for a vessel
 * no longer in the fleet.
 */
private fun vesselOf(report: SurveyReport?) = MasterDataRepository.fleet.find { it.id == report?.vesselId }

/**
 * Three decimals using the default locale's separator.
 */
private fun format(value: Double) = "%.3f".format(value)

private fun save(id: String, type: String, vessel: Vessel, readings: List<Double>, result: Double) =
    MasterDataRepository.saveReport(SurveyReport(id, type, vessel.id, vessel.name, currentTimeMillis(), readings, result))

@Composable
fun DraftSurveyScreen(vessel: Vessel?, report: SurveyReport?, onSaved: () -> Unit) {
    // The barge is the opened report's vessel, else the given vessel, else the first barge whose
    // size starts with the member's size. For example, "330" picks "330 Feet", and no member means
    // "300". first throws if nothing matches.
    val size = MemberRepository.getCurrentMember()?.bargeSizeNumeric ?: "300"
    val barge = vesselOf(report) ?: vessel
        ?: MasterDataRepository.fleet.first { it.type === VesselType.BARGE && it.size.startsWith(size) }
    // Field order is the order meanDraft indexes: fore, midship, aft, each port then starboard,
    // with density last at index 6.
    val labels = listOf(
        "Draft Depan Kiri (m)", "Draft Depan Kanan (m)", "Draft Tengah Kiri (m)", "Draft Tengah Kanan (m)",
        "Draft Belakang Kiri (m)", "Draft Belakang Kanan (m)", "Massa Jenis Air Laut (t/m³)"
    )
    // A new survey starts with six blank drafts and density 1.025. An opened report supplies its
    // seven saved readings.
    val values = remember { (report?.readings?.map { it.toString() } ?: (List(6) { "" } + "1.025")).toMutableStateList() }
    // Kept across recompositions so every save from this screen replaces the same report.
    val id = remember { report?.id ?: UUID.randomUUID().toString() }
    var message by remember { mutableStateOf("") }
    val numbers = values.map { it.trim().toDoubleOrNull() }
    // All six drafts must parse. For example, 2, 2, 3, 3, 4, 4 give (2 + 6 × 3 + 4) / 8 = 3.0 m,
    // and a density of 1.025 leaves the table value unchanged.
    val drafts = numbers.take(6).filterNotNull().takeIf { it.size == 6 }
    val displacement = drafts?.let { d -> numbers[6]?.let { MasterDataRepository.surveyDisplacement(barge.id, d, it) } }
    Page {
        Text("Draft Survey ${barge.name}", fontWeight = FontWeight.Bold)
        labels.forEachIndexed { i, label -> Field(label, values[i], { values[i] = it }) }
        Text("Draft Rata-rata: " + (drafts?.let { format(MasterDataRepository.meanDraft(it)) + " m" } ?: "-"))
        Text("Displacement: " + (displacement?.let { format(it) + " t" } ?: "-"))
        Button({
            message = when {
                // Unparsed fields are reported before a mean draft outside the table. Only after
                // both checks pass are all seven numbers saved and onSaved called.
                null in numbers -> "Semua draft dan massa jenis wajib diisi angka!"
                displacement == null -> "Draft rata-rata di luar tabel hidrostatik ${barge.name}."
                else -> {
                    save(id, "Draft Survey", barge, numbers.filterNotNull(), displacement)
                    onSaved()
                    ""
                }
            }
        }) { Text("SIMPAN") }
        Text(message)
    }
}

@Composable
fun TankManagementScreen(vessel: Vessel?, report: SurveyReport?, onTankSelected: (Tank) -> Unit) {
    val tugboat = MemberRepository.getCurrentMember()?.tugboatName
    // The vessel is the report's vessel, else the given vessel, else the fleet entry named like
    // the member's tugboat, else the last fleet entry.
    val ship = vesselOf(report) ?: vessel ?: MasterDataRepository.fleet.find { it.name == tugboat } ?: MasterDataRepository.fleet.last()
    val tanks = MasterDataRepository.tanks
    // Indexed by tank position, so a reopened report needs one reading per tank, in tanks order.
    val values = remember { (report?.readings?.map { it.toString() } ?: List(tanks.size) { "" }).toMutableStateList() }
    val id = remember { report?.id ?: UUID.randomUUID().toString() }
    var message by remember { mutableStateOf("") }
    val soundings = values.map { it.trim().toDoubleOrNull() }
    val volumes = tanks.mapIndexed { i, tank -> soundings[i]?.let { MasterDataRepository.volumeAt(tank.id, it) } }
    Page {
        Text("Tank Sounding ${ship.name}", fontWeight = FontWeight.Bold)
        tanks.forEachIndexed { i, tank ->
            Field("${tank.name} - Sounding (cm)", values[i], { values[i] = it })
            Text("Volume ${tank.name}: " + (volumes[i]?.let { format(it) + " L" } ?: "-"))
            TextButton({ onTankSelected(tank) }) { Text("Tabel ${tank.name}") }
        }
        // The live total counts a missing volume as 0. For example, 100 and 200 with one blank
        // show a total of 300, but saving needs every volume.
        Text("Total Volume: " + format(volumes.sumOf { it ?: 0.0 }) + " L")
        Button({
            message = when {
                null in soundings -> "Semua sounding wajib diisi angka!"
                null in volumes -> "Sounding di luar tabel tangki."
                else -> {
                    // Unlike the draft survey, this stays on the screen and confirms with a
                    // message.
                    save(id, "Tank Sounding", ship, soundings.filterNotNull(), volumes.sumOf { it!! })
                    "Laporan Tank Sounding tersimpan."
                }
            }
        }) { Text("SIMPAN") }
        Text(message)
    }
}

@Composable
fun SurveyHistoryScreen(onOpen: (SurveyReport) -> Unit, onAction: (Any, Any) -> Unit) {
    val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")
    Page {
        Text("Riwayat Survey", fontWeight = FontWeight.Bold)
        MasterDataRepository.getReports().forEach {
            // The unit follows the type text: "Tank Sounding" shows litres, and anything else
            // shows tonnes.
            val unit = if (it.type == "Tank Sounding") "L" else "t"
            OutlinedButton({ onOpen(it) }, Modifier.fillMaxWidth()) {
                Text("${it.type} - ${it.vesselName}\n${dateFormat.format(Date(it.date))}\nHasil: ${format(it.result)} $unit")
            }
        }
    }
}
