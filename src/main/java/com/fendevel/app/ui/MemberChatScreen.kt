/*
 * Chat screen. A Firestore listener, started once when the screen enters composition, replaces the
 * whole message list on each update. Sending posts the trimmed text as the current member.
 */
package com.fendevel.app.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import com.fendevel.app.data.FirestoreSync
import com.fendevel.app.data.MemberRepository
import com.fendevel.app.model.ChatMessage
import java.text.SimpleDateFormat
import java.util.Date

@Composable
fun MemberChatScreen() {
    var messages by remember { mutableStateOf(emptyList<ChatMessage>()) }
    var text by remember { mutableStateOf("") }
    LaunchedEffect(Unit) { FirestoreSync.listenMessages { messages = it } }
    // Shows day, month and time without the year, in the default time zone.
    val timeFormat = SimpleDateFormat("dd-MM HH:mm")
    Page {
        Text("Ruang Chat Operasional", fontWeight = FontWeight.Bold)
        messages.forEach { Text("${it.senderName} (${timeFormat.format(Date(it.time))}): ${it.text}") }
        Field("Pesan", text, { text = it })
        Button({
            val member = MemberRepository.getCurrentMember()
            // Blank text or no current member sends nothing and keeps the field. Otherwise the
            // field is cleared right after the send call, not on confirmation.
            if (text.isNotBlank() && member != null) {
                FirestoreSync.sendMessage(member, text.trim())
                text = ""
            }
        }) { Text("KIRIM") }
    }
}
