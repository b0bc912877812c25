/*
 * Tests the member flows: splash to login, each login answer, registration, password reset, both
 * logouts and sign-out from another device. It checks the UI, the id KeyValueStorage keeps under
 * logged_in_member_id and the members in the Firestore store. UI tests go through the rule
 * helpers, while loginRules calls MemberRepository.login directly and collects each callback
 * message.
 */
package com.fendevel.app

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.fendevel.app.data.FirestoreSync
import com.fendevel.app.data.KeyValueStorage
import com.fendevel.app.data.MemberRepository
import com.fendevel.app.model.Member
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class MemberJobsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun splashMovesToLoginAndLoginShowsEachAnswer() {
        // Logged out first, so the splash must lead to the login screen and not the dashboard.
        MemberRepository.logout()
        rule.setContent { App() }
        rule.onNodeWithText("Survei Barge & Tug").assertExists()
        rule.waitFor("LOGIN")
        rule.click("LOGIN")
        rule.waitFor("Username dan Password wajib diisi!")
        rule.type("Username atau ID", "budi")
        rule.type("Password", "salah")
        rule.click("LOGIN")
        rule.waitFor("Password salah")
        rule.login("budi")
        rule.waitFor("Selamat datang, Capt. Budi Santoso, M.Mar")
        // A successful login keeps the member's id in storage; the logouts below leave an empty
        // string there.
        assertEquals("PLP-001", KeyValueStorage().getString("logged_in_member_id"))
    }

    @Test
    fun startWhileLoggedInOpensDashboardAndSyncsAllMembers() {
        // Logged in before App starts, so it must open straight on the dashboard.
        MemberRepository.login("budi", "123456") { _, _ -> }
        rule.setContent { App() }
        rule.waitFor("Selamat datang, Capt. Budi Santoso")
        // After start, every local member must be in the remote store with the same id; remote is
        // read right after the call, so findMemberRemote must have answered by then.
        for (member in MemberRepository.getMembers()) {
            var remote: Member? = null
            FirestoreSync.findMemberRemote(member.username) { remote = it }
            assertEquals(member.id, remote?.id)
        }
    }

    @Test
    fun registerSavesNewMemberAndRefusesTakenUsername() {
        rule.startApp()
        rule.click("Daftar Member Baru")
        // budi is taken, so the first DAFTAR must be refused; only the username changes for the
        // retry.
        listOf("Nama Lengkap" to "Andi Wijaya", "Username" to "budi", "Password" to "rahasia", "Ukuran Barge (300/330)" to "330")
            .forEach { rule.type(it.first, it.second) }
        rule.click("DAFTAR")
        rule.waitFor("Username sudah terdaftar!")
        rule.type("Username", "andi")
        rule.click("DAFTAR")
        rule.waitFor("Selamat datang, Andi Wijaya")
        val andi = MemberRepository.getMembers().single { it.username == "andi" }
        assertEquals("330", andi.bargeSizeNumeric)
        var remote: Member? = null
        FirestoreSync.findMemberRemote("andi") { remote = it }
        assertEquals(andi.id, remote?.id)
    }

    @Test
    fun forgottenPasswordSetsTheNewPassword() {
        rule.startApp()
        // The reset saves the typed password for the typed username or ID without asking for the
        // old one.
        rule.type("Username atau ID", "PLP-999")
        rule.type("Password", "baru123")
        rule.click("Lupa Password? Simpan Password baru")
        rule.waitFor("Password baru tersimpan")
        rule.click("LOGIN")
        rule.waitFor("Selamat datang, Admin Operasional SCN")
        // A restart reads the members again and writes them all to the remote store: the new password stays.
        MemberRepository::class.java.getDeclaredField("members").apply { isAccessible = true }.set(MemberRepository, null)
        MemberRepository.syncAllMembersToFirebase()
        var answer = ""
        MemberRepository.login("PLP-999", "baru123") { _, message -> answer = message }
        assertEquals("Login Berhasil", answer)
    }

    @Test
    fun topBarScreensAndBothLogoutsReturnToLogin() {
        rule.startApp("budi")
        listOf("Riwayat" to "Riwayat Survey", "Chat" to "Ruang Chat Operasional", "Profil" to "Username: budi").forEach {
            rule.click(it.first)
            rule.waitFor(it.second)
            rule.click("\u2190")
            rule.waitFor("Selamat datang")
        }
        // The dashboard's button text only contains LOGOUT, hence the substring match; on Profil
        // the exact text is clicked.
        rule.onNodeWithText("LOGOUT", substring = true).performClick()
        rule.waitFor("Login Member")
        assertEquals("", KeyValueStorage().getString("logged_in_member_id"))
        rule.login("budi")
        rule.click("Profil")
        rule.click("LOGOUT")
        rule.waitFor("Login Member")
        assertEquals("", KeyValueStorage().getString("logged_in_member_id"))
    }

    @Test
    fun loginOnAnotherDeviceLogsThisOneOut() {
        rule.startApp("budi")
        // A different lastDeviceId written to this member's remote document must sign this device
        // out with no action in the UI.
        FirebaseFirestore.getInstance().collection("members").document("PLP-001").update("lastDeviceId", "HP-LAIN")
        rule.waitFor("Login Member")
        assertEquals("", KeyValueStorage().getString("logged_in_member_id"))
    }

    @Test
    fun loginRules() {
        val storage = KeyValueStorage()
        val answers = mutableListOf<String>()
        // A first use four days back, 345,600,000 ms, makes the demo login expire; two days back
        // it succeeds.
        storage.saveString("demo_first_used_time", (System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).toString())
        MemberRepository.login("demo", "123456") { _, message -> answers += message }
        storage.saveString("demo_first_used_time", (System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).toString())
        MemberRepository.login("DEMO-001", "123456") { _, message -> answers += message }
        MemberRepository.login("tidak-ada", "123456") { _, message -> answers += message }
        val pending = Member("PLP-T01", "Calon", "calon", "", "", "", "300", "", "123456", "Nahkoda", "")
        MemberRepository.saveMember(pending)
        // A member saved with an empty password must still refuse a guessed one.
        MemberRepository.saveMember(pending.copy(id = "PLP-T03", username = "kosong", password = ""))
        MemberRepository.login("kosong", "tebakan") { _, message -> answers += message }
        MemberRepository.saveMember(pending.copy(id = "PLP-T02", username = "calonadmin", role = "Admin"))
        for (id in listOf("PLP-T01", "PLP-T02")) {
            // With isApproved false, the Nahkoda gets PENDING_APPROVAL while the Admin is logged
            // in anyway and becomes the current member.
            FirebaseFirestore.getInstance().collection("members").document(id).update("isApproved", false)
            MemberRepository.login(id, "123456") { _, message -> answers += message }
        }
        // Only the text before the first period is compared, so the messages may go on after it.
        assertEquals(listOf("DEMO_EXPIRED", "Login Berhasil", "Login gagal", "Password salah", "PENDING_APPROVAL", "Login Berhasil"), answers.map { it.substringBefore('.') })
        assertEquals("PLP-T02", MemberRepository.getCurrentMember()?.id)
    }
}
