/*
 * Tests the reference tables through their screens and through MasterDataRepository directly: rows
 * added one at a time or by bulk import must show sorted by their first value, unreadable input is
 * refused with a message, and lookups interpolate between rows and give null outside them.
 */
package com.fendevel.app

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.fendevel.app.data.MasterDataRepository
import com.fendevel.app.model.HydrostaticEntry
import com.fendevel.app.model.SoundingEntry
import com.fendevel.app.ui.readBulkLines
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

class MasterDataJobsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Reads every shown row, found by its "  |  " separator, as the number before its first space.
     */
    private fun rowsShown() = rule.onAllNodesWithText("  |  ", substring = true).fetchSemanticsNodes()
        .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text.substringBefore(" ").toDouble() }

    private fun addRow(xLabel: String, x: String, yLabel: String, y: String) {
        rule.type(xLabel, x)
        rule.type(yLabel, y)
        rule.click("TAMBAH")
    }

    @Test
    fun hydrostaticRowsAreSortedAndBulkImportMergesReadableLines() {
        rule.startApp("budi")
        rule.click("\u2699\ufe0f Master Data & Tabel Referensi")
        rule.click("Tabel Hidrostatik Barge 300 Feet")
        listOf("6.0" to "5200", "4.0" to "3400", "5.0" to "4300").forEach { addRow("Draft (m)", it.first, "Displacement (t)", it.second) }
        addRow("Draft (m)", "", "Displacement (t)", "100")
        rule.waitFor("Draft (m) dan Displacement (t) wajib diisi angka!")
        rule.click("IMPORT MASSAL")
        // Space, tab and semicolon all separate values; "draft x" has no number, so three lines
        // are read and it is reported unread.
        rule.type("Draft dan Displacement, satu baris per data", "4.5 3850\n5.5\t4750\ndraft x\n6.5;5650")
        rule.click("IMPORT")
        rule.waitFor("3 baris diimpor. Tidak terbaca: draft x")
        val shown = rowsShown()
        assertEquals(shown.sorted(), shown)
        // Only drafts from 4.0 up are compared, and they must be exactly the six added here.
        assertEquals(listOf(4.0, 4.5, 5.0, 5.5, 6.0, 6.5), shown.filter { it >= 4.0 })
        // The added rows must not land in the table stored under "201".
        assertEquals(emptyList<Double>(), MasterDataRepository.getHydrostatic("201").map { it.draft }.filter { it >= 4.0 })
    }

    @Test
    fun tankSoundingRowsAreSorted() {
        rule.startApp("budi")
        rule.click("\u2699\ufe0f Master Data & Tabel Referensi")
        rule.click("Tabel Sounding Tangki")
        rule.click("Tangki Air Tawar")
        listOf("150" to "3000", "50" to "1000", "100" to "2000").forEach { addRow("Sounding (cm)", it.first, "Volume (L)", it.second) }
        rule.waitFor("150.0  |  3000.0")
        assertEquals(listOf(50.0, 100.0, 150.0), rowsShown())
    }

    @Test
    fun tableRules() {
        MasterDataRepository.addHydrostatic("RULES", listOf(HydrostaticEntry(2.0, 200.0), HydrostaticEntry(1.0, 100.0)))
        // A row whose draft is already present replaces the old row, so 2.0 maps to 300, and rows
        // stay sorted by draft.
        MasterDataRepository.addHydrostatic("RULES", listOf(HydrostaticEntry(2.0, 300.0)))
        assertEquals(listOf(HydrostaticEntry(1.0, 100.0), HydrostaticEntry(2.0, 300.0)), MasterDataRepository.getHydrostatic("RULES"))
        // Interpolation is linear: 1.5 lies halfway from 100 to 300, giving 200; drafts below 1.0
        // or above 2.0 give null.
        assertEquals(200.0, MasterDataRepository.displacementAt("RULES", 1.5)!!, 1e-9)
        assertEquals(100.0, MasterDataRepository.displacementAt("RULES", 1.0)!!, 1e-9)
        assertEquals(300.0, MasterDataRepository.displacementAt("RULES", 2.0)!!, 1e-9)
        assertNull(MasterDataRepository.displacementAt("RULES", 0.9))
        assertNull(MasterDataRepository.displacementAt("RULES", 2.1))
        MasterDataRepository.addSounding("RULES", SoundingEntry(20.0, 50.0))
        MasterDataRepository.addSounding("RULES", SoundingEntry(10.0, 20.0))
        // Rows added out of order still interpolate: 15 lies halfway from 20 to 50, giving 35.
        assertEquals(35.0, MasterDataRepository.volumeAt("RULES", 15.0)!!, 1e-9)
        // Blank lines are dropped and extra spaces are allowed; a line with three values or a
        // non-number comes back unread as written.
        val (rows, unread) = readBulkLines(" 1.0  10\n\n2;20;30\n3\t30\nx 1\n")
        assertEquals(listOf(HydrostaticEntry(1.0, 10.0), HydrostaticEntry(3.0, 30.0)), rows)
        assertEquals(listOf("2;20;30", "x 1"), unread)
    }
}
