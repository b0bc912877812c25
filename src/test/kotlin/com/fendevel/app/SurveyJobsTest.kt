/*
 * Tests the survey screens on tables set up through MasterDataRepository. A draft survey computes
 * mean draft and displacement, is saved, is reopened from Riwayat and is edited in place. The
 * vessel list sends each barge to draft survey and the tugboat to tank sounding, tank sounding
 * sums the volumes of the tanks, and the barge category screen filters its vessels.
 */
package com.fendevel.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.fendevel.app.data.MasterDataRepository
import com.fendevel.app.model.HydrostaticEntry
import com.fendevel.app.model.SoundingEntry
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class SurveyJobsTest {
    @get:Rule
    val rule = createComposeRule()

    private val draftLabels = listOf("Depan Kiri", "Depan Kanan", "Tengah Kiri", "Tengah Kanan", "Belakang Kiri", "Belakang Kanan")

    /**
     * Pairs draftLabels with the values in order; zip drops any values past the sixth.
     */
    private fun typeDrafts(vararg drafts: String) = draftLabels.zip(drafts).forEach { rule.type("Draft ${it.first} (m)", it.second) }

    @Test
    fun draftSurveyShowsResultAndIsSavedAndEditedFromHistory() {
        // These rows under "101" give the 1850 t worked below, so they are the table this survey
        // reads.
        MasterDataRepository.addHydrostatic("101", listOf(HydrostaticEntry(1.0, 800.0), HydrostaticEntry(2.0, 1800.0), HydrostaticEntry(3.0, 2900.0)))
        rule.startApp("budi")
        val saved = MasterDataRepository.getReports().size
        rule.click("DRAFT SURVEY  (BARGE)")
        typeDrafts("1.0", "1.2", "2.0", "2.2", "2.9", "3.1")
        rule.type("Massa Jenis Air Laut (t/m³)", "1.000")
        // (1.1 + 6 × 2.1 + 3.0) / 8 = 2.0875 m; 1800 + 0.0875 × 1100 = 1896.25 t at 1.025, × 1.000 / 1.025 = 1850 t
        rule.waitFor("Draft Rata-rata: 2.088 m")
        rule.waitFor("Displacement: 1850.000 t")
        rule.click("SIMPAN")
        // A report reopens on its own barge, whichever vessel was picked last.
        listOf("\u2190", "DRAFT SURVEY  (BARGE)", "\u2190", "BG. PRIMA PERKASA 3301 (BARGE)", "\u2190", "\u2190", "Riwayat").forEach { rule.click(it) }
        rule.onNodeWithText("Hasil: 1850.000 t", substring = true).performClick()
        rule.waitFor("Draft Survey BG. PRIMA PERKASA 3001")
        // Saving the reopened report at 1.025 must update it in place: the result becomes the
        // unscaled 1896.250 t and the report count rises by one only.
        rule.type("Massa Jenis Air Laut (t/m³)", "1.025")
        rule.click("SIMPAN")
        rule.waitFor("Hasil: 1896.250 t")
        rule.click("\u2190")
        rule.click("DRAFT SURVEY  (BARGE)")
        // A new draft survey starts empty, not with the edited report's values.
        rule.waitFor("Draft Rata-rata: -")
        assertEquals(saved + 1, MasterDataRepository.getReports().size)
    }

    @Test
    fun vesselListOpensEachBargeOnItsOwnTableAndTheTugboatOnTankSounding() {
        rule.startApp("budi")
        rule.click("DRAFT SURVEY  (BARGE)")
        rule.click("\u2190")
        rule.click("BG. PRIMA PERKASA 3301 (BARGE)")
        rule.waitFor("Draft Survey BG. PRIMA PERKASA 3301")
        rule.click("SIMPAN")
        // Empty fields are refused first; then a 2.0 m mean must be reported as outside this
        // barge's table.
        rule.waitFor("Semua draft dan massa jenis wajib diisi angka!")
        typeDrafts("2.0", "2.0", "2.0", "2.0", "2.0", "2.0")
        rule.click("SIMPAN")
        rule.waitFor("Draft rata-rata di luar tabel hidrostatik BG. PRIMA PERKASA 3301.")
        rule.click("\u2190")
        rule.click("TB. BINTANG LAUT 07 (TUGBOAT)")
        rule.waitFor("Tank Sounding TB. BINTANG LAUT 07")
    }

    @Test
    fun tankSoundingGivesVolumesAndTotalAndReopensFromHistory() {
        // Each tank gets rows 0→0 and 200→4000, which is 20 L per cm: 50 cm gives 1000 L, 75 cm
        // gives 1500 L, 120 cm gives 2400 L, and 250 cm is past the table.
        MasterDataRepository.tanks.forEach {
            MasterDataRepository.addSounding(it.id, SoundingEntry(0.0, 0.0))
            MasterDataRepository.addSounding(it.id, SoundingEntry(200.0, 4000.0))
        }
        rule.startApp("budi")
        rule.click("TANK SOUNDING")
        val soundings = listOf("50", "75", "250")
        MasterDataRepository.tanks.zip(soundings).forEach { rule.type("${it.first.name} - Sounding (cm)", it.second) }
        rule.click("SIMPAN")
        rule.waitFor("Sounding di luar tabel tangki.")
        // Putting 120 in place of 250 brings the last tank into its table, so the total is 1000 +
        // 1500 + 2400 = 4900 L.
        rule.type("Tangki Air Tawar - Sounding (cm)", "120")
        rule.waitFor("Volume Tangki BBM Kanan (S): 1500.000 L")
        rule.waitFor("Total Volume: 4900.000 L")
        rule.click("SIMPAN")
        rule.waitFor("Laporan Tank Sounding tersimpan.")
        rule.click("\u2190")
        rule.click("\u2190")
        rule.click("Riwayat")
        rule.onNodeWithText("Hasil: 4900.000 L", substring = true).performClick()
        rule.waitFor("Tank Sounding TB. BINTANG LAUT 07")
        rule.waitFor("120.0")
    }

    @Test
    fun bargeCategoryListsOnlyItsVessels() {
        // Joins the two screens by hand: the category picked on BargeCategoryScreen is passed to
        // VesselListScreen.
        rule.setContent {
            var category by remember { mutableStateOf<String?>(null) }
            category?.let { VesselListScreen(it) {} } ?: BargeCategoryScreen { category = it }
        }
        rule.click("330 Feet")
        rule.waitFor("BG. PRIMA PERKASA 3301 (BARGE)")
        rule.onNodeWithText("BG. PRIMA PERKASA 3001 (BARGE)").assertDoesNotExist()
    }
}
