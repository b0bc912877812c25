/*
 * Member screens: splash, login with a password reset, registration and profile. They work through
 * MemberRepository. Login answers through a callback with a flag and a result string. Registration
 * saves a new member and makes it current before handing over, and the profile only reads the
 * current member. Each form keeps its inputs and its message in remembered state, so the message
 * shows the outcome of the last press.
 */
package com.fendevel.app.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fendevel.app.data.MemberRepository
import com.fendevel.app.model.Member
import com.fendevel.app.util.getDeviceId
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Runs once per entry into composition. If the screen leaves within 1.5 s, the effect is
    // cancelled and onFinished is not called.
    LaunchedEffect(Unit) {
        delay(1500)
        onFinished()
    }
    Page {
        Text("Survei Barge & Tug", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text("Draft Survey • Tank Sounding • Chat Operasional")
    }
}

@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onRegister: () -> Unit) {
    var user by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    Page {
        Text("Login Member", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Field("Username atau ID", user, { user = it })
        Field("Password", password, { password = it }, password = true)
        Button({
            // Receives user and password as typed, while the reset below trims them. Two result
            // codes become fixed messages and any other result is shown as is. The message is set
            // before onLoginSuccess runs.
            MemberRepository.login(user, password) { ok, result ->
                message = when (result) {
                    "DEMO_EXPIRED" -> "Masa demo 3 hari telah berakhir."
                    "PENDING_APPROVAL" -> "Akun Anda menunggu persetujuan admin."
                    else -> result
                }
                if (ok) onLoginSuccess()
            }
        }) { Text("LOGIN") }
        TextButton({
            // The reset reuses both fields, with the password field holding the new password. If
            // either field is blank, nothing is saved.
            message = if (user.isBlank() || password.isBlank()) {
                "Isi Username atau ID dan Password baru, lalu tekan Lupa Password."
            } else {
                MemberRepository.resetPassword(user.trim(), password.trim())
                "Password baru tersimpan. Silakan login."
            }
        }) { Text("Lupa Password? Simpan Password baru") }
        TextButton(onRegister) { Text("Daftar Member Baru") }
        Text(message)
    }
}

@Composable
fun RegisterScreen(onRegistered: () -> Unit, onLogin: () -> Unit) {
    // Field positions matter. Index 2 is masked, and the first five are destructured. Indexes 5
    // and 6 are read directly because a List offers only component1 to component5.
    val labels = listOf("Nama Lengkap", "Username", "Password", "No. HP", "Nama Tugboat", "Nama Barge", "Ukuran Barge (300/330)")
    val values = remember { labels.map { mutableStateOf("") } }
    var message by remember { mutableStateOf("") }
    Page {
        Text("Daftar Member Baru", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        labels.forEachIndexed { i, label -> Field(label, values[i].value, { values[i].value = it }, password = i == 2) }
        Button({
            val v = values.map { it.value.trim() }
            val (name, username, password, phone, tugboat) = v
            val size = v[6]
            // Checks run in order and the first failure wins. The size must be exactly "300" or
            // "330", so "300 Feet" is rejected. The username must not equal any member's username
            // or id, ignoring case.
            message = when {
                name.isEmpty() || username.isEmpty() || password.isEmpty() -> "Nama, Username dan Password wajib diisi!"
                size != "300" && size != "330" -> "Ukuran Barge harus 300 atau 330."
                MemberRepository.getMembers().any { it.username.equals(username, true) || it.id.equals(username, true) } ->
                    "Username sudah terdaftar!"
                else -> {
                    // lastDeviceId is this installation's id, which is what checkSessionValidity
                    // compares against on this device. DraftSurveyScreen later uses
                    // bargeSizeNumeric to pick a barge by prefix.
                    val member = Member(
                        MemberRepository.newMemberId(), name, username.lowercase(), tugboat, "REG-PLP-001", v[5], size, "",
                        password, "Nahkoda", "PT. SAMUDERA CONTOH NUSANTARA", phone, getDeviceId()
                    )
                    MemberRepository.saveMember(member)
                    // Made current before onRegistered so the next screen finds it. The message
                    // then returns to empty.
                    MemberRepository.setCurrentMember(member)
                    onRegistered()
                    ""
                }
            }
        }) { Text("DAFTAR") }
        TextButton(onLogin) { Text("Sudah punya akun? Login") }
        Text(message)
    }
}

@Composable
fun ProfileScreen(onBack: () -> Unit, onLogout: () -> Unit) {
    val m = MemberRepository.getCurrentMember()
    Page {
        Text("Profil Member", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // With no current member, only the two buttons are shown.
        if (m != null) {
            listOf(
                "Nama" to m.name, "ID" to m.id, "Username" to m.username, "Jabatan" to m.role, "Perusahaan" to m.company,
                "Tugboat" to "${m.tugboatName} (${m.tugboatRegisterNo})", "Barge" to "${m.bargeName} (${m.bargeSizeNumeric} Feet)",
                "No. HP" to m.phone
            ).forEach { Text("${it.first}: ${it.second}") }
        }
        Button(onBack) { Text("KEMBALI") }
        // This button only calls onLogout; it does not make the MemberRepository.logout call that
        // the dashboard's button makes.
        Button(onLogout) { Text("LOGOUT") }
    }
}
