/*
 * Screens for the reference tables: a menu, a barge's hydrostatic table with bulk import, a tank
 * picker and a tank's sounding table. Both tables are EntryTable instances that read and write
 * through MasterDataRepository. The file-level importNote carries the import result to the table.
 * BulkImportScreen sets it before calling onDone, the table shows it under its import button, and
 * the table clears it when it leaves composition.
 */
package com.fendevel.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.fendevel.app.data.MasterDataRepository
import com.fendevel.app.model.HydrostaticEntry
import com.fendevel.app.model.SoundingEntry
import com.fendevel.app.model.Tank
import com.fendevel.app.model.Vessel

/** What the last bulk import left unread, shown on the table it returned to. */
private var importNote by mutableStateOf("")

@Composable
fun MasterDataScreen(onTable300: () -> Unit, onTable330: () -> Unit, onSoundingTables: () -> Unit) {
    Page {
        Text("Master Data & Tabel Referensi", fontWeight = FontWeight.Bold)
        Button(onTable300, Modifier.fillMaxWidth()) { Text("Tabel Hidrostatik Barge 300 Feet") }
        Button(onTable330, Modifier.fillMaxWidth()) { Text("Tabel Hidrostatik Barge 330 Feet") }
        Button(onSoundingTables, Modifier.fillMaxWidth()) { Text("Tabel Sounding Tangki") }
    }
}

@Composable
fun TableEntryScreen(vessel: Vessel, onBulkImport: () -> Unit) {
    // Clearing on dispose keeps a note from showing on a later visit to a table.
    DisposableEffect(Unit) { onDispose { importNote = "" } }
    EntryTable(
        "Tabel Hidrostatik ${vessel.name}", "Draft (m)", "Displacement (t)",
        { MasterDataRepository.getHydrostatic(vessel.id).map { it.draft to it.displacement } },
        { draft, displacement -> MasterDataRepository.addHydrostatic(vessel.id, listOf(HydrostaticEntry(draft, displacement))) }
    ) {
        Button(onBulkImport) { Text("IMPORT MASSAL") }
        Text(importNote)
    }
}

/** Reads pasted rows, one a line, draft and displacement separated by spaces, a tab or ';'; returns the rows and the unread lines. */
fun readBulkLines(text: String): Pair<List<HydrostaticEntry>, List<String>> {
    val lines = text.lines().filter { it.isNotBlank() }
    // Entries are keyed by line text. An identical repeated line therefore yields one row, yet if
    // it is unread it is listed twice.
    val rows = lines.associateWith { line ->
        val numbers = line.trim().split(Regex("[\\s;]+")).map { it.toDoubleOrNull() }
        // Each line is trimmed and split on runs of spaces, tabs or semicolons, and it needs
        // exactly two numbers. "1.0 250" is read, "1,5;300" fails on "1,5", and "1 2 3" fails with
        // three.
        if (numbers.size == 2 && null !in numbers) HydrostaticEntry(numbers[0]!!, numbers[1]!!) else null
    }
    // Rows keep line order. In addHydrostatic, an imported draft replaces a stored one, and among
    // imported rows the later line wins.
    return rows.values.filterNotNull() to lines.filter { rows[it] == null }
}

@Composable
fun BulkImportScreen(vessel: Vessel, onDone: () -> Unit) {
    var text by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    Page {
        Text("Import Massal ${vessel.name}", fontWeight = FontWeight.Bold)
        Field("Draft dan Displacement, satu baris per data", text, { text = it }, singleLine = false)
        Button({
            val (rows, unread) = readBulkLines(text)
            // With no readable row, nothing is saved and the screen stays. Otherwise the readable
            // rows are saved even when some lines are not.
            if (rows.isEmpty()) {
                message = "Tidak ada baris yang terbaca."
            } else {
                MasterDataRepository.addHydrostatic(vessel.id, rows)
                // Set before onDone so the table shown next carries the note, for example "2 baris
                // diimpor. Tidak terbaca: abc".
                importNote = "${rows.size} baris diimpor." + if (unread.isEmpty()) "" else " Tidak terbaca: " + unread.joinToString(" / ")
                onDone()
            }
        }) { Text("IMPORT") }
        Text(message)
    }
}

@Composable
fun MasterSoundingScreen(onTankSelected: (Tank) -> Unit) {
    Page {
        Text("Pilih Tangki", fontWeight = FontWeight.Bold)
        MasterDataRepository.tanks.forEach { Button({ onTankSelected(it) }, Modifier.fillMaxWidth()) { Text(it.name) } }
    }
}

@Composable
fun TankTableEntryScreen(tank: Tank) {
    // No extra controls here. An added row whose sounding is already stored replaces it.
    EntryTable(
        "Tabel Sounding ${tank.name}", "Sounding (cm)", "Volume (L)",
        { MasterDataRepository.getSounding(tank.id).map { it.sounding to it.volume } },
        { sounding, volume -> MasterDataRepository.addSounding(tank.id, SoundingEntry(sounding, volume)) }
    )
}
