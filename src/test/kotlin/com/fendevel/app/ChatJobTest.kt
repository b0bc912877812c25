/*
 * Checks the chat room end to end: a message typed and sent in the UI and one sent for another
 * member through FirestoreSync must both show, in that order, as lines of the form name (...):
 * text.
 */
package com.fendevel.app

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.fendevel.app.data.FirestoreSync
import com.fendevel.app.data.MemberRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class ChatJobTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun membersSeeEachOthersMessages() {
        rule.startApp("budi")
        rule.click("\ud83d\udcac RUANG CHAT OPERASIONAL")
        rule.type("Pesan", "Barge sudah sandar")
        rule.click("KIRIM")
        // A second KIRIM straight after the first must add no line; the assertion expects the
        // typed message exactly once.
        rule.click("KIRIM")
        rule.waitFor("Capt. Budi Santoso, M.Mar (")
        FirestoreSync.sendMessage(MemberRepository.getMembers().single { it.id == "PLP-999" }, "Siap, lanjut sounding")
        rule.waitFor("Admin Operasional SCN (")
        val shown = rule.onAllNodesWithText("): ", substring = true).fetchSemanticsNodes()
            .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text.substringAfter("): ") }
        assertEquals(listOf("Barge sudah sandar", "Siap, lanjut sounding"), shown)
    }
}
